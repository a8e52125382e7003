/*
 * Stand-in for the Facebook SDK's com.facebook.AccessToken: the token of the signed-in user, with
 * the profile and permissions the login granted. The current token is kept until LoginManager logs out.
 */
package com.facebook;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final Date expires;
    private final Set<String> permissions;
    final String userId;
    final String email;
    final String firstName;
    final String lastName;
    final String pictureUrl;

    AccessToken(String token, Date expires, Set<String> permissions, String userId, String email,
                String firstName, String lastName, String pictureUrl) {
        this.token = token;
        this.expires = expires;
        this.permissions = Collections.unmodifiableSet(permissions);
        this.userId = userId;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.pictureUrl = pictureUrl;
    }

    @Nullable
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(@Nullable AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
