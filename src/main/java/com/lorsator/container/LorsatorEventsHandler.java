/*
 * Keeps the event and parameters parsed from the last URL passed to setUrl. consume hands them to
 * one external tool picked by event type. setUrl must run before consume or isRemoveSplashScreen;
 * without it the event is null, consume does nothing, and the check returns false.
 */
package com.lorsator.container;

import android.content.Context;

import com.dreamit.engine.util.LogLotto;

import java.util.ArrayList;
import java.util.List;

public class LorsatorEventsHandler {
    private LorsatorUrlParser ltlUrlParser;
    private LorsatorEvents ltlEvent;
    private LorsatorEventsParameters ltlEventParameters;
    private List<LorsatorExternalTools> ltlExternalTools = new ArrayList<LorsatorExternalTools>();
    private Context ctx;

    private LogLotto mLog;

    public LorsatorEventsHandler(Context context) { 
        ctx = context; 
        mLog = new LogLotto("release");
    }

    /**
     * Replaces the parser, event and parameters together, so the previous URL's event is
     * forgotten.
     */
    public void setUrl(String url) {
        ltlUrlParser = new LorsatorUrlParser(url);
        ltlEvent = ltlUrlParser.parseEvent();
        ltlEventParameters = ltlUrlParser.parseParameters();
    }

    public void consume() {
        // A fresh list per call, so tools from an earlier call are never run again. It is nulled
        // once the call ends.
        ltlExternalTools = new ArrayList<LorsatorExternalTools>();

        if(ltlEvent!=null){
            // Update-info events go only to PribeLix. Every other event goes to Adjust, which
            // logs and drops those it has no id for.
            if (ltlEvent.isUpdateInfo()) {
                ltlExternalTools.add(new LorsatorOLTool(ctx));
            } else {
                ltlExternalTools.add(new LorsatorAdjustTracking(ctx));
            }

            for (LorsatorExternalTools tool : ltlExternalTools) {
                tool.consume(ltlEvent, ltlEventParameters);
            }
        }

        ltlExternalTools = null;
    }

    /**
     * Reflects only the event from the most recent setUrl.
     */
    public boolean isRemoveSplashScreen() {
        return ltlEvent != null && ltlEvent.isRemoveSplashScreen();
    }
}
