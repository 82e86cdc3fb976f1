/*
 * Stand-in for the PribeLix SDK (push messages and marketing analytics), which no registry
 * serves. It configures the endpoints, keeps the tracking id and writes to the Android log what
 * reached it and where it would go; it sends nothing.
 */
package com.pribelix.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pribelix.android.sdk.internal.network.PribelixEndpoints;

public class OlAndroidLibrary {
    private static final String TAG = "PribeLix";
    private static OlAndroidLibrary instance;

    private String trackingId;

    public static void init(Context context, Options options) {
        PribelixEndpoints.configureEndpoints(context);
        instance = new OlAndroidLibrary();
        Log.i(TAG, "init: app key " + options.appKey + ", sessions at " + PribelixEndpoints.sessionStartUrl);
    }

    public static OlAndroidLibrary getInstance(Context context) {
        return instance;
    }

    public void setTrackingID(String trackingId) {
        this.trackingId = trackingId;
        Log.i(TAG, "setTrackingID: " + trackingId + " to " + PribelixEndpoints.trackingIdUrl);
    }

    public void registerAppEvent(String event, String value) {
        Log.i(TAG, "registerAppEvent: " + event + " (" + value + ") for tracking id " + trackingId
                + " to " + PribelixEndpoints.appEventUrl);
    }

    public void registerIntent(Intent intent) {
        Log.i(TAG, "registerIntent: " + intent.getExtras());
    }
}
