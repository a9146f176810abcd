/*
 * Checks the splash flow from the login button to home: a known account is signed in, an unknown
 * one is signed up through a number and referral dialog, and errors or denied permissions end in
 * dialogs. Sign-in never reaches Google: the intent the login button starts for a result is
 * answered directly with an intent carrying the account extras. Before each sign-in the
 * permissions the app asks for are granted and a device id is set, so the splash goes straight to
 * login. The permissions test undoes this by resetting Dexter and granting nothing.
 */
package com.brilerel.spinforcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.brilerel.spinforcash.activity.MainActivity;
import com.brilerel.spinforcash.activity.SplashActivity;
import com.brilerel.spinforcash.dialog.LoadingDialog;
import com.brilerel.spinforcash.other.DataManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sign in, sign up and permissions. */
public class SignInTest extends AppHarness {
    /**
     * The permissions granted up front so the permission request is skipped.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private SplashActivity loginScreen() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // A device id is set so the phone state read on the login screen has a value.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("350000000000009");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        return splash;
    }

    /** Taps the login button and hands back what the sign-in host returns. */
    private void signIn(SplashActivity splash, Intent result) {
        splash.findViewById(R.id.login_button).performClick();
        idle();
        // The sign-in intent is taken from the activity's started-for-result queue and answered
        // with an OK result.
        Intent signIn = shadowOf(splash).getNextStartedActivityForResult().intent;
        shadowOf(splash).receiveResult(signIn, Activity.RESULT_OK, result);
    }

    private static Intent account(String email) {
        return new Intent().putExtra(GoogleSignInAccount.EXTRA_EMAIL, email)
                .putExtra(GoogleSignInAccount.EXTRA_ID, "gid-" + email)
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Dan");
    }

    private Dialog numberDialog() {
        // The sign-up dialog is recognised by its referral field, which tells it apart from
        // loading and message dialogs.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.refer) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void signInFindsTheAccountAndGoesHome() throws Exception {
        signUp("dan@example.com", "");
        // The wallet is set after sign-up so the home screen must show the server's balance rather
        // than a local one.
        server.setWallet("dan@example.com", 70);
        SplashActivity splash = loginScreen();
        signIn(splash, account("dan@example.com"));
        MainActivity main = splashToHome(splash);
        DataManager manager = new DataManager(app);
        assertEquals("dan@example.com", manager.getemailid());
        assertEquals(server.ownCode("dan@example.com"), manager.getrefalcode());
        // Sign-in stores the server's spin allowance of 5.
        assertEquals(5, manager.getrspin());
        assertTrue(screen(main).contains("70"));
    }

    @Test
    public void unknownAccountSignsUpWithANumberAndReferralCode() throws Exception {
        signUp("amy@example.com", "");
        String code = server.ownCode("amy@example.com");
        SplashActivity splash = loginScreen();
        signIn(splash, account("eve@example.com"));
        Dialog dialog = numberDialog();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // No loading dialog may be left showing behind the sign-up dialog.
            assertFalse(shown instanceof LoadingDialog && shown.isShowing());
        }
        EditText number = dialog.findViewById(R.id.number);
        // A nine-digit number is refused with an error on the field and the dialog stays open.
        number.setText("987654321");
        dialog.findViewById(R.id.ok).performClick();
        assertNotNull(number.getError());
        assertTrue(dialog.isShowing());

        number.setText("9876543210");
        ((EditText) dialog.findViewById(R.id.refer)).setText(code);
        dialog.findViewById(R.id.ok).performClick();
        splashToHome(splash);
        assertEquals(code, server.usedCode("eve@example.com"));
        assertEquals("9876543210", new DataManager(app).getmobilenumber());
    }

    @Test
    public void signUpErrorsAndAFailedSignInOfferRetry() throws Exception {
        SplashActivity splash = loginScreen();
        // An empty result, with no account extras, is read as a cancelled sign-in.
        signIn(splash, new Intent());
        ok("Sign in cancelled");
        // Confirming the cancel dialog starts sign-in again.
        assertNotNull(shadowOf(splash).getNextStartedActivityForResult());

        signIn(splash, account("fay@example.com"));
        Dialog dialog = numberDialog();
        ((EditText) dialog.findViewById(R.id.number)).setText("9876543210");
        ((EditText) dialog.findViewById(R.id.refer)).setText("NOSUCH");
        // An unknown referral code is refused by the server; the splash stays open and no email is
        // stored.
        dialog.findViewById(R.id.ok).performClick();
        dialog("Invalid Referral Code");
        assertFalse(splash.isFinishing());
        assertTrue(new DataManager(app).getemailid().isEmpty());
    }

    @Test
    public void permanentlyDeniedPermissionsOpenTheSettingsDialog() throws Exception {
        // Dexter keeps one request per process; earlier tests never answered theirs
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        splash.findViewById(R.id.login_button).performClick();
        idle();
        Intent ask = null;
        // Drains every started intent: none may be the Google sign-in action, and the last one
        // aimed at DexterActivity is kept.
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNotEquals("com.google.android.gms.auth.SIGN_IN", i.getAction());
            ask = i.getComponent() != null && i.getComponent().getClassName().equals(DexterActivity.class.getName()) ? i : ask;
        }

        ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup();
        idle();
        // All three permissions are denied in the answer to the request Dexter made.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        dexter.get().onRequestPermissionsResult(42, shadowOf(dexter.get()).getLastRequestedPermission().requestedPermissions, denied);
        ok("This app needs permission");
        // Confirming the permission dialog opens the app's system settings page for a result.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivityForResult().intent.getAction());
    }
}
