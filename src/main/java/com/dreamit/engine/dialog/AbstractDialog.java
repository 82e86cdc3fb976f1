/*
 * Builds and shows a two-button alert in one call. The cancelable flag decides whether back or a
 * touch outside the dialog may dismiss it without either button.
 */
package com.dreamit.engine.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public abstract class AbstractDialog {

    public static void showDialog(Activity activity, String title, String message, String positive, String negative,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        // show() creates and displays the dialog at once, and the dialog it returns is dropped, so
        // the caller gets no handle to dismiss it.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .setCancelable(cancelable)
                .show();
    }
}
