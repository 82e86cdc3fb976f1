package com.pribelix.android.sdk.internal.network;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This class contains the endpoints that the Pribelix Android SDK uses.
 */
public class PribelixEndpoints {

    /**
     * The push url.
     */
    public static String pushUrl;

    /**
     * The mdn ab testing url.
     */
    public static String mdnABTestingUrl;

    /**
     * The feed url.
     */
    public static String feedUrl;

    /**
     * The tag url.
     */
    public static String tagUrl;

    /**
     * The tag tracking update url.
     */
    public static String tagTrackingUpdateUrl;

    /**
     * The session start url.
     */
    public static String sessionStartUrl;

    /**
     * The session end url.
     */
    public static String sessionEndUrl;

    /**
     * The app event url.
     */
    public static String appEventUrl;

    /**
     * The tracking id url.
     */
    public static String trackingIdUrl;

    /**
     * The geo fence url.
     */
    public static String geoFenceUrl;

    /**
     * The content service url.
     */
    public static String contentServiceUrl;

    /**
     * The beacon content url.
     */
    public static String beaconContentUrl;

    /**
     * The geo content url.
     */
    public static String geoContentUrl;

    /**
     * The interstitial url.
     */
    public static String interstitialUrl;

    /**
     * The rich inbox get message url.
     */
    public static String richInboxGetMessageUrl;

    /**
     * The config service url.
     */
    public static String configServiceUrl;

    // used for checking whether we're running the staging version of the dev app or production, to switch between
    // different endpoints
    private static final String STAGING_DEV_APP_PACKAGE = "com.pribelix.devappstaging";
    /**
     * Both names are matched with contains, so any package name that holds either string,
     * including one with an added suffix, selects staging.
     */
    private static final String STAGING_TEST_APP_PACKAGE = "com.pribelix.android.sdk.test.devappstaging";

    private static boolean isRunningStaging(Context context) {
        return context.getPackageName().contains(STAGING_DEV_APP_PACKAGE)
                || context.getPackageName().contains(STAGING_TEST_APP_PACKAGE);
    }

    /**
     * Configures the endpoints.
     *
     * @param context App context
     */
    public static void configureEndpoints(Context context) {
        // Must run before any url builder is used. Until then every field is null, and the
        // builders return strings starting with "null".
        if (isRunningStaging(context)) {
            configureStagingEndpoints();
        } else {
            configureProductionEndpoints();
        }
    }

    /**
     * All production endpoints use https.
     */
    private static void configureProductionEndpoints() {
        pushUrl = "https://ws.pribelix.com/v1/device";
        mdnABTestingUrl = "https://mdn.pribelix.com/message/analytics";
        feedUrl = "https://geo-feed.pribelix.com/1.0/feed";
        tagUrl = "https://tags.pribelix.com/api";
        tagTrackingUpdateUrl = "https://tags.pribelix.com/api/trackingUpdate";
        sessionStartUrl = "https://api.pribelix.com/0.8/session";
        sessionEndUrl = "https://api.pribelix.com/0.8/session/end";
        appEventUrl = "https://api.pribelix.com/0.8/register_app_event";
        trackingIdUrl = "https://api.pribelix.com/0.8/session/tracking_id";
        geoFenceUrl = "https://geoconfig.pribelix.com";
        contentServiceUrl = "https://content-webservice.pribelix.com";
        beaconContentUrl = "https://beacon-content.pribelix.com";
        geoContentUrl = "https://geo-content.pribelix.com";
        interstitialUrl = "https://interstitial-content.pribelix.com";
        richInboxGetMessageUrl = "https://rich.pribelix.com";
        configServiceUrl = "https://config.pribelix.com";
    }

    /**
     * Configured the staging endpoints.
     */
    public static void configureStagingEndpoints() {
        pushUrl = "http://fwd.ws.stageotherlevels.com/v1/device";
        mdnABTestingUrl = "http://fwd.mdn.stageotherlevels.com/message/analytics";
        feedUrl = "http://fwd.feed.stageotherlevels.com/1.0/feed";
        tagUrl = "http://fwd.tags.stageotherlevels.com/api";
        tagTrackingUpdateUrl = "http://fwd.tags.stageotherlevels.com/api/trackingUpdate";
        sessionStartUrl = "http://fwd.api2.stageotherlevels.com/0.8/session";
        sessionEndUrl = "http://fwd.api2.stageotherlevels.com/0.8/session/end";
        appEventUrl = "http://fwd.api2.stageotherlevels.com/0.8/register_app_event";
        trackingIdUrl = "http://fwd.api2.stageotherlevels.com/0.8/session/tracking_id";
        geoFenceUrl = "http://fwd.mobile.stageotherlevels.com";
        contentServiceUrl = "http://fwd.mobile.stageotherlevels.com";
        beaconContentUrl = "http://fwd.mobile.stageotherlevels.com";
        geoContentUrl = "http://fwd.mobile.stageotherlevels.com";
        interstitialUrl = "http://fwd.mobile.stageotherlevels.com";
        richInboxGetMessageUrl = "http://fwd.mobile.stageotherlevels.com";
        configServiceUrl = "https://1mkmy2yh8f.execute-api.us-east-1.amazonaws.com/stage";
    }

