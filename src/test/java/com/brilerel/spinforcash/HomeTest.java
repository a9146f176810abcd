/*
 * Covers the home screen and what hangs off it: the profile and balance, the tile list and
 * referral share, the rate-us page, the notification bell and list, and leaving with back.
 * Notifications are put into the local DataManager store before home opens, and the notification
 * list is built as its own activity from the intent the bell started. The test then shuts that
 * list down and resumes home to see how the bell reacts. Robolectric's activity checking is
 * switched on partway through some tests so that intents with no handler fail as on a device.
 */
package com.brilerel.spinforcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import com.brilerel.spinforcash.Fragment.FragHome;
import com.brilerel.spinforcash.Fragment.FragNetwork;
import com.brilerel.spinforcash.activity.MainActivity;
import com.brilerel.spinforcash.activity.NotifyActivity;
import com.brilerel.spinforcash.other.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Home, rate us, notifications, and back and leave. */
public class HomeTest extends AppHarness {

    @Test
    public void homeShowsProfileBalanceTilesAndSharesTheReferralLink() throws Exception {
        MainActivity main = home("gus@example.com");
        String screen = screen(main);
        assertTrue(screen.contains("gus@example.com"));
        assertTrue(screen.contains("9876543210"));
        // Ten tiles: the first shows the coin animation and is Daily Checkin; the last, at index
        // 9, is Help and has none.
        assertEquals(10, ((RecyclerView) main.findViewById(R.id.home_recycle)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tileRow(main, 0).findViewById(R.id.coin_gif).getVisibility());
        assertEquals("Daily Checkin", texts(tileRow(main, 0)));
        assertEquals(View.GONE, tileRow(main, 9).findViewById(R.id.coin_gif).getVisibility());
        assertEquals("Help", texts(tileRow(main, 9)));

        main.findViewById(R.id.referbtn).performClick();
        // The refer button starts a chooser, so the share intent is taken out of its EXTRA_INTENT
        // extra.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared store link must carry the user's own referral code as read from the server.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
                "details?id=com.brilerel.spinforcash&referrer=" + server.ownCode("gus@example.com")));
    }

    @Test
    public void rateUsOpensTheStorePageOrTheWebPage() throws Exception {
        MainActivity main = home("hal@example.com");
        // Position 8 is rate us; with activity checks off, the store URI is simply recorded as
        // started.
        main.setfrag(8);
        assertEquals("market://details?id=com.brilerel.spinforcash", shadowOf(main).getNextStartedActivity().getDataString());

        // With checks on, the store URI has no handler and fails, so the app falls back to the web
        // store page, which a fake browser is registered to handle.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.brilerel.spinforcash"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        main.setfrag(8);
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationsShowTheBellAreMarkedReadDeletedAndOpenLinks() throws Exception {
        DataManager manager = new DataManager(app);
        manager.insertnotify("Offer", "See https://example.com/offer today", 1L);
        manager.insertnotify("Hello", "Welcome", 2L);
        MainActivity main = home("ivy@example.com");
        View bell = main.findViewById(R.id.alarm_icon);
        assertEquals(View.VISIBLE, bell.getVisibility());
        // Pausing and resuming home starts the bell animation while unread notifications exist.
        controller.pause().resume();
        assertNotNull(bell.getAnimation());

        bell.performClick();
        controller.pause();
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<NotifyActivity> list = Robolectric.buildActivity(NotifyActivity.class, open).setup();
        List<View> rows = rows(list.get().findViewById(R.id.notify_recycle));
        // Row 0 holds the second notification inserted, shown as its title and text.
        assertEquals("Hello\nWelcome", texts(rows.get(0)));
        TextView offer = rows.get(1).findViewById(R.id.notify_detail);
        ((Spanned) offer.getText()).getSpans(0, offer.length(), ClickableSpan.class)[0].onClick(offer);
        assertEquals("https://example.com/offer", shadowOf(list.get()).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(true);
        ((Spanned) offer.getText()).getSpans(0, offer.length(), ClickableSpan.class)[0].onClick(offer);
        assertNull(shadowOf(list.get()).getNextStartedActivity());
        list.pause().stop().destroy();
        controller.resume();
        // After the list has been seen, resuming home clears the animation but keeps the bell,
        // since notifications are still stored.
        assertNull(bell.getAnimation());
        assertEquals(View.VISIBLE, bell.getVisibility());

        ActivityController<NotifyActivity> again = Robolectric.buildActivity(NotifyActivity.class, open).setup();
        RecyclerView read = again.get().findViewById(R.id.notify_recycle);
        // Tapping a row's marker removes it; removing the last row finishes the list activity.
        rows(read).get(0).findViewById(R.id.new_notify).performClick();
        assertEquals(1, rows(read).size());
        rows(read).get(0).findViewById(R.id.new_notify).performClick();
        assertTrue(again.get().isFinishing());
        controller.pause().resume();
        // With no notifications left, the bell is hidden on the next resume.
        assertEquals(View.GONE, bell.getVisibility());
    }

    @Test
    public void backLeavesOnlyFromHomeAfterYes() throws Exception {
        MainActivity main = home("jay@example.com");
        // Tile 5 opens the network screen; back from there returns to home without asking.
        tile(main, 5);
        assertTrue(shown(main) instanceof FragNetwork);
        main.onBackPressed();
        idle();
        assertTrue(shown(main) instanceof FragHome);

        main.onBackPressed();
        // On home, back asks first: No keeps the app open and Yes finishes it.
        dialog("Are You Sure ?").findViewById(R.id.negativeBtn).performClick();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ok("You Want to Leave ?");
        assertTrue(main.isFinishing());
    }
}
