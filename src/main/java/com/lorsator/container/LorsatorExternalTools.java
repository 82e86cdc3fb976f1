/*
 * Base for the external tools that receive events. Each subclass passes its tool name, which log
 * uses as a prefix, as in "[Adjust] message".
 */
package com.lorsator.container;

import android.content.Context;

import com.dreamit.engine.util.LogLotto;

public abstract class LorsatorExternalTools {
    protected Context ctx;
    protected LogLotto mLog;

    protected static final String ADJUST_TOOL = "Adjust";
    protected static final String OL_TOOL = "PribeLix";
    protected static final String INTERCOM_TOOL = "Intercom";

    protected String toolName;
    public LorsatorExternalTools(Context context, String tool) {
        this.toolName = tool;
        this.ctx = context;
        this.mLog = new LogLotto("release");
    }

    /**
     * Called with the event and the possibly null parameters from the URL parser.
     */
    abstract public void consume(LorsatorEvents event, LorsatorEventsParameters parameters);

    protected void log(String log) {
        mLog.log("[" + toolName + "] " + log);
    }
}
