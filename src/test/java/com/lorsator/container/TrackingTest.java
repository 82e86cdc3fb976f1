/*
 * Checks how tracking links from the page become Adjust events and PribeLix calls. It also covers
 * how LorsatorUrlParser splits a link into an event and parameters, which event names
 * LorsatorAdjustTracking maps to Adjust, and how a stored attribution becomes URL parameters.
 * Results are observed through log lines and, for Adjust, through its package queue read by
 * reflection.
 */
package com.lorsator.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TrackingTest extends AppTestBase {

    /** The callback parameters of the events in Adjust's queue. */
    @SuppressWarnings("unchecked")
    private static List<String> adjustEventCallbackParameters() throws Exception {
        Object packageHandler = getField(getField(Adjust.getDefaultInstance(), "activityHandler"), "packageHandler");
        List<String> events = new ArrayList<>();
        // Iterates a copy of the queue so the loop does not walk the SDK's own list. Only /event
        // packages count, each giving its callback_params string.
        for (ActivityPackage queued : new ArrayList<>((List<ActivityPackage>) getField(packageHandler, "packageQueue"))) {
            if (queued.getPath().equals("/event")) {
                events.add(queued.getParameters().get("callback_params"));
            }
        }
        return events;
    }

    @Test
    public void siteEventsGoToAdjustWithTheirParametersAndPlayerUpdatesToPribelix() throws Exception {
        notFirstRun();
        launch();
        // Returning true keeps the WebView from loading the tracking link itself.
        assertTrue(client().shouldOverrideUrlLoading(webView, "lottolandtracking://event_login?Method=Email"));
        assertTrue(logged("[Adjust] Event id (log000) sent"));
        // The event reaches the queue asynchronously, so the test polls until exactly one is
        // present; the lambda cannot throw checked reflection exceptions, so they are rethrown as
        // AssertionError.
        waitFor(() -> {
            try {
                return adjustEventCallbackParameters().size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The parameter key is lower-cased, so Method=Email arrives as method.
        assertEquals("{\"method\":\"Email\"}", adjustEventCallbackParameters().get(0));

        // Links that reach onPageStarted are handled as well; invite_friends has no Adjust
        // mapping.
        client().onPageStarted(webView, "lottolandtracking://event_invite_friends", null);
        assertTrue(logged("[Adjust] No event found"));

        // PlayerId becomes the PribeLix tracking id before the app event is registered with a null
        // value.
        client().shouldOverrideUrlLoading(webView, "lottolandtracking://update_info?PlayerId=42");
        assertTrue(logged("setTrackingID: 42"));
        assertTrue(logged("registerAppEvent: isRegistered (null) for tracking id 42"));
    }

    @Test
    public void removeSplashScreenBeforeTheLoadHidesTheSplash() {
        launch();
        // A scheme with no "//" and no event is still intercepted.
        assertTrue(client().shouldOverrideUrlLoading(webView, "lottolandtracking:x"));
        client().shouldOverrideUrlLoading(webView, "lottolandtracking://remove_splash_screen");
        idle(300);
        // The splash is gone although no page URL was ever loaded, so removal does not wait for a
        // page load.
        assertEquals(View.GONE, activity.findViewById(R.id.splashBackgroundImageView).getVisibility());
        assertNull(lastUrl());
    }

    @Test
    public void urlParserTakesTheEventAndLowerCasedKeysAndDropsPairsWithoutValue() {
        // Trace: Event_Login becomes event_login; flag has no = and empty= has an empty value, so
        // both are dropped; a=b=c keeps only b, the text between the first and second =.
        LorsatorUrlParser parser = new LorsatorUrlParser("lottolandtracking://Event_Login?Method=Email&flag&empty=&a=b=c");
        assertEquals("event_login", parser.parseEvent().getEvent());
        assertEquals("{method=Email, a=b}", parser.parseParameters().toString());
        assertNull(new LorsatorUrlParser("lottolandtracking:").parseEvent());
        // The scheme is matched anywhere in the string and regardless of case.
        assertTrue(LorsatorUrlParser.isValid("https://x/LottolandTracking://event_login"));
    }

    @Test
    public void onlyMappedEventsAreSentToAdjust() {
        LorsatorAdjustTracking tracking = new LorsatorAdjustTracking(app);
        // Case is ignored, but hyphens and underscores are not interchangeable: the upper-case
        // hyphenated name maps, while event_first_time_deposit finds no event.
        tracking.consume(new LorsatorEvents("EVENT_FIRST-TIME-DEPOSIT"), null);
        assertTrue(logged("[Adjust] Event id (ftd000) sent"));
        tracking.consume(new LorsatorEvents("event_registration"), null);
        assertTrue(logged("[Adjust] Event id (reg000) sent"));
        tracking.consume(new LorsatorEvents("event_purchase_scratchcard"), null);
        assertTrue(logged("[Adjust] Event id (scr000) sent"));
        tracking.consume(new LorsatorEvents("event_first_time_deposit"), null);
        assertTrue(logged("[Adjust] No event found"));
    }

    @Test
    public void urlAttributionsLeaveOutEmptyFieldsAndAStoredAttributionWins() {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = "Organic";
        // The setter keeps this same object, so later changes to its fields show up without
        // calling it again; empty fields add no parameter.
        LorsatorAdjustTracking.setAttributions(attribution);
        assertEquals("&adjustTrackerName=Organic", LorsatorAdjustTracking.getUrlAttributions());
        attribution.trackerToken = "abc";
        assertEquals("&adjustTrackerName=Organic&adjustTrackerToken=abc", LorsatorAdjustTracking.getUrlAttributions());
        // An attribution with no fields set gives an empty string.
        LorsatorAdjustTracking.setAttributions(new AdjustAttribution());
        assertEquals("", LorsatorAdjustTracking.getUrlAttributions());
    }
}
