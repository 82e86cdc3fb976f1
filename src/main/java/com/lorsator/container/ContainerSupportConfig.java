/*
 * Supplies server URLs, SDK keys and build-type checks, plus a logger. mBuildType is set to
 * "release" in the constructor, and every method branches on it. In release, values come from
 * string resources. Otherwise they come from the SettingAppPreferences instance.
 */
package com.lorsator.container;

import android.app.Application;

import com.dreamit.engine.SupportAppConfig;
import com.dreamit.engine.util.LogLotto;

import java.net.MalformedURLException;
import java.net.URL;

public class ContainerSupportConfig extends SupportAppConfig {
    private final String mBuildType;
    private final LogLotto mLog;
    private SettingAppPreferences settings;

    public ContainerSupportConfig(Application pContext) {
        super(pContext);
        mBuildType = "release";
        mLog = new LogLotto(mBuildType);
        settings = new SettingAppPreferences(pContext);
        mLog.log("[Lorsator-container-core] Build type: " + mBuildType);
    }

    @Override
    public String getServerUrl() {
        // A server URL override is honoured only when the support app is installed and its
        // "overwriteServerUrl" flag is true. A missing "serverUrl" then falls back to the string
        // resource.
        if (isSupportAppInstalled() && prefs.getBoolean("overwriteServerUrl", false)) {
            return prefs.getString("serverUrl", context.getString(R.string.server_url));        
        } else {

            // equalsIgnoreCase here, while the is...BuildType checks below compare
            // case-sensitively with contentEquals.
            if (mBuildType.equalsIgnoreCase("release"))
                return context.getString(R.string.server_url);
            else
                return settings.getServerUrl();
        }
    }
    
    public String getListServerUrl() {
        if (mBuildType.equalsIgnoreCase("release"))
            return context.getString(R.string.list_server_url);
        else
            return settings.getWhiteListUrl();
    }

    /**
     * Outside release this is a one-shot flag. A stored true is returned once and cleared, so the
     * next call yields false until the flag is set again.
     */
    public Boolean refreshWebUrl() {
        Boolean refreshWebView = false;

        if (mBuildType.equalsIgnoreCase("release"))
            refreshWebView = false;
        else {
            refreshWebView = settings.refreshWeb();

            if (refreshWebView) { // Reset flag
                settings.setRefreshWeb(false);
            }
        }

        return refreshWebView;
    }

    public String getDomainHostNotShownBackButton() {
        String domainHost = null;

        if (mBuildType.equalsIgnoreCase("release"))
            domainHost = "lorsator";
        else {
            try {
                URL myUrl = new URL(settings.getServerUrl());

                if(myUrl.getHost().contains("lorsator")){
                    domainHost = "lorsator";
                }
                else {
                    domainHost = myUrl.getHost();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                domainHost = "lorsator";
            }
        }

        return domainHost;
    }




    public String getFacebookAppId() {
        String fbAppId = context.getString(R.string.facebook_app_id);
        mLog.log("[Lorsator-container-core] getFacebookAppId: " + fbAppId);

        return fbAppId;
    }

    public String getAdjustAppToken() {
        String adjustAppToken = context.getString(R.string.adjust_app_token);
        mLog.log("[Lorsator-container-core] getAdjustAppToken: " + adjustAppToken);

        return adjustAppToken;
    }

    public String getOLAppKey() {
        String olAppKey = "";

        // Chooses between the production and the development key resource.
        if (mBuildType.equalsIgnoreCase("release")) {
            olAppKey = context.getString(R.string.ol_appKey_prod);
        } else {
            olAppKey = context.getString(R.string.ol_appKey_dev);
        }

        return olAppKey;
    }


    @Override
    public boolean isDebugBuildType() {
        return (mBuildType.contentEquals("debug") );
    }
    @Override
    public boolean isBetaBuildType() {
        return (mBuildType.contentEquals("beta") );
    }

    @Override
    public boolean isReleaseBuildType() {
        return (mBuildType.contentEquals("release"));
    }

    @Override
    public LogLotto getLogger() {
        return mLog;
    }
}
