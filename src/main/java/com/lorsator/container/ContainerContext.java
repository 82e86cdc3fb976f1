/*
 * Sets up the app process once it starts. onCreate builds the support config, loads the preinstall
 * settings, then configures Adjust and PribeLix. Each Adjust callback logs through the logger of
 * mSupportConfig. Attribution reaches the rest of the app only through the single
 * LorsatorAdjustListener that other code registers. That listener can be fed from two places:
 * attribution changes, and the attribution block inside a successful session response. The Adjust
 * setup reads the default tracker from lorsatorPreinstallConfig, so that config must be loaded
 * first.
 */
package com.lorsator.container;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.dreamit.engine.EngineContext;
import com.dreamit.engine.SupportAppConfig;
import com.pribelix.android.sdk.OlAndroidLibrary;
import com.pribelix.android.sdk.Options;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application object that sets up support config, preinstall settings and the Adjust and
 * PribeLix SDKs once, when the process starts.
 */
public class ContainerContext extends EngineContext {
    /**
     * Created at the start of onCreate and used by every later step and every Adjust callback for
     * tokens, build type and logging.
     */
    private ContainerSupportConfig mSupportConfig;
    /**
     * At most one listener is held. A new set replaces the old one, and null stops delivery.
     */
    private LorsatorAdjustListener mLorsatorAdjustListener;
    private LorsatorPreinstallConfig lorsatorPreinstallConfig;

    private Boolean intercomEnable;


    @Override
    public void onCreate() {
        super.onCreate();

        // Support call
        mSupportConfig = new ContainerSupportConfig(this);

        // Must run after mSupportConfig is created and before configureAdjustSdk, which reads the
        // default tracker from lorsatorPreinstallConfig; in any other order that read hits null.
        initLorsatorPreinstallConfiguration();

        // Adjust configuration
        configureAdjustSdk();

        // OL configuration
        configureOLSdk();
    }

    @Override
    public boolean isSupportAppInstalled() {
        // Delegates to the support config, so it depends on onCreate having run.
        return mSupportConfig.isSupportAppInstalled();
    }

    @Override
    public SupportAppConfig createSupportAppConfig() {
        // Returns a fresh base SupportAppConfig, not the ContainerSupportConfig kept in
        // mSupportConfig.
        return new SupportAppConfig(this);
    }

    @Override
    public ContainerSupportConfig getSupportConfig() {
        return mSupportConfig;
    }

    private void configureOLSdk() {
        Options options = new Options();
        // The key is the production or the dev PribeLix key, depending on the build type that
        // ContainerSupportConfig reports.
        options.appKey = mSupportConfig.getOLAppKey();
        options.gcmSenderId = getResources().getString(R.string.gcmSenderId);
        options.appIcon = R.drawable.intercom_push_icon;  // My app's icon
        options.appIconSilhouette = R.drawable.intercom_push_icon; // My app's icon in silhouette
        // ContextCompat resolves the colour on both old and new API levels.
        options.appIconBackgroundColor = ContextCompat.getColor(this, R.color.ll_gradient_start); // My app's icon background color

        // Runs last in onCreate, after the support config exists, because the options above read
        // from it.
        OlAndroidLibrary.init(this, options);
    }

    /**
     * Callback through which attribution from Adjust reaches code outside this class.
     */
    public interface LorsatorAdjustListener {
        void onAttributionChanged(AdjustAttribution attribution);
    }

    public void setLorsatorAdjustListener(LorsatorAdjustListener pListener) {
        mLorsatorAdjustListener = pListener;
    }

