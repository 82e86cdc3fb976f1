package com.lorsator.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dreamit.engine.util.LogLotto;

import java.io.File;
import java.io.IOException;

/**
 * WebChromeClient wrapper class to allow file upload 
 * 
 */
public class LorsatorWebChromeClient extends WebChromeClient {

    private final static String  IMAGE_TYPE = "image/*";
    public static final int     REQUEST_CODE_IMAGES_REQUEST_CODE = 1;

    private Context ctx;
    private ValueCallback<Uri[]> pendingFilePathCallback;
    private LogLotto mLog;
    private String cameraPhotoPath;
    private Activity activity;
    private Callback callback;

    public interface Callback {
        void onReceiveShowFileChooser(Intent intent, int requestCode);
    }

    public LorsatorWebChromeClient(Activity activity, Callback callback) {

        this.activity = activity;
        ctx  = activity.getApplication().getApplicationContext();
        mLog = ((ContainerContext) ctx).getSupportConfig().getLogger();
        this.callback = callback;
    }

    /**
     * Only one chooser is tracked at a time. While one is pending, a new request is answered with
     * null and opens no new chooser; the pending callback waits for its own result. Returning true
     * tells WebView that the result will come through the callback.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        mLog.log("[onShowFileChooser]");
        if (pendingFilePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        } else {
            pendingFilePathCallback = filePathCallback;
            Intent fileSelectionIntent = IntentManager.getContentSelectionIntent(IMAGE_TYPE);
            Intent takePictureIntent = getTakePictureIntent();
            Intent[] initialIntents = IntentManager.getInitialIntents(takePictureIntent);
            Intent chooserIntent = IntentManager.getChooserIntent("Choose an action", fileSelectionIntent, initialIntents);
            if (callback != null) {
                callback.onReceiveShowFileChooser(chooserIntent, REQUEST_CODE_IMAGES_REQUEST_CODE);
            }
        }
        return true;
    }

    /**
     * Delivers the chooser result and clears pendingFilePathCallback so that the next request can
     * open a chooser. A null data intent is taken as a camera capture and answered with the path
     * saved in cameraPhotoPath. With no usable path the answer is null.
     */
    public void uploadImageToWeb(Intent data){
        Uri[] results = null;
        if (pendingFilePathCallback != null) {
            if (data == null){
                if(cameraPhotoPath != null)
                    results = new Uri[] { Uri.parse(cameraPhotoPath) };
            }else{
                String dataString = data.getDataString();
                if (dataString != null){
                    results = new Uri[] { Uri.parse(dataString) };
                }
            }
            pendingFilePathCallback.onReceiveValue(results);
            pendingFilePathCallback = null;
        }
    }

    /**
     * Answers a pending chooser with null; with none pending, as after the activity is re-created,
     * there is nothing to answer.
     */
    public void cancelUploadImageToWeb(){
        if (pendingFilePathCallback != null) {
            pendingFilePathCallback.onReceiveValue(null);
            pendingFilePathCallback = null;
        }
    }

    /**
     * Returns null when no image file could be created. If no camera app resolves, the capture
     * intent is returned without an output file.
     */
    private Intent getTakePictureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = Utils.createImageFile();
                intent.putExtra("PhotoPath", cameraPhotoPath);
            } catch (IOException ex) {
                mLog.log("Image file creation failed: " + ex.toString());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Kept for uploadImageToWeb, which uses it when the camera returns no data intent.
                cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                intent = null;
            }
        }

        return intent;
    }
}
