package com.weldalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weldalia.stubserver.ReceiptsServer;
import com.weldalia.utils.DataManager;
import com.weldalia.utils.SPreference;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh stand-in server for each test, points the app at it and resets the app-wide
 * state that outlives one screen.
 */
public abstract class AppTestBase {
    protected static final String DEMO_EMAIL = "demo@example.com";
    protected static final String DEMO_PASSWORD = "demo1234";

    protected ReceiptsServer server;
    protected SPreference prefs;

    @Before
    public void startServer() throws IOException {
        server = ReceiptsServer.start(0);
        System.setProperty("weldalia.baseUrl", server.baseUrl());
        prefs = new SPreference(RuntimeEnvironment.getApplication());
        DataManager.getInstance().setGoldCoin("");
        DataManager.getInstance().setHavImage(false);
        DataManager.getInstance().getmImageCollection().clear();
    }

    @After
    public void stopServer() {
        letSnackbarsTimeOut();
        server.stop();
    }

    /**
     * Runs the main looper's clock on until every Snackbar shown has timed out, as it would on a
     * phone. Material's manager outlives a test, and a Snackbar shown while another is current
     * only waits behind it, held weakly: a garbage collection may then drop it unseen.
     */
    protected static void letSnackbarsTimeOut() {
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    /** Runs the main looper until the condition holds: server answers arrive from other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs the demo user in as the app does after login: token and flag stored. */
    protected String signInDemo() throws IOException {
        String token = api("POST", "auth/login/", null, new FormBody.Builder()
                .add("email", DEMO_EMAIL).add("password", DEMO_PASSWORD).build()).get("key").getAsString();
        prefs.setUserToken(token);
        prefs.setSign_In(true);
        return token;
    }

    /** Asks the server directly, to see what it now holds. */
    protected JsonObject api(String method, String path, String token, RequestBody body) throws IOException {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path).method(method, body);
        if (token != null) {
            request.header("Authorization", "Token " + token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    /** The screen the activity opened last, checked against the expected class. */
    protected static Intent assertOpened(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the activity to open the expected screen. */
    protected static Intent waitOpened(Activity from, Class<? extends Activity> screen) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return assertOpened(from, screen);
    }
}
