/*
 * Checks where the splash screen leads: to login for a new install, and through a delay to home
 * for a user already stored. It also covers a splash recreated during that delay, which must still
 * go home just once. Another test raises the server's version code so an update dialog comes
 * first; the version is set back in a finally block so later tests are not affected.
 */
package com.brilerel.spinforcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilerel.spinforcash.Fragment.FragLogin;
import com.brilerel.spinforcash.Fragment.FragSplash;
import com.brilerel.spinforcash.activity.MainActivity;
import com.brilerel.spinforcash.activity.SplashActivity;
import com.brilerel.spinforcash.other.DataManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.AppServer;

/** The start. */
public class StartTest extends AppHarness {

    @Test
    public void newInstallShowsLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // With no stored user, the splash frame holds the login fragment.
        assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.splash_frame) instanceof FragLogin);
        assertTrue(splash.login.isAdded());
    }

    @Test
    public void storedUserGoesThroughSplashToHome() throws Exception {
        MainActivity main = home("ann@example.com");
        assertEquals(MainActivity.class.getName(), main.getComponentName().getClassName());
        DataManager manager = new DataManager(app);
        // The stored values come from the server's settings: 5 spins, a check-in of 10 and the
        // interstitial ad unit.
        assertEquals(5, manager.getrspin());
        assertEquals(10, manager.getcheckin());
        assertEquals("interstitial-unit", main.adid);
        assertTrue(screen(main).contains("Daily Checkin"));
    }

    @Test
    public void aSplashTurnedBeforeItsDelayGoesHomeOnce() throws Exception {
        store("cal@example.com", () -> { });
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is recreated one second into its delay, then the remaining time is idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> splash.get().isFinishing());
        // The short wait and extra frame give a second, duplicate start of home time to show up
        // before the queue is checked.
        Thread.sleep(500);
        frame();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Exactly one MainActivity start is recorded across both splash instances.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionOnTheServerAsksToUpdateFirst() throws Exception {
        AppServer.VERSION_CODE = 2;
        try {
            store("bea@example.com", () -> { });
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.splash_frame) instanceof FragSplash);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Dismissing the update dialog with its negative button skips the update and continues
            // to home.
            dialog("New Update Available").findViewById(R.id.negativeBtn).performClick();
            assertTrue(splash.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AppServer.VERSION_CODE = 1;
        }
    }
}
