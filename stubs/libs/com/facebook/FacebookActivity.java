/*
 * Stand-in for the Facebook SDK's login activity. It logs in as the identity given by Java system
 * properties and returns it as the activity result:
 *   stub.facebook.email        the user's e-mail; unset or empty: the user cancels (RESULT_CANCELED)
 *   stub.facebook.firstName    stub.facebook.lastName    the names
 *   stub.facebook.pictureUrl   the profile picture URL (unset: none)
 *   stub.facebook.id           the user id (unset: derived from the e-mail)
 *   stub.facebook.token        the access token (unset: a new random token for each login)
 * The permissions asked for are granted.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class FacebookActivity extends Activity {

    public static final int REQUEST_CODE = 0xface;
    public static final String EXTRA_PERMISSIONS = "login.permissions";
    static final String EXTRA_TOKEN = "login.token";
    static final String EXTRA_ID = "login.id";
    static final String EXTRA_EMAIL = "login.email";
    static final String EXTRA_FIRST_NAME = "login.firstName";
    static final String EXTRA_LAST_NAME = "login.lastName";
    static final String EXTRA_PICTURE_URL = "login.pictureUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = System.getProperty("stub.facebook.email", "");
        if (email.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent()
                .putExtra(EXTRA_PERMISSIONS, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS))
                .putExtra(EXTRA_TOKEN, System.getProperty("stub.facebook.token", UUID.randomUUID().toString()))
                .putExtra(EXTRA_ID, System.getProperty("stub.facebook.id",
                        UUID.nameUUIDFromBytes(email.getBytes()).toString()))
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_FIRST_NAME, System.getProperty("stub.facebook.firstName"))
                .putExtra(EXTRA_LAST_NAME, System.getProperty("stub.facebook.lastName"))
                .putExtra(EXTRA_PICTURE_URL, System.getProperty("stub.facebook.pictureUrl"));
        setResult(RESULT_OK, result);
        finish();
    }

    /** The access token a login result carries; null when it carries none. */
    public static AccessToken readToken(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
            return null;
        }
        String[] permissions = data.getStringArrayExtra(EXTRA_PERMISSIONS);
        java.util.Set<String> granted = new java.util.HashSet<>();
        if (permissions != null) {
            java.util.Collections.addAll(granted, permissions);
        }
        AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                new java.util.Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000), granted,
                data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_FIRST_NAME), data.getStringExtra(EXTRA_LAST_NAME),
                data.getStringExtra(EXTRA_PICTURE_URL));
        AccessToken.setCurrentAccessToken(token);
        return token;
    }
}
