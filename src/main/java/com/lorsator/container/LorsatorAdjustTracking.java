/*
 * Sends app events to Adjust and serves the current Adjust attribution as URL query fragments.
 * consume maps one of four events to an event token kept in string resources, then sends it with
 * the parameters as callback parameters. Attribution comes from a static value set through
 * setAttributions, falling back to the SDK's own attribution.
 */
package com.lorsator.container;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;

import java.util.Map;

public class LorsatorAdjustTracking extends LorsatorExternalTools {
    private static final String ADJUST_TRACKER_NAME = "&adjustTrackerName=";
    private static final String ADJUST_TRACKER_TOKEN = "&adjustTrackerToken=";

    /**
     * Shared by all instances. Once set, it takes priority over Adjust.getAttribution() in both
     * tracker getters.
     */
    private static AdjustAttribution adjustAttribution = null;

    public LorsatorAdjustTracking(Context ctx) {
        super(ctx, ADJUST_TOOL);
    }

    public void consume(LorsatorEvents event, LorsatorEventsParameters parameters) {
        String adjustEventId = "";

        // Only first-time deposit, login, registration and scratchcard purchase have tokens. Any
        // other event leaves the id empty, so nothing is sent.
        if (event.isFirstTimeDeposit()) {
            adjustEventId = ctx.getString(R.string.adjust_first_time_deposit);
        } else if (event.isLogin()) {
            adjustEventId = ctx.getString(R.string.adjust_login);
        } else if (event.isRegistration()) {
            adjustEventId = ctx.getString(R.string.adjust_registration);
        } else if (event.isPurchaseScratchcard()) {
            adjustEventId = ctx.getString(R.string.adjust_purchase_scratchcard);
        }

        sendAdjustEvent(adjustEventId, parameters);
    }

    private void sendAdjustEvent(String adjustId, LorsatorEventsParameters parameters) {
        if (!adjustId.isEmpty()) {
            final AdjustEvent event = new AdjustEvent(adjustId);

            if (parameters != null) {
                // Each parameter entry becomes an Adjust callback parameter with the same key and
                // value.
                for (Map.Entry<String, String> entry : parameters.getParameterList().entrySet()) {
                    event.addCallbackParameter(entry.getKey(), entry.getValue());
                }
            }

            Adjust.trackEvent(event);

            super.log("Event id (" + adjustId + ") sent");
        } else {
            super.log("No event found");
        }
    }

    static public void setAttributions(AdjustAttribution attr) {
        adjustAttribution = attr;
    }

    /**
     * Each part starts with "&", so the result can be appended to an existing query. For example,
     * name "Organic" and token "abc" give "&adjustTrackerName=Organic&adjustTrackerToken=abc";
     * empty parts are left out.
     */
    static public String getUrlAttributions() {
        String urlAttributes = "";

        if (!getAdjustTrackerName().isEmpty()) {
            urlAttributes+= ADJUST_TRACKER_NAME + getAdjustTrackerName();
        }
        if (!getAdjustTrackerToken().isEmpty()) {
            urlAttributes+= ADJUST_TRACKER_TOKEN + getAdjustTrackerToken();
        }

        return urlAttributes;
    }

    static public String getAdjustTrackerName() {
        // A null field or a null attribution becomes "", so callers never see null.
        return adjustAttribution != null ? (adjustAttribution.trackerName == null ? "" : adjustAttribution.trackerName) : Adjust.getAttribution() == null ? "" : (Adjust.getAttribution().trackerName == null ?  "" : Adjust.getAttribution().trackerName);
    }
    static public String getAdjustTrackerToken() {
        return adjustAttribution != null ? (adjustAttribution.trackerToken == null ? "" : adjustAttribution.trackerToken) : Adjust.getAttribution() == null ? "" : (Adjust.getAttribution().trackerToken == null ?  "" : Adjust.getAttribution().trackerToken);
    }
}
