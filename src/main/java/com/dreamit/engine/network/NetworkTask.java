package com.dreamit.engine.network;

import android.os.Handler;
import android.os.Looper;

/**
 * Network work that runs off the main thread, with its result handled on the main thread.
 */
public abstract class NetworkTask {

    public abstract void doNetwork() throws NetworkException;

    /**
     * Nothing to do unless a task has a result to show.
     */
    public void onPostExecute() {
    }

    /**
     * Runs doNetwork on a thread of its own, then onPostExecute on the main thread; a
     * NetworkException from doNetwork goes to the activity's throwException there instead.
     * The progress message and the tag are not used here.
     */
    public static void runNetworkTask(final IActivity activity, String progressMessage, final NetworkTask task, Object tag) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.doNetwork();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onPostExecute();
                        }
                    });
                } catch (final NetworkException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.throwException(e);
                        }
                    });
                }
            }
        }).start();
    }
}
