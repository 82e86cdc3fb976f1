package com.lorsator.container;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adjust.sdk.Adjust;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does: the manifest's permissions granted, the ContainerContext that
 * Robolectric creates from the manifest, and activities built from intents. The https hosts of the app's resources are answered by a
 * server on this machine's loopback, with the bodies that a test puts in ANSWERS by path; other
 * hosts get no connection.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {
    static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();
    static final String WHITELIST_PATH = "/mobilefeatures/mobile-back-button-settings";
    static final String UPDATE_PATH = "/mobile/updates/co.uk.lorsator.app.v1.json";
    private static final String PORT_PROPERTY = "lorsator.test.port";
    private static HttpServer server;

    ContainerContext app;
    ActivityController<ContainerActivity> controller;
    ContainerActivity activity;
    WebView webView;

    @Before
    public void setUpApp() throws Exception {
        startServer();
        ANSWERS.clear();
        AppStart.grantManifestPermissions();
        app = (ContainerContext) RuntimeEnvironment.getApplication();
        // Statics outlive a process start here: each test starts as a fresh process would.
        setField(ContainerActivity.class, null, "firstLoad", true);
        LorsatorAdjustTracking.setAttributions(null);
    }

    @After
    public void tearDownAdjust() {
        Adjust.getDefaultInstance().teardown(true);
    }

    /** Marks the first run as done, as an earlier start would have. */
    void notFirstRun() {
        app.getSharedPreferences("PREFERENCE", 0).edit().putBoolean("firstrun", false).commit();
    }

    ContainerActivity launch() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    ContainerActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        activity = controller.get();
        webView = (WebView) activity.findViewById(R.id.webView);
        idle(0);
        return activity;
    }

    WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, as background work ends in real time. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    static Object getField(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A field of the configuration that ContainerContext gave Adjust. */
    static Object adjustConfig(String name) throws Exception {
        return getField(getField(getField(Adjust.getDefaultInstance(), "activityHandler"), "adjustConfig"), name);
    }

    static void setField(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    private static synchronized void startServer() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = ANSWERS.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!url.getHost().endsWith("lorsator.com")) {
                        throw new IOException("no connection in tests: " + url);
                    }
                    return new URL("http", InetAddress.getLoopbackAddress().getHostAddress(),
                            Integer.getInteger(PORT_PROPERTY), url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // Another sandbox of this run set it; it reads the port from the property.
        }
    }
}
