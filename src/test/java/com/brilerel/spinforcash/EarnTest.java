/*
 * Drives every way the app pays coins through the real activities, checking the screen, the local
 * DataManager store and the server wallet against each other. Each test opens the home screen for
 * its own account, sometimes after spending spins and ad clicks on the server through spend, then
 * taps a home tile by position (0 check-in, 1 spin, 2 today task, 3 downloads, 4 fun reward) and
 * answers the dialogs that follow. Time passes by idling the main looper for set durations.
 * Leaving the app for an ad or a store is played as pausing and resuming the activity controller.
 */
package com.brilerel.spinforcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilerel.spinforcash.Fragment.FragHome;
import com.brilerel.spinforcash.Fragment.FragSpin;
import com.brilerel.spinforcash.WheelView.model.LuckyItem;
import com.brilerel.spinforcash.activity.MainActivity;
import com.brilerel.spinforcash.other.ColorUtils;
import com.brilerel.spinforcash.other.Constant;
import com.brilerel.spinforcash.other.DataManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AppServer;

/** Earning coins (check-in, spin, today task, downloads, fun reward, ad clicks), and the refusals they rest on. */
public class EarnTest extends AppHarness {

    /**
     * Some tests switch the task to a download or lock downloads through static server fields, so
     * both are put back here; without this, later tests would see the wrong task or a locked
     * downloads tile.
     */
    @After
    public void restoreServer() {
        AppServer.TASK_TYPE = "click";
        AppServer.DOWNLOADS = "1";
    }

    @Test
    public void dailyCheckInPaysOnceADay() throws Exception {
        MainActivity main = home("ann@example.com");
        tile(main, 0);
        // The first tap pays the check-in amount, and the wallet, the balance on screen and the
        // dialog text must all agree on it.
        dialog(AppServer.CHECKIN + " Coins Collected.");
        assertEquals(AppServer.CHECKIN, server.wallet("ann@example.com"));
        assertEquals("" + AppServer.CHECKIN, coins(main));
        ok("Coins Collected.");
        // A second tap the same day must not pay: it shows the already-collected dialog with an Ok
        // button, and the wallet stays at one check-in.
        tile(main, 0);
        assertFalse(Constant.dialog.isShowing());
        assertEquals("Ok", texts(findDialog("Daily Coins Already Collected").findViewById(R.id.positiveBtn)));
        assertEquals(AppServer.CHECKIN, server.wallet("ann@example.com"));
    }

    @Test
    public void spinLandsOnASliceAndPaysIt() throws Exception {
        String e = "ben@example.com";
        // Three spins of one coin each are spent on the server first, so the wallet starts at 3
        // and two spins remain, as the remaining-spins label confirms.
        MainActivity main = home(e, () -> spend(e, 3, 0));
        tile(main, 1);
        Fragment spin = shown(main);
        assertTrue(spin instanceof FragSpin);
        // The sound pool is read out of the activity by reflection so the test can check that the
        // click, spin and win sounds all played.
        SoundPool sounds = ReflectionHelpers.getField(main, "soundPool");
        assertEquals("2", text(spin.getView(), R.id.remainspin));
        int got = spinOnce(spin, "You Got ");
        assertEquals("You Got " + got + " Coins", texts(findDialog("You Got ").findViewById(R.id.message)));
        assertEquals(3 + got, server.wallet(e));
        assertEquals(1, server.spinsLeft(e));
        assertEquals("1", text(spin.getView(), R.id.remainspin));
        assertEquals("" + (3 + got), coins(main));
        for (int sound : new int[] {R.raw.click, R.raw.spin, R.raw.win}) {
            assertTrue(shadowOf(sounds).wasResourcePlayed(sound));
        }
        ok("You Got ");
        // Spending the last spin still pays, but the result dialog switches to the visit-tomorrow
        // message, and confirming it goes back to home.
        int last = spinOnce(spin, "Spin Completed Plz Visit Tomorrow");
        assertEquals(3 + got + last, server.wallet(e));
        assertEquals(0, server.spinsLeft(e));
        assertEquals("0", text(spin.getView(), R.id.remainspin));
        ok("Spin Completed Plz Visit Tomorrow");
        assertTrue(shown(main) instanceof FragHome);
        // With no spins left, the spin tile shows the refusal dialog instead of the wheel.
        tile(main, 1);
        assertNotNull(findDialog("Spin Completed|Plz Visit Tomorrow"));
    }

