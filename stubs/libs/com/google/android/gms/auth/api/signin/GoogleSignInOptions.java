/* Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInOptions: which parts of the identity are asked for. */
package com.google.android.gms.auth.api.signin;

import androidx.annotation.NonNull;

public final class GoogleSignInOptions {

    /** The account's id and basic profile (names, picture). */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(true, false, null);

    final boolean profile;
    final boolean email;
    final String serverClientId;

    private GoogleSignInOptions(boolean profile, boolean email, String serverClientId) {
        this.profile = profile;
        this.email = email;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean profile;
        private boolean email;
        private String serverClientId;

        public Builder(@NonNull GoogleSignInOptions options) {
            profile = options.profile;
            email = options.email;
            serverClientId = options.serverClientId;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        /** An id token for the given server client id comes back with the account. */
        public Builder requestIdToken(@NonNull String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(profile, email, serverClientId);
        }
    }
}
