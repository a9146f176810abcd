/*
 * Gives every test a running AppServer that is reset before the test, plus helpers that talk to
 * the server as the app does and drive the app's main looper. A test usually signs accounts up
 * with signUp or post, then stores one on the device with store. It goes through the splash to
 * MainActivity with home and waits for asynchronous replies with waitUntil, rows or dialog.
 * Finally it checks the screens found with tile, shown, coins, findDialog and texts.
 */
package com.brilerel.spinforcash;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilerel.spinforcash.activity.MainActivity;
import com.brilerel.spinforcash.activity.SplashActivity;
import com.brilerel.spinforcash.other.DataManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** Runs the app under Robolectric against the server stand-in, started once per JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Base URL of the server. post appends paths such as signup straight onto it, so it must end
     * with a slash, and its port is where the server is started.
     */
    protected static final String SERVER = System.getProperty("server.url");
    /**
     * Static because JUnit builds a new harness for each test, so the one server outlives every
     * test.
     */
    protected static AppServer server;
    protected Application app;
    /**
     * Set by splashToHome; tests use it to recreate MainActivity.
     */
    protected ActivityController<MainActivity> controller;

    /** What a test does on the server before the app starts. */
    protected interface Setup {
        void run() throws Exception;
    }

    @Before
    public void startServer() {
        // Only the first test starts the server; every test then resets it, so tests share no
        // accounts.
        if (server == null) {
            server = AppServer.start(URI.create(SERVER).getPort());
        }
        server.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Posts to the server stand-in as the app does: each value hex-encoded. */
    protected static JSONObject post(String path, String... namesAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments come in name, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            StringBuilder hex = new StringBuilder();
            for (byte b : namesAndValues[i + 1].getBytes(StandardCharsets.UTF_8)) {
                // Each byte becomes two lowercase hex digits, so "Bo" is sent as 426f; names are
                // sent as they are.
                hex.append(String.format("%02x", b));
            }
            // The first pair gets no leading '&'.
            body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=').append(URLEncoder.encode(hex.toString(), "UTF-8"));
        }
        // setDoOutput makes this a POST, with the body written below.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A reply with an error status makes getInputStream throw, failing the test; a body that
        // is not a JSON object fails in the parser.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(bytes);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Registers an account on the server, the way the sign-up screen does. */
    protected static JSONObject signUp(String email, String referral) throws Exception {
        // Every account gets the same phone and device ids; googleid is "gid-" plus the email,
        // matching what store writes on the device.
        JSONObject reply = post("signup", "username", "User " + email, "emailid", email, "mobilenumber", "9876543210",
                "imei", "350000000000001", "imei2", "350000000000001", "googleid", "gid-" + email, "refrralcode", referral, "type", "0");
        // The account record is the first entry of the reply's result array.
        return reply.getJSONArray("result").getJSONObject(0);
    }

    /** An account on the server and on this device: the start goes through the splash to home. */
    protected MainActivity home(String email) throws Exception {
        return home(email, () -> { });
    }

    protected MainActivity home(String email, Setup setup) throws Exception {
        // The user row is stored before the splash is built, so the splash finds it and shows
        // FragSplash rather than the login screen.
        store(email, setup);
        return splashToHome(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Signs the account up on the server, runs the setup, and stores the user on this device. */
    protected void store(String email, Setup setup) throws Exception {
        // setup runs after the account exists on the server and before the app reads it, so it can
        // change values such as the wallet.
        JSONObject user = signUp(email, "");
        setup.run();
        new DataManager(app).insertuser(user.getInt("userid"), "gid-" + email, user.getString("username"), email,
                user.getString("mobilenumber"), user.getString("imei"), user.getString("imei2"), user.getString("refalcode"),
                "", 0, "");
    }

    protected MainActivity splashToHome(final SplashActivity splash) {
        // Moves the main looper's clock three seconds ahead, then lets it run until the splash
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> splash.isFinishing());
        // MainActivity is built from the intent the splash started, so it receives the same
        // extras.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        idle();
        return controller.get();
    }

    /** Taps a home tile as the user does. */
    protected static void tile(MainActivity main, int n) {
        tileRow(main, n).performClick();
        idle();
    }

    protected static View tileRow(MainActivity main, int n) {
        RecyclerView tiles = main.findViewById(R.id.home_recycle);
        // RecyclerView only makes holders for laid-out rows, so the list is scrolled to n and
        // frames run until that row's holder exists.
        tiles.scrollToPosition(n);
        waitUntil(() -> {
            frame();
            return tiles.findViewHolderForAdapterPosition(n) != null;
        });
        return tiles.findViewHolderForAdapterPosition(n).itemView;
    }

    /** The rows of a list once it has laid them all out. */
    protected static List<View> rows(RecyclerView list) {
        waitUntil(() -> {
            frame();
            // Waits until every item has a child view, which needs the whole list to fit on
            // screen; a longer list times out here.
            return list.isShown() && list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount();
        });
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    protected static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    /** The balance in the top bar. */
    protected static String coins(MainActivity main) {
        return ((TextView) main.findViewById(R.id.coins)).getText().toString().trim();
    }

    protected static void frame() {
        // Advances the looper's clock by 20 ms and runs whatever falls due, such as animations and
        // delayed posts; idle below runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run, server answers included, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The limit is 15 seconds of real time. Between checks the thread sleeps 20 ms, so network
        // threads can post their replies to the main looper.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interruption is rethrown unchecked, so waitUntil needs no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for a shown dialog whose title or message contains the text, and returns it. */
    protected static Dialog dialog(String text) {
        // A one-element array, so the lambda can hand the dialog out.
        final Dialog[] found = new Dialog[1];
        waitUntil(() -> (found[0] = findDialog(text)) != null);
        return found[0];
    }

    protected static Dialog findDialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs with a title view count. The text may sit in the title or the
            // message, which are joined with '|' so that one string is searched.
            if (d.isShowing() && d.findViewById(R.id.title) != null
                    && (texts(d.findViewById(R.id.title)) + "|" + texts(d.findViewById(R.id.message))).contains(text)) {
                return d;
            }
        }
        return null;
    }

    /** Presses the positive button of the dialog that shows the text. */
    protected static void ok(String text) {
        dialog(text).findViewById(R.id.positiveBtn).performClick();
        // Runs the work the click posted before the test goes on.
        idle();
    }

    /** The texts that a view and its children show. */
    protected static String texts(View v) {
        // Views that are GONE or INVISIBLE add nothing, and neither do their children.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // EditText and Button extend TextView, so their text is included too.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                // Non-empty child texts are joined by newlines; empty ones add no blank line.
                s.append(t.isEmpty() || s.length() == 0 ? "" : "\n").append(t);
            }
        }
        return s.toString();
    }

    protected static String screen(Activity a) {
        assertNotNull(a);
        // Collects all visible text in the activity's window, in view order.
        return texts(a.getWindow().getDecorView());
    }
}
