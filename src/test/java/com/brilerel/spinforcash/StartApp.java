/*
 * Starts the app the way the launcher would, prints the text on the splash screen and saves a
 * screenshot of it. If the start.account property is set, it goes on to sign in with that account.
 * When the sign-up dialog appears it fills in a number, then it opens home and prints and saves
 * that screen too. Native graphics mode and a fixed tall screen size let the screenshots be drawn
 * as real pixels.
 */
package com.brilerel.spinforcash;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.brilerel.spinforcash.activity.MainActivity;
import com.brilerel.spinforcash.activity.SplashActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * README's start command: launches SplashActivity as the launcher would, prints what the screen
 * shows and writes a screenshot; with -Dstart.account it signs in and goes on to the home screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1100dp-xhdpi")
public class StartApp extends AppHarness {

    @Test
    public void start() throws Exception {
        System.out.println("Server stand-in on " + SERVER);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("350000000000001");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle();
        show("start", splash);
        // Without an account only the splash screen is shown.
        String account = System.getProperty("start.account", "");
        if (account.isEmpty()) {
            return;
        }
        splash.findViewById(R.id.login_button).performClick();
        idle();
        Intent signIn = shadowOf(splash).getNextStartedActivityForResult().intent;
        shadowOf(splash).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, account)
                .putExtra(GoogleSignInAccount.EXTRA_ID, "gid-" + account)
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, account.split("@")[0]));
        // A known account finishes the splash; an unknown one shows the sign-up dialog, recognised
        // by its referral field.
        waitUntil(() -> splash.isFinishing()
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.refer) != null);
        if (!splash.isFinishing()) {
            Dialog numberDialog = ShadowDialog.getLatestDialog();
            System.out.println("== sign-up dialog ==\n" + texts(numberDialog.getWindow().getDecorView()));
            ((EditText) numberDialog.findViewById(R.id.number)).setText("9876543210");
            numberDialog.findViewById(R.id.ok).performClick();
            waitUntil(() -> splash.isFinishing());
        }
        // Robolectric records the home intent but does not launch it, so MainActivity is built
        // from that intent here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        show("home", main);
    }

    private void show(String name, Activity activity) throws Exception {
        // Runs 50 frames 20 ms apart, about one second, so layout and animations settle before the
        // capture.
        for (int i = 0; i < 50; i++) {
            frame();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " screen ==\n" + screen(activity));
        // The bitmap matches the decor view's size, so the screen must already be laid out; the
        // PNG goes under target.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/" + name + ".png");
    }
}
