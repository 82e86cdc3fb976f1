/*
 * Drives the WebView's file chooser through the WebChromeClient on the launched activity. It
 * checks the chooser intent, the URI sent back to the page's callback, and how a second request is
 * handled while one is pending. Each callback appends to answers, which records the answers in
 * order, with null for a cancel or a refused request.
 */
package com.lorsator.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FileUploadTest extends AppTestBase {
    /**
     * One entry per callback answer, in arrival order; a null element is a cancelled or refused
     * request.
     */
    private final List<Uri[]> answers = new ArrayList<>();

    /**
     * Opens the chooser and returns the intent started for result. It asserts the client's request
     * code, which routes the activity result back to that client.
     */
    private Intent askForFile() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Returning true tells the WebView that the client took the request and will answer the
        // callback itself.
        assertTrue(chrome.onShowFileChooser(webView, answers::add, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LorsatorWebChromeClient.REQUEST_CODE_IMAGES_REQUEST_CODE, chooser.requestCode);
        return chooser.intent;
    }

    @Test
    public void chosenFileGoesBackToThePageAndCancelAnswersNull() {
        notFirstRun();
        launch();
        Intent chooser = askForFile();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // The picked content URI from the result data is handed to the callback as a one-element
        // array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals("content://media/7", answers.get(0)[0].toString());

        // Once the first request is answered a new one is allowed, and cancelling it answers null.
        shadowOf(activity).receiveResult(askForFile(), Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
        // A result for the chooser that was already answered adds nothing, so each callback is
        // answered at most once.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
    }

    @Test
    public void cameraIsOfferedWhenOneResolvesAndARequestWhilePendingIsAnsweredNull() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // A camera activity with an IMAGE_CAPTURE filter in the DEFAULT category makes the capture
        // intent resolve, so the chooser offers it as an initial intent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        notFirstRun();
        launch();
        Intent chooser = askForFile();
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) initial[0]).getAction());
        Uri photo = ((Intent) initial[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> second = new ArrayList<>();
        // A request made while the first is still pending starts no activity and is answered null
        // at once, leaving the first callback unanswered.
        assertTrue(chrome.onShowFileChooser(webView, second::add, null));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(second.get(0));
        assertTrue(answers.isEmpty());

        // An OK result with no data means the camera wrote to its EXTRA_OUTPUT file, so the page
        // gets that path as a file: URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("file:" + photo.getPath(), answers.get(0)[0].toString());
        assertEquals(1, answers.size());
        // The photo name embeds a timestamp. The non-lenient parse rejects out-of-range fields,
        // and the parsed time must lie within 60000 ms of now.
        SimpleDateFormat name = new SimpleDateFormat("'file_'yyyyMMddHHmmss'.jpg'");
        name.setLenient(false);
        assertTrue(Math.abs(System.currentTimeMillis() - name.parse(photo.getLastPathSegment()).getTime()) < 60000);
    }
}
