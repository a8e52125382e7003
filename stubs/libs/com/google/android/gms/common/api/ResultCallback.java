/* Stand-in for Google Play services' com.google.android.gms.common.api.ResultCallback. */
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

public interface ResultCallback<R> {
    void onResult(@NonNull R result);
}
