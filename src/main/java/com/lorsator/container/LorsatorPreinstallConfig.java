/*
 * Resolves two preinstall values, the default Adjust tracker and a user agent. load reads each one
 * from the private "PreinstallPrefs" file, falling back to a string resource. Any non-empty value
 * is then written back to the file. The first non-empty resource value is therefore persisted, and
 * later launches read the stored copy even if the resource changes. Both getters return null until
 * load has run.
 */
package com.lorsator.container;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * Scans the LL Preinstall preferences to set up the different settings used by the application.
 */
public class LorsatorPreinstallConfig {

    private static final String LORSATOR_PREINSTALL_PREF = "PreinstallPrefs";
    private static final String DEFAULT_ADJUST_TRACKER = "DEFAULT_ADJUST_TRACKER";
    private static final String LL_PREINSTALL_USER_AGENT = "LL_PREINSTALL_USER_AGENT";
    private Context ctx;

    private String defaultAdjustTracker;
    private String userAgentValue;

    public LorsatorPreinstallConfig(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Both values are resolved before either is stored. An empty value is never stored, so the
     * next load falls back to the resource again.
     */
    public void load()
    {
        defaultAdjustTracker = loadDefaultAdjustTracker(ctx);
        userAgentValue = loadUserAgentValue(ctx);

        if(!defaultAdjustTracker.isEmpty()){
            storeDefaultAdjustTracker();
        }
        if(!userAgentValue.isEmpty()){
            storeUserAgentValue();
        }
    }

    @NonNull
    public String getDefaultAdjustTracker() {
        return defaultAdjustTracker;
    }

    @NonNull
    public String getUserAgentValue() {
        return userAgentValue;
    }

    private String loadDefaultAdjustTracker(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(LORSATOR_PREINSTALL_PREF, Context.MODE_PRIVATE);
        String restoredAdjustTracker = prefs.getString(DEFAULT_ADJUST_TRACKER, null);
        // Only an absent key uses the resource; a stored empty string is returned as is.
        if (restoredAdjustTracker == null) {
            restoredAdjustTracker = ctx.getString(R.string.preinstall_adjust_default_tracker);
        }
        return restoredAdjustTracker;
    }

    private void storeDefaultAdjustTracker() {
        SharedPreferences prefs = ctx.getSharedPreferences(LORSATOR_PREINSTALL_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DEFAULT_ADJUST_TRACKER, defaultAdjustTracker);
        // commit writes synchronously before returning, so the value is on disk by the time load
        // finishes.
        editor.commit();
    }

    private String loadUserAgentValue(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(LORSATOR_PREINSTALL_PREF, Context.MODE_PRIVATE);
        String restoredUserAgentValue = prefs.getString(LL_PREINSTALL_USER_AGENT, null);
        if (restoredUserAgentValue == null) {
            restoredUserAgentValue = ctx.getString(R.string.preinstall_ll_user_agent);
        }
        return restoredUserAgentValue;
    }

    private void storeUserAgentValue() {
        SharedPreferences prefs = ctx.getSharedPreferences(LORSATOR_PREINSTALL_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LL_PREINSTALL_USER_AGENT, userAgentValue);
        editor.commit();
    }

}
