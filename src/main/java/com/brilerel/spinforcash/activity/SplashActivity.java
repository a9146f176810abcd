/*
 * Chooses the first screen: if the local DataManager holds a stored user, FragSplash is shown in
 * splash_frame, otherwise FragLogin. gotomain then moves on to MainActivity.
 */
package com.brilerel.spinforcash.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.brilerel.spinforcash.Fragment.FragLogin;
import com.brilerel.spinforcash.Fragment.FragSplash;
import com.brilerel.spinforcash.R;
import com.brilerel.spinforcash.other.Constant;
import com.brilerel.spinforcash.other.DataManager;

public class SplashActivity extends AppCompatActivity {
    /**
     * Set only when the login screen is chosen; it stays null when a stored user leads to
     * FragSplash.
     */
    public FragLogin login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Constant.SetUrls();
        Fragment f;
        if (new DataManager(this).getuser().moveToFirst()) {
            f = new FragSplash();
        } else {
            login = new FragLogin();
            f = login;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.splash_frame, f).commit();
    }

    public void gotomain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing the splash keeps Back on MainActivity from returning here.
        finish();
    }
}
