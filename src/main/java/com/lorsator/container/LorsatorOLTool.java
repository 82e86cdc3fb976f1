package com.lorsator.container;

import android.content.Context;

import com.pribelix.android.sdk.OlAndroidLibrary;

public class LorsatorOLTool extends LorsatorExternalTools {
    private final String IS_REGISTERED_EVENT = "isRegistered";

    public LorsatorOLTool(Context ctx) {
        super(ctx, OL_TOOL);
    }

    /**
     * Parameters must be non-null. The "playerid" key is looked up exactly, and without it nothing
     * is sent to PribeLix.
     */
    public void consume(LorsatorEvents event, LorsatorEventsParameters parameters) {
        OlAndroidLibrary ol = OlAndroidLibrary.getInstance(ctx);
        super.log("Consuming event: " + parameters.toString());

        String playerId = parameters.get("playerid");

        if (playerId != null) {
            ol.setTrackingID(playerId);
            ol.registerAppEvent(IS_REGISTERED_EVENT, null);
        }
    }
}
