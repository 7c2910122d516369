package com.evtalor.genkisushi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ImageView;

import java.net.URI;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import orderserver.OrderServer;

/** Runs the app under Robolectric against the ordering server stub, with its data file fresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected OrderServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = OrderServer.start(URI.create(app.getString(R.string.baseURL)).getPort());
        server.load();
    }

    /** Lets the app's worker threads finish and runs what they posted to the main thread. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while ((workersAlive() || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app's worker threads without running what they posted to the main thread. */
    public static void waitForWorkers() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (workersAlive() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    private static boolean workersAlive() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getName().matches("Thread-\\d+")) {
                return true;
            }
        }
        return false;
    }

    protected String session() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("sess", "insert");
    }

    protected void storeSession(String session) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sess", session).commit();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** A link click on the page: what the screen's own WebViewClient does with the URL. */
    protected static boolean click(WebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    protected static String url(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    protected static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    protected String page(String path) {
        return app.getString(R.string.baseURL) + app.getString(R.string.thisAcct) + path
                + "?v=" + app.getString(R.string.v) + "&session=" + session() + "&device=android";
    }
}
