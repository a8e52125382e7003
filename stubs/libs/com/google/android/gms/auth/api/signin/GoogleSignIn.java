/*
 * Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignIn. The account
 * comes back from SignInActivity in the activity result (see SignInActivity for the setting that
 * gives the identity); it is remembered until the client signs out.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    /** Status code of a sign-in the user did not complete. */
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(@NonNull Context context, @NonNull GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        if (data == null || !data.hasExtra(SignInActivity.EXTRA_ACCOUNT_EMAIL)) {
            return Task.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled", null)));
        }
        signedInAccount = new GoogleSignInAccount(
                data.getStringExtra(SignInActivity.EXTRA_ACCOUNT_EMAIL),
                data.getStringExtra(SignInActivity.EXTRA_ACCOUNT_GIVEN_NAME),
                data.getStringExtra(SignInActivity.EXTRA_ACCOUNT_FAMILY_NAME),
                data.getStringExtra(SignInActivity.EXTRA_ACCOUNT_ID_TOKEN),
                data.getStringExtra(SignInActivity.EXTRA_ACCOUNT_PHOTO_URL));
        return Task.forResult(signedInAccount);
    }
}
