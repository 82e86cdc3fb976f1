package com.lorsator.container;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * Starts the app as Android does, with Robolectric as the host: the manifest's permissions
 * granted, ContainerContext from the manifest, then the activity of the launcher intent through create, start and resume. The main
 * looper runs past the first run's wait for Adjust; then it prints what the WebViews were asked
 * to load and whether the splash still shows.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Android grants the manifest's permissions at install, before the app starts. */
    static void grantManifestPermissions() {
        Context system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
        shadowOf(new ContextWrapper(system)).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @Test
    public void start() throws Exception {
        grantManifestPermissions();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).create().start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ContainerActivity.MAX_DELAY_MILLIS_WAITING_ADJUST_PARAMETERS + 500));

        System.out.println("Application: " + context.getClass().getName());
        System.out.println("Main WebView: " + shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        System.out.println("Ad banner: " + shadowOf((WebView) activity.findViewById(R.id.webViewAdBanner)).getLastLoadedUrl());
        System.out.println("Splash shows: " + (activity.findViewById(R.id.splashBackgroundImageView).getVisibility() == View.VISIBLE));
    }
}
