/*
 * Checks the app's start-up wiring under Robolectric: the Adjust configuration it builds, the
 * PribelixEndpoints event URL, preinstall values taken from shared preferences, the support-app
 * server override and the Adjust callbacks. Adjust's state is reached by reflection through
 * getField and adjustConfig. All tests share Adjust's default instance, so a test that rebuilds
 * the configuration tears that instance down before running onCreate again.
 */
package com.lorsator.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.dreamit.engine.SupportAppConfig;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ContainerContextTest extends AppTestBase {

    /**
     * Walks from Adjust's default instance to its activity handler's internal state and calls
     * isBackground reflectively. A renamed private field makes the lookup throw, which fails the
     * test instead of giving a wrong answer.
     */
    private boolean adjustInBackground() throws Exception {
        Object state = getField(getField(Adjust.getDefaultInstance(), "activityHandler"), "internalState");
        return (Boolean) state.getClass().getMethod("isBackground").invoke(state);
    }

    @Test
    public void startConfiguresAdjustAndPribelixAndTellsAdjustOfResumeAndPause() throws Exception {
        // The following assertions expect the release setup: production environment, and no
        // default tracker while none is stored.
        assertTrue(app.getSupportConfig().isReleaseBuildType());
        assertEquals("000000000000", adjustConfig("appToken"));
        assertEquals("production", adjustConfig("environment"));
        assertNull(adjustConfig("defaultTracker"));
        assertEquals("https://api.pribelix.com/0.8/register_app_event", PribelixEndpoints.appEventUrl);

        // Resuming must bring Adjust to the foreground and pausing must put it back in the
        // background, so the activity has to pass both lifecycle steps on to Adjust.
        notFirstRun();
        launch();
        assertFalse(adjustInBackground());
        controller.pause();
        assertTrue(adjustInBackground());
    }

    @Test
    public void storedPreinstallValuesWinAndEmptyOnesAreNeverStored() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("PreinstallPrefs", 0);
        // With nothing stored, the config answers an empty tracker, and that empty value is not
        // written under either key.
        assertEquals("", app.getLorsatorPreinstallConfig().getDefaultAdjustTracker());
        assertFalse(prefs.contains("DEFAULT_ADJUST_TRACKER"));
        assertFalse(prefs.contains("LL_PREINSTALL_USER_AGENT"));

        // commit writes synchronously, so both values are already stored when onCreate reads them.
        prefs.edit().putString("DEFAULT_ADJUST_TRACKER", "trk001").putString("LL_PREINSTALL_USER_AGENT", "Maker").commit();
        // Teardown clears the default instance, so the repeated onCreate configures a new one that
        // picks up the stored tracker.
        Adjust.getDefaultInstance().teardown(true);
        app.onCreate();
        assertEquals("trk001", adjustConfig("defaultTracker"));
        notFirstRun();
        launch();
        // The stored maker tag is appended after the locale tag, at the very end of the user
        // agent.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" LL_Locale/en_GB Preinstall/Maker"));
    }

    @Test
    public void supportAppOverridesTheServerAndShowsTheToolbarInDeveloperMode() {
        app.getSharedPreferences(SupportAppConfig.PREFERENCES, 0).edit()
                .putBoolean("overwriteServerUrl", true).putString("serverUrl", "https://support.lorsator.com")
                .putBoolean("developerMode", true).commit();
        // Without the support app installed, the stored override is ignored and the release server
        // stays in effect, with the toolbar hidden.
        assertEquals("https://www.lorsator.com", app.getSupportConfig().getServerUrl());
        notFirstRun();
        launch();
        assertEquals(View.GONE, activity.getToolbar().getVisibility());
        // The first activity is fully destroyed, so the next launch builds a new one that reads
        // the config again.
        controller.pause().stop().destroy();

        PackageInfo supportApp = new PackageInfo();
        supportApp.packageName = SupportAppConfig.SUPPORT_APP_PACKAGE;
        // Registering a package under the support app's name with the package manager shadow is
        // what turns the stored override and developer mode on.
        shadowOf(app.getPackageManager()).installPackage(supportApp);
        launch();
        // The first URL loaded is the override server with the trck9 query appended directly, with
        // no path separator in between.
        assertTrue(lastUrl(), lastUrl().startsWith("https://support.lorsator.com?trck9="));
        assertEquals(View.VISIBLE, activity.getToolbar().getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void adjustLaunchesLtlDeepLinksAndHandsAttributionToTheListener() throws Exception {
        OnDeeplinkResponseListener deeplinks = (OnDeeplinkResponseListener) adjustConfig("onDeeplinkResponseListener");
        // The deeplink listener returns true only for the ltl scheme, which lets Adjust open the
        // link; an https link is refused.
        assertTrue(deeplinks.launchReceivedDeeplink(Uri.parse("ltl://lotto/results")));
        assertFalse(deeplinks.launchReceivedDeeplink(Uri.parse("https://www.lorsator.com/lotto")));

        List<AdjustAttribution> received = new ArrayList<>();
        app.setLorsatorAdjustListener(received::add);
        AdjustAttribution changed = new AdjustAttribution();
        changed.trackerName = "Organic";
        ((OnAttributionChangedListener) adjustConfig("onAttributionChangedListener")).onAttributionChanged(changed);
        AdjustSessionSuccess session = new AdjustSessionSuccess();
        // A session response that holds an attribution object is turned into an attribution
        // carrying its tracker token. The empty response that follows yields no call, so the
        // listener receives exactly two entries: the direct change first, then the session one.
        session.jsonResponse = new JSONObject("{\"attribution\":{\"tracker_name\":\"Campaign\",\"tracker_token\":\"t1\"}}");
        OnSessionTrackingSucceededListener sessions = (OnSessionTrackingSucceededListener) adjustConfig("onSessionTrackingSucceededListener");
        sessions.onFinishedSessionTrackingSucceeded(session);
        session.jsonResponse = new JSONObject("{}");
        sessions.onFinishedSessionTrackingSucceeded(session);

        assertEquals(2, received.size());
        assertEquals("Organic", received.get(0).trackerName);
        assertEquals("t1", received.get(1).trackerToken);
    }
}