    private void configureAdjustSdk() {
        // Drops any listener set before this point; attribution is delivered only to one set later
        // through setLorsatorAdjustListener.
        mLorsatorAdjustListener = null;

        String appToken = mSupportConfig.getAdjustAppToken();
        // Starts from the sandbox environment and switches to production only for a release build,
        // so any other build type reports to sandbox.
        String environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        if (mSupportConfig.isReleaseBuildType()) {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }
        AdjustConfig config = new AdjustConfig(this, appToken, environment);

        // Change the log level.
        if (mSupportConfig.isReleaseBuildType()) {
            config.setLogLevel(LogLevel.INFO);
        }
        else {
            config.setLogLevel(LogLevel.DEBUG);
        }

        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                mSupportConfig.getLogger().log("[Adjust] launchReceivedDeeplink: " + deeplink.toString());

                return (deeplink.getScheme() != null && deeplink.getScheme().contains(LorsatorConstants.DEEPLINK_SCHEME));
            }
        });

        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                mSupportConfig.getLogger().log("[Adjust] onAttributionChanged: " + attribution.toString());

                // Only non-null attribution is forwarded, and only when a listener is registered.
                if (mLorsatorAdjustListener != null && attribution != null) {
                    mLorsatorAdjustListener.onAttributionChanged(attribution);
                }
            }
        });

        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                mSupportConfig.getLogger().log("[Adjust] onFinishedEventTrackingSucceeded: " + eventSuccessResponseData.toString());
            }
        });

        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                mSupportConfig.getLogger().log("[Adjust] onFinishedEventTrackingFailed: " + eventFailureResponseData.toString());
            }
        });

        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                mSupportConfig.getLogger().log("[Adjust] onFinishedSessionTrackingSucceeded: " + sessionSuccessResponseData.toString());


                // A second route for attribution: the session response's JSON is searched for an
                // "attribution" object. getJSONObject throws JSONException when the key is absent,
                // and that case is only printed, so no attribution is forwarded.
                JSONObject jsonResponse = sessionSuccessResponseData.jsonResponse;
                try {
                    JSONObject attributionJSON = jsonResponse.getJSONObject("attribution");

                    if (attributionJSON != null && mLorsatorAdjustListener != null) {
                        // Rebuilds an AdjustAttribution from the JSON together with the current
                        // Adjust device id.
                        mLorsatorAdjustListener.onAttributionChanged(AdjustAttribution.fromJson(attributionJSON, Adjust.getAdid()));
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                mSupportConfig.getLogger().log("[Adjust] onFinishedSessionTrackingFailed: " + sessionFailureResponseData.toString());
            }
        });


        // Allows Adjust to keep sending tracking requests while the app is in the background.
        config.setSendInBackground(true);

        // Set default Tracker in configuration
        String defaultAdjustTracker = lorsatorPreinstallConfig.getDefaultAdjustTracker();
        // The preinstall getter returns an empty string when no tracker is configured, and in that
        // case Adjust keeps its own default.
        if(!defaultAdjustTracker.isEmpty()){
            mSupportConfig.getLogger().log("[Adjust] Setting Default Tracker: " + defaultAdjustTracker);
            config.setDefaultTracker(defaultAdjustTracker);
        }

        // Starts Adjust with the finished config; every setter above must run before this call to
        // take effect.
        Adjust.onCreate(config);
        // Registered on the Application, so every activity's resume and pause reaches Adjust.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    private void initLorsatorPreinstallConfiguration() {
        // Loads the values at once, so the getters below return the loaded strings from here on.
        lorsatorPreinstallConfig = new LorsatorPreinstallConfig(this);
        lorsatorPreinstallConfig.load();
    }


    /**
     * Forwards activity resume and pause to Adjust so it can track sessions; the remaining
     * lifecycle events are ignored.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        // boilerplate code

        @Override
        public void onActivityStopped(Activity activity) {}
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override
        public void onActivityDestroyed(Activity activity) {}
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override
        public void onActivityStarted(Activity activity) {}
    }


    public LorsatorPreinstallConfig getLorsatorPreinstallConfig() {
        // Null until onCreate has run initLorsatorPreinstallConfiguration.
        return lorsatorPreinstallConfig;
    }
}
