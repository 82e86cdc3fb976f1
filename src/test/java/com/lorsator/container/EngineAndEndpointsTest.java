/*
 * Tests how JSonConnection maps answers onto classes and which error code each failure carries,
 * and which URLs PribelixEndpoints builds for production and staging package names. The endpoint
 * URLs are static fields that configureEndpoints sets from a context's package name, so each test
 * reconfigures them before reading.
 */
package com.lorsator.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContextWrapper;
import android.location.Location;

import com.dreamit.engine.network.JSonConnection;
import com.dreamit.engine.network.NetworkException;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;

import org.junit.Test;

import java.util.HashMap;

public class EngineAndEndpointsTest extends AppTestBase {

    /**
     * Runs a request that must fail and returns its NetworkException's error code; a null type
     * selects the overload without a target class. fail throws an AssertionError, which this catch
     * does not take, so return 0 only satisfies the compiler.
     */
    private static int errorCode(String url, Class<?> type) {
        try {
            if (type == null) {
                new JSonConnection(null).getJson(url, new HashMap<String, String>());
            } else {
                new JSonConnection(null).getJson(url, new HashMap<String, String>(), type);
            }
            fail("no NetworkException for " + url);
            return 0;
        } catch (NetworkException e) {
            return e.getErrorCode();
        }
    }

    @Test
    public void jsonConnectionMapsAnswersAndFailsWithTheStatusWhereThereIsOne() throws Exception {
        // ANSWERS supplies the body for a path; versionCode 3 must come back through Update's
        // getter.
        ANSWERS.put("/update.json", "{\"versionCode\":3,\"forceUpdate\":true}");
        Update update = new JSonConnection(app).getJson("https://www.lorsator.com/update.json", new HashMap<String, String>(), Update.class);
        assertEquals(3, update.getVersionCode());
        ANSWERS.put("/text", "not json");
        // A path with no answer fails with HTTP status 404. A body that is not JSON, whether read
        // raw or into Update, and a host that cannot be reached both have no status and give
        // NO_STATUS.
        assertEquals(404, errorCode("https://www.lorsator.com/missing", null));
        assertEquals(NetworkException.NO_STATUS, errorCode("https://www.lorsator.com/text", null));
        assertEquals(NetworkException.NO_STATUS, errorCode("https://www.lorsator.com/text", Update.class));
        assertEquals(NetworkException.NO_STATUS, errorCode("https://unreachable.example/x", null));
    }

    @Test
    public void pribelixEndpointsFollowThePackageAndBuildersJoinTheirParts() throws Exception {
        PribelixEndpoints.configureEndpoints(app);
        assertEquals("https://api.pribelix.com/0.8/register_app_event", PribelixEndpoints.appEventUrl);
        // Each part is percent-encoded, so "my tag/a?b" becomes my%20tag%2Fa%3Fb and cannot add
        // path segments or start a query.
        assertEquals("https://tags.pribelix.com/api/apps/key/tracking/42/tag/vip", PribelixEndpoints.getTagUrl("key", "42", "vip"));
        assertEquals("https://tags.pribelix.com/api/apps/key/tracking/42/tag/my%20tag%2Fa%3Fb", PribelixEndpoints.getTagUrl("key", "42", "my tag/a?b"));
        // The delete URL ends in a literal * segment where a tag name would go.
        assertEquals("https://tags.pribelix.com/api/apps/key/tracking/42/tag/*", PribelixEndpoints.deleteTagUrl("key", "42"));
        Location where = new Location("gps");
        where.setLatitude(51.5);
        where.setLongitude(-0.12);
        where.setAccuracy(15f);
        // Here the middle part is form-encoded, so a space becomes + rather than the %20 of the
        // interstitial URL, and the float accuracy prints as 15.0.
        assertEquals("https://geoconfig.pribelix.com/key/a+b/geo/regions?latitude=51.5&longitude=-0.12&max=20&acc=15.0",
                PribelixEndpoints.getGeoFenceUrl("key", "a b", where, 20));
        assertEquals("https://rich.pribelix.com/key/42/rich/mailbox/messages/7", PribelixEndpoints.getRichInboxGetMessageUrl(7, "key", "42"));
        assertEquals("https://interstitial-content.pribelix.com/key/a%20b/interstitial/p%2F1", PribelixEndpoints.getInterstitialUrl("key", "a b", "p/1"));
    }

    @Test
    public void stagingPackagesSelectTheStagingEndpoints() {
        // The anonymous ContextWrapper overrides only getPackageName and delegates the rest to
        // app. Both names, one with the staging marker as a prefix and one with it inside, must
        // select the plain-http staging URL. packageName is final so the inner class can capture
        // it.
        for (final String packageName : new String[] {"com.pribelix.devappstaging.beta", "com.pribelix.android.sdk.test.devappstaging"}) {
            PribelixEndpoints.configureEndpoints(new ContextWrapper(app) {
                @Override
                public String getPackageName() {
                    return packageName;
                }
            });
            assertEquals("http://fwd.api2.stageotherlevels.com/0.8/register_app_event", PribelixEndpoints.appEventUrl);
        }
    }
}
