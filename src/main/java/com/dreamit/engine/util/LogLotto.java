package com.dreamit.engine.util;

import android.util.Log;

/**
 * Writes the app's log lines to the Android log, tagged with the build type.
 */
public class LogLotto {
    private final String mTag;

    public LogLotto(String buildType) {
        mTag = "LogLotto-" + buildType;
    }

    public void log(String message) {
        Log.i(mTag, message);
    }
}
