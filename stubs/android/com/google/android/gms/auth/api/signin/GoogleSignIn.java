// Stand-in for Google Play services' GoogleSignIn: the account comes back in the result Intent's extras.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Bundle extras = data == null ? null : data.getExtras();
        String email = extras == null ? null : extras.getString(GoogleSignInAccount.EXTRA_EMAIL);
        if (email == null || email.isEmpty()) {
            return Task.forFailure(new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        lastAccount = new GoogleSignInAccount(email,
                extras.getString(GoogleSignInAccount.EXTRA_ID),
                extras.getString(GoogleSignInAccount.EXTRA_DISPLAY_NAME),
                extras.getString(GoogleSignInAccount.EXTRA_PHOTO_URL));
        return Task.forResult(lastAccount);
    }
}