    /**
     * Get interstitial url.
     *
     * @param appKey the app key
     * @param trackingId the tracking id
     * @param placementKey the placement key
     * @return returns the url for getting an interstitial
     * @throws UnsupportedEncodingException if not UTF-8
     */
    public static String getInterstitialUrl(String appKey, String trackingId, String placementKey) throws UnsupportedEncodingException {
        // appKey is inserted as is, while trackingId and placementKey are passed through
        // Uri.encode.
        return interstitialUrl
                + "/"
                + appKey
                + "/"
                + Uri.encode(trackingId)
                + "/interstitial/"
                + Uri.encode(placementKey);
    }

    /**
     * Get the url for deleting tag (asterik).
     *
     * @param appKey the app key
     * @param trackingId the tracking id
     * @return return the url for deleting a tag
     */
    public static String deleteTagUrl(String appKey, String trackingId) {
        return tagUrl
                + "/apps/"
                + appKey
                + "/tracking/"
                + trackingId
                + "/tag/"
                + "*";
    }

    /**
     * Get the url for getting a tag.
     *
     * @param appKey the app key
     * @param trackingId the tracking id
     * @param tagName the tag name
     * @return return the url for getting a tag
     */
    public static String getTagUrl(String appKey, String trackingId, String tagName) {
        // Only tagName is encoded, so that it stays one path segment.
        return tagUrl
                + "/apps/"
                + appKey
                + "/tracking/" + trackingId
                + "/tag/"
                + Uri.encode(tagName);
    }

    /**
     * Get the geo fence url.
     *
     * @param appKey the app key
     * @param trackingId the tracking id
     * @param currentPosition the current position
     * @param maxGeofences the max geo fences
     * @return return the url for getting the geo fences
     * @throws UnsupportedEncodingException if not UTF-8
     */
    public static String getGeoFenceUrl(String appKey, String trackingId, Location currentPosition, int maxGeofences) throws UnsupportedEncodingException {
        // trackingId is form-encoded, so a space becomes "+". For example, latitude 51.5,
        // longitude -0.12, max 20 and accuracy 15.0 give
        // "?latitude=51.5&longitude=-0.12&max=20&acc=15.0". Accuracy is a float and prints with a
        // decimal point.
        return geoFenceUrl
                + "/" + appKey
                + "/" + URLEncoder.encode(trackingId, "UTF-8")
                + "/geo" + "/regions"
                + "?latitude=" + Double.toString(currentPosition.getLatitude())
                + "&longitude=" + Double.toString(currentPosition.getLongitude())
                + "&max=" + Integer.toString(maxGeofences)
                + "&acc=" + currentPosition.getAccuracy();
    }

    /**
     * Get the geo content url.
     *
     * @param appKey the app key
     * @param trackingId the tracking id
     * @return return the url for getting the geo content url
     * @throws UnsupportedEncodingException if not UTF-8
     */
    public static String getGeoContentUrl(String appKey, String trackingId) throws UnsupportedEncodingException {
        // Gives "<geoContentUrl>/<appKey>/<trackingId>/geo", with only trackingId encoded.
        return geoContentUrl
                + "/" + appKey
                + "/" + URLEncoder.encode(trackingId, "UTF-8")
                + "/geo";
    }

    /**
     * Get rich inbox get message url. Used to get a specific message by notification id.
     *
     * @param richMessageId notification id of the message
     * @param appKey the app key
     * @param trackingId the tracking id
     * @return the url for a specific message
     * @throws UnsupportedEncodingException if not UTF-8
     */
    public static String getRichInboxGetMessageUrl(long richMessageId, String appKey, String trackingId) throws UnsupportedEncodingException {
        // For example, id 42 gives ".../<appKey>/<trackingId>/rich/mailbox/messages/42", with the
        // id printed as a plain decimal long.
        return richInboxGetMessageUrl
                + "/" + appKey
                + "/" + URLEncoder.encode(trackingId, "UTF-8")
                + "/" + "rich/mailbox/messages"
                + "/" + richMessageId;
    }

    /**
     * Get rich inbox get message url, used for batch operations.
     *
     * @param appKey the app key
     * @param trackingId the tracking id
     * @return the url for batch operations (retrieving all notifications, deleting and setting as read)
     * @throws UnsupportedEncodingException if not UTF-8
     */
    public static String getRichInboxGetMessageUrl(String appKey, String trackingId) throws UnsupportedEncodingException {
        // Same base as the single-message url but without "/messages/<id>", so it addresses the
        // whole mailbox.
        return richInboxGetMessageUrl
                + "/" + appKey
                + "/" + URLEncoder.encode(trackingId, "UTF-8")
                + "/" + "rich/mailbox";
    }
}
