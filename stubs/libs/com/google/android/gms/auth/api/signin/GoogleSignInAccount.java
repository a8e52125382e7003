/* Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInAccount: the signed-in identity. */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * This stub has no id, display name or granted scopes, unlike the library's account.
 */
public final class GoogleSignInAccount {

    private final String email;
    private final String givenName;
    private final String familyName;
    private final String idToken;
    private final String photoUrl;

    GoogleSignInAccount(String email, String givenName, String familyName, String idToken, String photoUrl) {
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.idToken = idToken;
        this.photoUrl = photoUrl;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getGivenName() {
        return givenName;
    }

    @Nullable
    public String getFamilyName() {
        return familyName;
    }

    @Nullable
    public String getIdToken() {
        return idToken;
    }

    @Nullable
    public Uri getPhotoUrl() {
        return photoUrl == null || photoUrl.isEmpty() ? null : Uri.parse(photoUrl);
    }
}
