// Stand-in for Google Play services' GoogleSignInAccount, read from a sign-in result Intent.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_PHOTO_URL = "photoUrl";

    private final String email;
    private final String id;
    private final String displayName;
    private final String photoUrl;

    GoogleSignInAccount(String email, String id, String displayName, String photoUrl) {
        this.email = email;
        this.id = id;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null || photoUrl.isEmpty() ? null : Uri.parse(photoUrl);
    }
}
