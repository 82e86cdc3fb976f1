/*
 * Keeps the settings screen's choices in private preferences: a configuration number, the server
 * URL, the whitelist URL and a refresh flag. When nothing is saved, each getter falls back to a
 * default: 0, false, or a string resource for the two URLs. Each setter writes one key with
 * commit, which blocks until the value is written.
 */
package com.lorsator.container;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings screen's choices. Until one is saved, the urls are the production ones.
 */
public class SettingAppPreferences {
    private static final String PREFERENCES = "SettingAppPreferences";
    private static final String CONFIGURATION = "configuration";
    private static final String SERVER_URL = "serverUrl";
    private static final String WHITE_LIST_URL = "whiteListUrl";
    private static final String REFRESH_WEB = "refreshWeb";

    private Context ctx;
    private SharedPreferences prefs;

    public SettingAppPreferences(Context context) {
        ctx = context;
        prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public int getConfiguration() {
        return prefs.getInt(CONFIGURATION, 0);
    }

    public void setConfiguration(int configuration) {
        prefs.edit().putInt(CONFIGURATION, configuration).commit();
    }

    public String getServerUrl() {
        // The default is read from resources on every call and is never stored. Any saved value
        // wins over it.
        return prefs.getString(SERVER_URL, ctx.getString(R.string.server_url));
    }

    public void setServerUrl(String url) {
        prefs.edit().putString(SERVER_URL, url).commit();
    }

    public String getWhiteListUrl() {
        return prefs.getString(WHITE_LIST_URL, ctx.getString(R.string.list_server_url));
    }

    public void setWhiteListUrl(String url) {
        prefs.edit().putString(WHITE_LIST_URL, url).commit();
    }

    public boolean refreshWeb() {
        // Both the key and the preferences file are private to this class, so only setRefreshWeb
        // changes this flag.
        return prefs.getBoolean(REFRESH_WEB, false);
    }

    public void setRefreshWeb(boolean refresh) {
        prefs.edit().putBoolean(REFRESH_WEB, refresh).commit();
    }
}
