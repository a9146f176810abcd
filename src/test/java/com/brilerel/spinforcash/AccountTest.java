/*
 * End-to-end checks of the account screens reached from home tiles 5, 6, 7 and 9. Each test signs
 * users up on AppServer, starts the app through the splash with Ann stored on the device, and taps
 * through the screens. It then compares what the app shows with the server's records. Replies
 * arrive asynchronously, so every check on a loaded list or dialog goes through waitUntil, rows or
 * dialog from AppHarness.
 */
package com.brilerel.spinforcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilerel.spinforcash.Fragment.FragHome;
import com.brilerel.spinforcash.activity.MainActivity;
import com.brilerel.spinforcash.dialog.RedeemDialog;
import com.brilerel.spinforcash.other.Constant;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** My network, cash out, verify me and help. */
public class AccountTest extends AppHarness {
    /**
     * The device user in every test, signed up by home with no referral code.
     */
    private static final String ANN = "ann@example.com";

    @Test
    public void myNetworkListsUsersWhoSignedUpWithOwnCode() throws Exception {
        MainActivity main = home(ANN);
        tile(main, 5);
        View list0 = main.findViewById(R.id.network_recycle);
        // The list is hidden only once the empty reply arrives, so the check waits for GONE.
        waitUntil(() -> list0.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.norecords).getVisibility());
        // Going back to home lets tile 5 be tapped again and fetch a fresh list.
        main.onBackPressed();
        idle();

