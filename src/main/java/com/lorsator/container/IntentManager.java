/*
 * Builds the pieces of a system chooser for picking a file. These are an openable GET_CONTENT
 * intent for a MIME type, the array of initial intents, and the chooser that wraps both under a
 * title.
 */
package com.lorsator.container;

import android.content.Intent;

/**
 * Builds the intents of the file chooser.
 */
public class IntentManager {

    public static Intent getContentSelectionIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        return intent;
    }

    /**
     * None when the intent is null.
     */
    public static Intent[] getInitialIntents(Intent intent) {
        // An empty array rather than null means EXTRA_INITIAL_INTENTS never receives null from
        // this helper.
        return intent == null ? new Intent[0] : new Intent[] { intent };
    }

    public static Intent getChooserIntent(String title, Intent intent, Intent[] initialIntents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // EXTRA_INTENT is the intent whose handlers the chooser lists.
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        chooser.putExtra(Intent.EXTRA_TITLE, title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
        return chooser;
    }
}
