/* Stand-in for Google Play services' com.google.android.gms.common.api.Status: a status code, a message and an optional resolution. */
package com.google.android.gms.common.api;

import android.app.PendingIntent;

import androidx.annotation.Nullable;

public final class Status {

    private final int statusCode;
    private final String statusMessage;
    private final PendingIntent resolution;

    public Status(int statusCode, @Nullable String statusMessage, @Nullable PendingIntent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Nullable
    public String getStatusMessage() {
        return statusMessage;
    }

    @Nullable
    public PendingIntent getResolution() {
        return resolution;
    }
}
