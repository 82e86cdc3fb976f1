package com.dreamit.engine;

import android.app.Application;
import android.provider.Settings;

/**
 * Application object of the engine. The app gives it the support configuration.
 */
public abstract class EngineContext extends Application {

    public abstract boolean isSupportAppInstalled();

    public abstract SupportAppConfig createSupportAppConfig();

    public abstract SupportAppConfig getSupportConfig();

    /**
     * The device's ANDROID_ID.
     */
    public String getAndroidID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