        String own = server.ownCode(ANN);
        signUp("bob@example.com", own);
        signUp("cid@example.com", own);
        // Dan joined with Bob's code, not Ann's, so Ann's list must hold only Bob and Cid, in
        // sign-up order.
        signUp("dan@example.com", server.ownCode("bob@example.com"));
        tile(main, 5);
        RecyclerView list = main.findViewById(R.id.network_recycle);
        assertEquals(List.of("bob@example.com", "cid@example.com"), column(rows(list), R.id.network_name));
        assertEquals(View.GONE, main.findViewById(R.id.norecords).getVisibility());
    }

    @Test
    public void cashOutRedeemsAPlanAndTogglesHistory() throws Exception {
        // The wallet is set before the app starts, so the top bar begins at 1200.
        MainActivity main = home(ANN, () -> server.setWallet(ANN, 1200));
        tile(main, 6);
        TextView toggle = main.findViewById(R.id.history);
        RecyclerView list = main.findViewById(R.id.plan_recycle);
        List<View> plans = rows(list);
        // Plans appear in cost order; each row's btn_get asks to redeem that plan.
        assertEquals(List.of("500", "1000", "2000"), column(plans, R.id.txt_point));
        toggle.performClick();
        ok("No History Found");
        // The label names the view the next tap opens; with no history, it stays "History".
        assertEquals("History", toggle.getText().toString());

        // 2000 is more than the 1200 held, so this plan is refused.
        plans.get(2).findViewById(R.id.btn_get).performClick();
        ok("Insufficient Coins");
        plans.get(0).findViewById(R.id.btn_get).performClick();
        RedeemDialog redeem = redeemDialog();
        EditText number = redeem.findViewById(R.id.number);
        number.setText("987654321");
        redeem.findViewById(R.id.ok).performClick();
        // Nine digits are rejected on the field itself, and the test requires Constant.dialog to
        // stay closed.
        assertEquals("Plz Enter Correct Paytm Number", String.valueOf(number.getError()));
        assertFalse(Constant.dialog.isShowing());
        number.setText("9876543210");
        redeem.findViewById(R.id.ok).performClick();
        waitUntil(() -> "Withdrawl Successfull".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(redeem.isShowing());
        // 1200 - 500 = 700; the balance is checked both in the top bar and on the server, and one
        // withdrawal must be recorded.
        assertEquals("700", coins(main));
        assertEquals(700, server.wallet(ANN));
        assertEquals(1, server.withdrawals(ANN));

        toggle.performClick();
        waitUntil(() -> "Plans".contentEquals(toggle.getText()));
        // History lists the redeemed number; tapping again returns to the same three plans.
        assertEquals(List.of("9876543210"), column(rows(list), R.id.phone));
        toggle.performClick();
        waitUntil(() -> "History".contentEquals(toggle.getText()));
        assertEquals(List.of("500", "1000", "2000"), column(rows(list), R.id.txt_point));
    }

    @Test
    public void cashOutOpensAtExactCostAndShowsServerRefusal() throws Exception {
        // Exactly 500 coins is enough for the 500 plan to open its dialog.
        MainActivity main = home(ANN, () -> server.setWallet(ANN, 500));
        // setfrag(6) opens cash out directly, without tapping the tile.
        main.setfrag(6);
        idle();
        rows(main.findViewById(R.id.plan_recycle)).get(0).findViewById(R.id.btn_get).performClick();
        RedeemDialog redeem = redeemDialog();
        // The server balance drops behind the app's back, so only the server can refuse the
        // request.
        server.setWallet(ANN, 499);
        ((EditText) redeem.findViewById(R.id.number)).setText("9876543210");
        redeem.findViewById(R.id.ok).performClick();
        dialog("Insufficient Coins");
        // After the refusal, the redeem dialog stays open, the top bar still shows 500, and
        // nothing changes on the server.
        assertTrue(redeem.isShowing());
        assertEquals("500", coins(main));
        assertEquals(0, server.withdrawals(ANN));
        assertEquals(499, server.wallet(ANN));
    }

    @Test
    public void verifyMeTakesAnotherUsersCodeOnce() throws Exception {
        // Bob's own code, taken from the sign-up reply, is the valid code Ann enters later.
        String friend = signUp("bob@example.com", "").getString("refalcode");
        MainActivity main = home(ANN);
        tile(main, 7);
        main.findViewById(R.id.verify_btn).performClick();
        // An empty code is refused with a toast, and the test requires that no Constant.dialog
        // shows.
        assertEquals("Plz Enter Code", ShadowToast.getTextOfLatestToast());
        assertFalse(Constant.dialog.isShowing());

        verify(main, server.ownCode(ANN));
        ok("You cant Enter Your Own Referral Code");
        // Entering one's own code ends on the home screen, so the screen is reopened next.
        assertTrue(shown(main) instanceof FragHome);

        main.setfrag(7);
        idle();
        verify(main, "NOPE-1");
        ok("Invalid Referral Code");
        // An invalid code leaves Ann with no used code on the server.
        assertEquals("", server.usedCode(ANN));

        verify(main, friend);
        dialog("You have Successfully Verified");
        assertEquals(friend, server.usedCode(ANN));
        // Ann's wallet then equals the verify bonus, both on the server and in the top bar.
        assertEquals(AppServer.VERIFY_BONUS, server.wallet(ANN));
        assertEquals(String.valueOf(AppServer.VERIFY_BONUS), coins(main));
        ok("You have Successfully Verified");
        assertTrue(shown(main) instanceof FragHome);

        tile(main, 7);
        dialog("You are already Verified");
    }

    @Test
    public void helpSubmitsAQueryAndListsHistory() throws Exception {
        MainActivity main = home(ANN);
        tile(main, 9);
        TextView historyTab = main.findViewById(R.id.query_history);
        View panel = main.findViewById(R.id.help_ll);
        // With no queries, the history tab shows a dialog, and the submit panel stays visible.
        historyTab.performClick();
        ok("No History Found");
        assertEquals(View.VISIBLE, panel.getVisibility());

        EditText field = main.findViewById(R.id.edit_help);
        main.findViewById(R.id.submit).performClick();
        // An empty query is rejected on the field, and the test requires Constant.dialog to stay
        // closed.
        assertEquals("Plz Enter Your Query !", String.valueOf(field.getError()));
        assertFalse(Constant.dialog.isShowing());
        field.setText("Where are my coins?");
        main.findViewById(R.id.submit).performClick();
        dialog("Query Successfully Submitted");
        assertEquals(List.of("Where are my coins?"), server.queries(ANN));
        ok("Query Successfully Submitted");
        // Confirming the success dialog clears the field.
        assertEquals("", field.getText().toString());

        historyTab.performClick();
        assertEquals(List.of("Where are my coins?"), column(rows(main.findViewById(R.id.query_recycle)), R.id.qquery));
        // Showing the history hides the submit panel.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aScreenTurnedWhileItsRequestIsOutDropsTheReply() throws Exception {
        String friend = signUp("bob@example.com", "").getString("refalcode");
        MainActivity main = home(ANN);
        tile(main, 6);
        // Waits for the plans, so the history tap is the request in flight when the screen turns.
        rows(main.findViewById(R.id.plan_recycle));
        main.findViewById(R.id.history).performClick();
        main = turn();
        tile(main, 9);
        ((EditText) main.findViewById(R.id.edit_help)).setText("Where are my coins?");
        main.findViewById(R.id.submit).performClick();
        main = turn();
        tile(main, 7);
        verify(main, friend);
        main = turn();
        // The verify reply must have reached the server and Constant.dialog must have closed
        // before the screen is checked; frame then runs anything due in the next 20 ms.
        waitUntil(() -> friend.equals(server.usedCode(ANN)) && !Constant.dialog.isShowing());
        frame();
        assertTrue(shown(main) instanceof FragHome);
        assertEquals(List.of("Where are my coins?"), server.queries(ANN));
        // Dialogs with a title view are the kind findDialog matches; none of them may be showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.title) != null));
    }

    /** Turns the screen: the activity is built again and the old one's screens are gone. */
    private MainActivity turn() {
        controller.recreate();
        idle();
        // Returns the new activity; views found on the old one are stale, so callers replace main.
        return controller.get();
    }

    private static void verify(MainActivity main, String code) {
        ((EditText) main.findViewById(R.id.verify_code)).setText(code);
        main.findViewById(R.id.verify_btn).performClick();
    }

    private static List<String> column(List<View> rows, int id) {
        // Takes the trimmed text of one view per row, in row order.
        return rows.stream().map(r -> ((TextView) r.findViewById(id)).getText().toString().trim()).toList();
    }

    private static RedeemDialog redeemDialog() {
        // Searches every dialog shown so far for a RedeemDialog that is still open; the test fails
        // when there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof RedeemDialog && d.isShowing()) {
                return (RedeemDialog) d;
            }
        }
        throw new AssertionError("no RedeemDialog shown");
    }
}
