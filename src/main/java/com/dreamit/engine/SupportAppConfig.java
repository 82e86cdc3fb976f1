package com.dreamit.engine;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.dreamit.engine.util.LogLotto;

/**
 * What the support app, a separate testers' app, sets for this app in the preferences
 * "SupportAppConfig": another server to load (overwriteServerUrl, serverUrl) and the developer
 * mode. They count only while the support app is installed.
 */
public class SupportAppConfig {
    public static final String SUPPORT_APP_PACKAGE = "com.dreamit.supportapp";
    public static final String PREFERENCES = "SupportAppConfig";

    protected final Application context;
    protected final SharedPreferences prefs;
    private final LogLotto mLog = new LogLotto("release");

    public SupportAppConfig(Application pContext) {
        context = pContext;
        prefs = pContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getServerUrl() {
        return prefs.getString("serverUrl", null);
    }

    public boolean isSupportAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(SUPPORT_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isDeveloperMode() {
        return isSupportAppInstalled() && prefs.getBoolean("developerMode", false);
    }

    public boolean isDebugBuildType() {
        return false;
    }

    public boolean isBetaBuildType() {
        return false;
    }

    public boolean isReleaseBuildType() {
        return true;
    }

    public LogLotto getLogger() {
        return mLog;
    }
}
