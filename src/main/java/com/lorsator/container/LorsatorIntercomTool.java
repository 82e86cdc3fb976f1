/*
 * Tool registered under the Intercom name; its consume accepts an event and parameters and leaves
 * both untouched.
 */
package com.lorsator.container;

import android.content.Context;

public class LorsatorIntercomTool extends LorsatorExternalTools {
    public static final String INTERCOM_ADJUST_TRACKER_NAME = "adjustTrackerName";

    public LorsatorIntercomTool(Context ctx) {
        super(ctx, INTERCOM_TOOL);
    }

    public void consume(LorsatorEvents event, LorsatorEventsParameters parameters) {
    }
}
