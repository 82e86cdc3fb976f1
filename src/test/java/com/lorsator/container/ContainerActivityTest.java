/*
 * Drives ContainerActivity through Robolectric and checks what its WebView loads and which views
 * and dialogs it shows. Each test launches the app, usually after notFirstRun so that no wait for
 * Adjust applies. It then calls the WebViewClient hooks directly, advances the main looper with
 * idle or waitFor, and reads the last loaded URL or the latest dialog. The whitelist and update
 * files come from ANSWERS; a test that sets neither gets a 404 for both.
 */
package com.lorsator.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ContainerActivityTest extends AppTestBase {
    private static final String SERVER_URL = "https://www.lorsator.com";

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void firstRunWaitsForAdjustThenLoadsTheSiteAndHidesTheSplashOnceFinished() {
        launch();
        // On a first run nothing loads before the Adjust wait ends. At 100 ms short of the limit
        // no URL is loaded yet, and 200 ms more takes the clock 100 ms past it.
        idle(ContainerActivity.MAX_DELAY_MILLIS_WAITING_ADJUST_PARAMETERS - 100);
        assertNull(lastUrl());
        idle(200);
        String url = lastUrl();
        // The tracking parameter comes first, and a first run also carries new=true ahead of the
        // advertising id.
        assertTrue(url, url.startsWith(SERVER_URL + "?trck9=lottolandroid&"));
        assertTrue(url, url.contains("&new=true&advertisingId="));
        WebView banner = (WebView) activity.findViewById(R.id.webViewAdBanner);
        assertEquals("https://www.lorsator.com/api/affiliates/ads/5e966e26", shadowOf(banner).getLastLoadedUrl());
        String userAgent = webView.getSettings().getUserAgentString();
        assertTrue(userAgent, userAgent.endsWith(" Lorsator/1.0 LL_Locale/en_GB"));

        // A full second later the splash still shows, so it is the page finishing, not elapsed
        // time, that hides the splash, the logo and the progress bar.
        idle(1000);
        assertEquals(View.VISIBLE, visibility(R.id.splashBackgroundImageView));
        client().onPageFinished(webView, url);
        idle(300);
        assertEquals(View.GONE, visibility(R.id.splashBackgroundImageView));
        assertEquals(View.GONE, visibility(R.id.lorsatorBrandIcon));
        assertEquals(View.GONE, visibility(R.id.progressLoadScreen));
    }

    @Test
    public void httpAuthCredentialsGoOnlyToTheAppsServer() {
        notFirstRun();
        launch();
        StringBuilder answers = new StringBuilder();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answers.append("proceed ");
            }

            @Override
            public void cancel() {
                answers.append("cancel ");
            }
        };
        // Credentials go to the app's own host and are refused for any other host; the order
        // proceed then cancel shows which call got which answer.
        client().onReceivedHttpAuthRequest(webView, handler, "www.lorsator.com", "site");
        client().onReceivedHttpAuthRequest(webView, handler, "other.example", "site");
        assertEquals("proceed cancel ", answers.toString());
    }

    @Test
    public void attributionBeforeTheWaitEndsLoadsAtOnceAndLaterRunsDoNotWait() throws Exception {
        launch();
        // Without notFirstRun the activity is waiting for Adjust. An attribution delivered through
        // the listener that ContainerContext registered makes it load at once, with the tracker
        // name and token in the URL.
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = "Organic";
        attribution.trackerToken = "abc123";
        ((OnAttributionChangedListener) adjustConfig("onAttributionChangedListener")).onAttributionChanged(attribution);
        assertTrue(lastUrl(), lastUrl().contains("&adjustTrackerName=Organic&adjustTrackerToken=abc123&new=true"));
        controller.pause().stop().destroy();

        // The second launch finds the first run done, so it loads without waiting and without
        // new=true.
        launch();
        assertTrue(lastUrl(), lastUrl().startsWith(SERVER_URL + "?trck9="));
        assertFalse(lastUrl(), lastUrl().contains("new=true"));
    }

    @Test
    public void phoneMailAndFlcaLinksOpenOutside() {
        notFirstRun();
        launch();
        // tel, mailto and any link carrying flca=true go to an ACTION_VIEW intent and stay out of
        // the WebView. A page on the app's own server stays inside the WebView.
        for (String link : new String[] {"tel:+441234", "mailto:a@b.c", "https://other.example/x?flca=true"}) {
            assertTrue(client().shouldOverrideUrlLoading(webView, link));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(link, opened.getDataString());
        }
        assertFalse(client().shouldOverrideUrlLoading(webView, SERVER_URL + "/lotto"));
    }

    @Test
    public void backButtonShowsOutsideTheDomainAndLoadsTheOverridePage() throws Exception {
        // The whitelist hides the back button on URLs containing /games. The override sends back
        // from URLs containing /lotto to /home on the server.
        ANSWERS.put(WHITELIST_PATH, "{\"whitelist\":[\"/games\"],\"actionOverride\":{\"/lotto\":\"/home\"}}");
        notFirstRun();
        launch();
        // The settings arrive on a background thread, so the test waits for the log line that
        // shows they were applied.
        waitFor(() -> logged("[Mobile Back Button Settings] Action Override: {/lotto=/home}"));
        View backButton = activity.findViewById(R.id.backButton);

        // The button is hidden on the app's own domain and on a whitelisted part, and shown on
        // another host's /lotto page.
        client().onPageStarted(webView, SERVER_URL + "/lotto", null);
        assertEquals(View.GONE, backButton.getVisibility());
        client().onPageStarted(webView, "https://partner.example/games/1", null);
        assertEquals(View.GONE, backButton.getVisibility());
        webView.loadUrl("https://partner.example/lotto/1");
        client().onPageStarted(webView, "https://partner.example/lotto/1", null);
        assertEquals(View.VISIBLE, backButton.getVisibility());

        // The click loads the override path on the server instead of going back in the history.
        backButton.performClick();
        idle(0);
        assertEquals(SERVER_URL + "/home", lastUrl());

        // /news has no override, so the back key calls goBack once the WebView can go back.
        webView.loadUrl("https://partner.example/news");
        shadowOf(webView).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void deepLinksLoadTheirPathAtStartAndLater() {
        notFirstRun();
        // An ltl view intent loads its host and path on the server, with tracking appended.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("ltl://lotto/euromillions")));
        assertTrue(lastUrl(), lastUrl().startsWith(SERVER_URL + "/lotto/euromillions?trck9="));

        // A later intent that holds an ltl extra loads that path on resume and logs the extras it
        // received.
        controller.pause().newIntent(new Intent().putExtra("ltl", "results")).resume();
        assertTrue(lastUrl(), lastUrl().startsWith(SERVER_URL + "/results?trck9="));
        assertTrue(logged("registerIntent: Bundle[{ltl=results}]"));
    }

    @Test
    public void pushMessageHandsItsDeepLinkToThePageOnceItHasFinished() {
        notFirstRun();
        launch();
        // The push title becomes the dialog message. Confirming holds the deeplink back and loads
        // nothing until the page finishes.
        activity.handlePushJSON("{\"title\":\"Jackpot\",\"userdata\":{\"deeplink\":\"lotto/it's\"}}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Jackpot", shadowOf(dialog).getMessage().toString());
        String loaded = lastUrl();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(loaded, lastUrl());

        client().onPageFinished(webView, loaded);
        // The deeplink reaches the page's handler under the lorsator scheme, with its apostrophe
        // escaped for the JavaScript string. It is handed over only once, so the next finished
        // page loads nothing more.
        String call = "javascript:llMobile.handleDeepLinkPush('lorsator://lotto/it\\'s');";
        assertEquals(call, lastUrl());
        webView.loadUrl(SERVER_URL + "/lotto");
        client().onPageFinished(webView, SERVER_URL + "/lotto");
        assertEquals(SERVER_URL + "/lotto", lastUrl());

        // A push confirmed after the page has finished calls the handler at once.
        activity.handlePushJSON("{\"title\":\"Now\",\"userdata\":{\"deeplink\":\"results\"}}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("javascript:llMobile.handleDeepLinkPush('lorsator://results');", lastUrl());

        activity.handlePushJSON("not json");
        assertTrue(logged("Error handling push message with JSON"));
    }

    /**
     * Serves an update with version code 2 and waits for the background check to show its dialog.
     * Comparing against the dialog that was showing before avoids picking up an older one.
     */
    private AlertDialog updateDialog(boolean forced) throws Exception {
        ANSWERS.put(UPDATE_PATH, "{\"versionCode\":2,\"description\":\"Faster\",\"appLink\":\"https://apps.example/lorsator\",\"forceUpdate\":" + forced + "}");
        notFirstRun();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void newerVersionOffersTheUpdateAndAForcedOneClosesOnCancel() throws Exception {
        // Accepting opens the app link. For a forced update, cancel finishes the activity.
        AlertDialog dialog = updateDialog(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("https://apps.example/lorsator", shadowOf(activity).getNextStartedActivity().getDataString());
        updateDialog(true).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelOfAnUnforcedUpdateOnlyClosesTheDialog() throws Exception {
        AlertDialog dialog = updateDialog(false);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loadFailureOffersReloadAndClose() {
        notFirstRun();
        launch();
        String url = lastUrl();
        // Error -2 on the current URL offers reload and close. Reload loads the same URL with an
        // empty header map, which differs from the null headers that the plain loadUrl before it
        // leaves.
        client().onReceivedError(webView, -2, "offline", url);
        idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.load_failed_content), shadowOf(dialog).getMessage().toString());
        webView.loadUrl(url);
        assertNull(shadowOf(webView).getLastAdditionalHttpHeaders());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(url, lastUrl());
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().isEmpty());

        // An error that arrives while the activity is stopped still shows its dialog after the
        // restart, and close then finishes the activity.
        controller.pause().saveInstanceState(new Bundle()).stop();
        client().onReceivedError(webView, -2, "offline", url);
        controller.restart().resume();
        idle(0);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuAndSearchKeysOpenThePageMenuAndVolumeKeysPassOn() {
        notFirstRun();
        launch();
        String menu = "javascript: $('.menu-button').trigger('click');";
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals(menu, lastUrl());
        // Loading about:blank between the two keys shows that search runs the menu script again
        // rather than leaving the earlier load in place.
        webView.loadUrl("about:blank");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
        assertEquals(menu, lastUrl());
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }

    @Test
    public void pageReloadsOnlyAfterMoreThanTwentyMinutesAway() throws Exception {
        notFirstRun();
        launch();
        client().onPageFinished(webView, lastUrl());
        for (int minutes : new int[] {19, 21}) {
            controller.pause().stop();
            // tOnBackground is moved back 19 minutes and then 21 before each resume. Only the
            // 21-minute return reloads, so exactly one reload is counted.
            setField(ContainerActivity.class, activity, "tOnBackground", System.currentTimeMillis() - minutes * 60000L);
            controller.restart().resume();
        }
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertTrue(logged("activityStop: com.lorsator.container.ContainerActivity"));
    }
}
