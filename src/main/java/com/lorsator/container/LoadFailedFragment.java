/*
 * Shows a dialog when a load fails, offering a reload or closing the owning activity.
 */
package com.lorsator.container;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class LoadFailedFragment extends DialogFragment {
    /**
     * Set only through the setter and not saved in the fragment's arguments. When it is null, both
     * buttons just dismiss the dialog.
     */
    private ContainerActivity mContainerActivity;

    public void setContainerActivity(ContainerActivity containerActivity) {
        mContainerActivity = containerActivity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.load_failed_content)
               .setPositiveButton(R.string.load_failed_reload, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       if (mContainerActivity != null) {
                           // Asks the activity to retry the load; the dialog closes itself after
                           // the click.
                           mContainerActivity.retryLoadAsync();
                       }
                   }
               })
               .setNegativeButton(R.string.load_failed_close, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       if (mContainerActivity != null) {
                           mContainerActivity.finish();
                       }
                   }
               });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
