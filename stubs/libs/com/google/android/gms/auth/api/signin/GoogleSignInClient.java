/* Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInClient. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** Starts SignInActivity, which answers with the identity the options ask for. */
    @NonNull
    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class)
                .putExtra(SignInActivity.EXTRA_PROFILE, options.profile)
                .putExtra(SignInActivity.EXTRA_EMAIL, options.email)
                .putExtra(SignInActivity.EXTRA_ID_TOKEN, options.serverClientId != null);
    }

    /** Forgets the signed-in account. */
    public Task<Void> signOut() {
        // This stub clears the account at once; the library's task completes later, through Google
        // Play services.
        GoogleSignIn.signedInAccount = null;
        return Task.forResult(null);
    }
}