    @Test
    public void aSpinTurnedBeforeItsReplyStillCounts() throws Exception {
        String e = "lou@example.com";
        MainActivity main = home(e);
        tile(main, 1);
        // The wheel is tapped and turned for five seconds, then the activity is recreated before
        // the reply is handled, to check that the spin survives the restart.
        shown(main).getView().findViewById(R.id.spin).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.recreate();
        // Waits until the local spin count has dropped by one and the dialog is closed, so the
        // reply was applied to the new activity and not lost with the old one.
        waitUntil(() -> new DataManager(app).getrspin() == AppServer.SPINS - 1 && !Constant.dialog.isShowing());
        frame();
        assertEquals(AppServer.SPINS - 1, server.spinsLeft(e));
        // The stored coin total must match the server wallet exactly, which shows the spin was
        // counted once.
        assertEquals(server.wallet(e), (int) new DataManager(app).getcoins());
        assertTrue(shown(controller.get()) instanceof FragHome);
    }

    @Test
    public void clickTaskPaysAfterThirtySecondsAway() throws Exception {
        String e = "cat@example.com";
        // Every spin is spent first, since the today task is refused until all spins are done (see
        // the refusals test).
        MainActivity main = home(e, () -> spend(e, AppServer.SPINS, 0));
        tile(main, 2);
        leaveThroughTheTaskAd(main);
        controller.pause();
        // Thirty seconds away from the app must be enough for the click task to pay while the
        // activity is still paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(() -> new DataManager(app).gettcheck() == 1);
        assertEquals(AppServer.SPINS + AppServer.TASK_COINS, server.wallet(e));
        // The completion dialog must wait for the user to come back: it is absent while paused and
        // shows only after resume.
        assertTrue(findDialog("Task Completed") == null);
        controller.resume();
        dialog("Task Completed Plz Visit Tomorrow");
        assertEquals("" + (AppServer.SPINS + AppServer.TASK_COINS), coins(main));
    }

    @Test
    public void downloadTaskCompletesOnAnInstall() throws Exception {
        AppServer.TASK_TYPE = "download";
        String e = "dan@example.com";
        MainActivity main = home(e, () -> spend(e, AppServer.SPINS, 0));
        tile(main, 2);
        TextView button = shown(main).getView().findViewById(R.id.btnad);
        // With the task type set to download, the task button reads Install Now rather than the
        // click wording.
        assertEquals("Install Now", button.getText().toString());
        leaveThroughTheTaskAd(main);
        controller.pause();
        // Any installed package finishes the download task; the package name is not checked
        // against anything.
        app.sendBroadcast(installed("com.example.anything"));
        waitUntil(() -> new DataManager(app).gettcheck() == 1);
        assertEquals(AppServer.SPINS + AppServer.TASK_COINS, server.wallet(e));
        controller.resume();
        dialog("Task Completed Plz Visit Tomorrow");
    }

    @Test
    public void installingAnOfferedAppPaysAndTicksItsRow() throws Exception {
        String e = "eve@example.com";
        AppServer.App weather = AppServer.APPS.get(1);
        MainActivity main = home(e, () -> spend(e, 0, 0));
        tile(main, 3);
        RecyclerView list = shown(main).getView().findViewById(R.id.app_recyclr);
        // One row per app the server offers, and row 1 is the second offered app.
        assertEquals(AppServer.APPS.size(), list.getChildCount());
        assertEquals(weather.name(), text(list.getChildAt(1), R.id.app_name));
        list.getChildAt(1).findViewById(R.id.download).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Tapping Download opens the store page for that app's package.
        assertEquals("market://details?id=" + weather.pkg(), store.getDataString());
        controller.pause();
        // Installing an unrelated package must do nothing: no dialog and no coins.
        app.sendBroadcast(installed("com.example.other"));
        idle();
        assertFalse(Constant.dialog.isShowing());
        app.sendBroadcast(installed(weather.pkg()));
        // Only the matching package pays, and the balance on screen must reach that app's coin
        // value.
        waitUntil(() -> coins(main).equals("" + weather.coin()));
        assertEquals(weather.coin(), server.wallet(e));
        controller.resume();
        idle();
        // After coming back, the paid row shows its checkmark and hides its download button, while
        // other rows stay unticked.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.checkmark).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.download).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.checkmark).getVisibility());
    }

