/*
 * Stand-in for Google Sign-In's account chooser activity. It signs in as the identity given by
 * Java system properties and returns it as the activity result:
 *   stub.google.email       the account's e-mail; unset or empty: the user cancels (RESULT_CANCELED)
 *   stub.google.givenName   stub.google.familyName   the names
 *   stub.google.photoUrl    the picture URL (unset: no picture)
 *   stub.google.idToken     the id token (unset: a new random token for each sign-in)
 * Only the parts the GoogleSignInOptions ask for come back (e-mail; names and picture; id token).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class SignInActivity extends Activity {

    static final String EXTRA_PROFILE = "signin.profile";
    static final String EXTRA_EMAIL = "signin.email";
    static final String EXTRA_ID_TOKEN = "signin.idToken";
    static final String EXTRA_ACCOUNT_EMAIL = "account.email";
    static final String EXTRA_ACCOUNT_GIVEN_NAME = "account.givenName";
    static final String EXTRA_ACCOUNT_FAMILY_NAME = "account.familyName";
    static final String EXTRA_ACCOUNT_ID_TOKEN = "account.idToken";
    static final String EXTRA_ACCOUNT_PHOTO_URL = "account.photoUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String email = System.getProperty("stub.google.email", "");
        if (email.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        // The account is known by its e-mail; it is returned as null when not asked for.
        result.putExtra(EXTRA_ACCOUNT_EMAIL, request.getBooleanExtra(EXTRA_EMAIL, false) ? email : null);
        if (request.getBooleanExtra(EXTRA_PROFILE, false)) {
            result.putExtra(EXTRA_ACCOUNT_GIVEN_NAME, System.getProperty("stub.google.givenName"));
            result.putExtra(EXTRA_ACCOUNT_FAMILY_NAME, System.getProperty("stub.google.familyName"));
            result.putExtra(EXTRA_ACCOUNT_PHOTO_URL, System.getProperty("stub.google.photoUrl"));
        }
        if (request.getBooleanExtra(EXTRA_ID_TOKEN, false)) {
            result.putExtra(EXTRA_ACCOUNT_ID_TOKEN,
                    System.getProperty("stub.google.idToken", UUID.randomUUID().toString()));
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