    @Test
    public void downloadsFollowTheLastTappedRowOnly() throws Exception {
        String e = "joe@example.com";
        AppServer.App weather = AppServer.APPS.get(1), puzzle = AppServer.APPS.get(2);
        MainActivity main = home(e);
        tile(main, 3);
        RecyclerView list = shown(main).getView().findViewById(R.id.app_recyclr);
        // Rows 0 and 2 are tapped in turn; only row 2, the last tapped, is followed, so installing
        // its package pays while row 0's app is never installed.
        list.getChildAt(0).findViewById(R.id.download).performClick();
        list.getChildAt(2).findViewById(R.id.download).performClick();
        controller.pause();
        app.sendBroadcast(installed(puzzle.pkg()));
        waitUntil(() -> coins(main).equals("" + puzzle.coin()));
        controller.resume();
        frame();
        // A later tap on row 1 starts following that row instead, and its install pays on top of
        // the first.
        list.getChildAt(1).findViewById(R.id.download).performClick();
        controller.pause().resume();
        frame();
        app.sendBroadcast(installed(weather.pkg()));
        waitUntil(() -> coins(main).equals("" + (puzzle.coin() + weather.coin())));
        frame();
        assertEquals(puzzle.coin() + weather.coin(), server.wallet(e));
        // Neither install may be turned away as already installed.
        assertTrue(findDialog("App Already Installed") == null);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.checkmark).getVisibility());
    }

    @Test
    public void downloadTaskRetriesAfterAFailAndPaysAcrossATurn() throws Exception {
        AppServer.TASK_TYPE = "download";
        String e = "kay@example.com";
        MainActivity main = home(e, () -> spend(e, AppServer.SPINS, 0));
        tile(main, 2);
        leaveThroughTheTaskAd(main);
        // Coming straight back without installing anything fails the download task with a toast.
        controller.pause().resume();
        assertEquals("Download Task Failed", ShadowToast.getTextOfLatestToast());
        // Back returns to home so the task tile can be tapped again for a second try.
        main.onBackPressed();
        idle();
        tile(main, 2);
        leaveThroughTheTaskAd(main);
        controller.pause();
        app.sendBroadcast(installed("com.example.anything"));
        // The install arrives while paused and the activity is then recreated; the task must still
        // be paid once and end on home.
        controller.recreate();
        waitUntil(() -> new DataManager(app).gettcheck() == 1 && !Constant.dialog.isShowing());
        frame();
        assertEquals(AppServer.SPINS + AppServer.TASK_COINS, server.wallet(e));
        assertTrue(shown(controller.get()) instanceof FragHome);
    }

    @Test
    public void funRewardPaysWhenTheBarIsFull() throws Exception {
        String e = "fay@example.com";
        MainActivity main = home(e);
        tile(main, 4);
        View quiz = shown(main).getView();
        SeekBar bar = quiz.findViewById(R.id.seekbar);
        // The first answer is chosen wrong on purpose; it shows the wrong-answer toast and dialog,
        // yet the bar still moves to 1.
        quiz.findViewById(rightAnswer(quiz) == R.id.correct ? R.id.wrong : R.id.correct).performClick();
        idle();
        assertEquals("Wrong Answer", ShadowToast.getTextOfLatestToast());
        ok("Wrong Answer");
        assertEquals(1, bar.getProgress());
        // The bar then moves one step per right answer until it reaches its maximum; the wallet
        // check at the top of each pass shows nothing is paid before the bar is full.
        for (int progress = 2; progress <= bar.getMax(); progress++) {
            assertEquals(0, server.wallet(e));
            quiz.findViewById(rightAnswer(quiz)).performClick();
            idle();
            assertEquals("Correct Answer", ShadowToast.getTextOfLatestToast());
            assertEquals(progress, bar.getProgress());
            // The last right answer is followed by the completion dialog instead of a
            // correct-answer dialog to confirm, so that dialog is skipped on the final pass.
            if (progress < bar.getMax()) {
                ok("Correct Answer");
            }
        }
        dialog("Fun Reward Game Completed");
        assertEquals(AppServer.FUN_REWARD, server.wallet(e));
        assertEquals("" + AppServer.FUN_REWARD, coins(main));
    }

    @Test
    public void adClicksCountDownUntilTheTaskAdIsBlocked() throws Exception {
        String e = "gus@example.com";
        // One ad click short of the limit is spent first, so a single tap on the ad uses the last
        // click.
        MainActivity main = home(e, () -> spend(e, AppServer.SPINS, AppServer.CLICKS - 1));
        assertTrue(Constant.ads);
        tile(main, 0);
        ok("Coins Collected.");
        // The ad here is the one in the latest dialog, shown after check-in.
        ad("tap to open").performClick();
        // The ads flag goes false once the server reports no clicks left.
        waitUntil(() -> !Constant.ads);
        assertEquals(0, server.clicksLeft(e));
        tile(main, 2);
        shown(main).getView().findViewById(R.id.btnad).performClick();
        idle();
        // With ads off, the task button refuses with the blocked dialog instead of showing an ad.
        assertNotNull(findDialog("Ad is Blocked Try Again Tommoroow"));
    }

    @Test
    public void taskFailsWhenTheAdIsClosedOrTheUserComesBackEarly() throws Exception {
        String e = "ivy@example.com";
        MainActivity main = home(e, () -> spend(e, AppServer.SPINS, 0));
        tile(main, 2);
        View button = shown(main).getView().findViewById(R.id.btnad);
        button.performClick();
        idle();
        // Closing the ad instead of opening it fails the click task.
        ad("Close").performClick();
        idle();
        assertEquals("Click Failed", ShadowToast.getTextOfLatestToast());
        // The toast is cleared so the next Click Failed toast is known to come from the second
        // attempt.
        ShadowToast.reset();
        button.performClick();
        idle();
        ad("tap to open").performClick();
        controller.pause();
        // Coming back after ten seconds is too early and fails as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        controller.resume();
        assertEquals("Click Failed", ShadowToast.getTextOfLatestToast());
        // A further thirty seconds must bring no late payment: no dialog, no task flag, and the
        // wallet still holds only the spins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(Constant.dialog.isShowing());
        assertEquals(0, new DataManager(app).gettcheck());
        assertEquals(AppServer.SPINS, server.wallet(e));
    }

    @Test
    public void refusalsOnTheDeviceAndFromTheServer() throws Exception {
        // Downloads are switched off on the server, so the downloads tile is refused on the
        // device.
        AppServer.DOWNLOADS = "0";
        String e = "hal@example.com";
        MainActivity main = home(e);
        tile(main, 3);
        ok("Downloads is Locked");
        tile(main, 2);
        // The today task is refused while spins remain.
        ok("Plz Complete All Spins");
        // Check-in and every spin are then spent on the server directly, so the app's own state
        // still allows them and only the server can refuse.
        post("checkin", "emailid", e, "googleid", "gid-" + e);
        spend(e, AppServer.SPINS, 0);
        tile(main, 0);
        // Server refusals offer Retry, unlike the Ok of the device-side refusal.
        assertEquals("Retry", texts(dialog("Daily Coins Already Collected").findViewById(R.id.positiveBtn)));
        tile(main, 1);
        spinOnce(shown(main), "No Spins Left");
        assertEquals("Retry", texts(findDialog("No Spins Left").findViewById(R.id.positiveBtn)));
        assertEquals(AppServer.CHECKIN + AppServer.SPINS, server.wallet(e));
        // The wallet holds only what was posted here, and the screen balance stays at 0 because
        // the app was never paid.
        assertEquals("0", coins(main));
    }

    /**
     * Posts spins of one coin each and then ad clicks for the account, using the same gid-prefixed
     * Google id that sign-in uses.
     */
    private static void spend(String email, int spins, int clicks) throws Exception {
        for (int i = 0; i < spins; i++) {
            post("spin", "emailid", email, "coin", "1", "googleid", "gid-" + email);
        }
        for (int i = 0; i < clicks; i++) {
            post("adclick", "emailid", email, "googleid", "gid-" + email);
        }
    }

    /** Taps the wheel, lets it turn, and returns the coins of the slice under the pointer. */
    private static int spinOnce(Fragment spin, String answer) {
        spin.getView().findViewById(R.id.spin).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        dialog(answer);
        // The angle the wheel's first child was turned to is compared against the slice sweep to
        // find the winning slice.
        float rotation = ((ViewGroup) spin.getView().findViewById(R.id.luckyWheel)).getChildAt(0).getRotation();
        List<LuckyItem> items = ReflectionHelpers.getField(spin, "data");
        float sweep = 360f / items.size();
        // The slice index is floor((270 - rotation) / sweep) wrapped into range. With 8 slices the
        // sweep is 45: rotation 100 gives 3.78 - 0.5, rounding to slice 3; rotation 1000 gives
        // -16.22 - 0.5, rounding to -17, which wraps to slice 7.
        return Integer.parseInt(items.get(Math.floorMod(Math.round((270 - rotation) / sweep - 0.5f), items.size())).text);
    }

    /**
     * Returns the id of the button that answers the quiz rightly, by finding the color named in
     * the question and comparing it with the background color shown.
     */
    private static int rightAnswer(View quiz) {
        String question = text(quiz, R.id.question);
        int shown = ((ColorDrawable) quiz.findViewById(R.id.fun_back).getBackground()).getColor();
        for (ColorUtils.ColorName c : new ColorUtils().initColorList()) {
            if (question.equals("Is it " + c.getName() + " Color ?")) {
                return Color.rgb(c.r, c.g, c.b) == shown ? R.id.correct : R.id.wrong;
            }
        }
        // Fails the test with the question text when no known color name matches it.
        throw new AssertionError(question);
    }

    /**
     * Taps the task button, lets the ad dialog appear, and opens the ad; callers then pause the
     * controller to play leaving the app.
     */
    private static void leaveThroughTheTaskAd(MainActivity main) {
        shown(main).getView().findViewById(R.id.btnad).performClick();
        idle();
        ad("tap to open").performClick();
    }

    private static View ad(String label) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the latest dialog's view tree for the label and requires exactly one match, so
        // a missing or doubled button fails here.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static Intent installed(String pkg) {
        // Builds the package-added broadcast the app listens for, with the package in a package:
        // URI.
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
    }

    /**
     * Reads a text view's text by id.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
