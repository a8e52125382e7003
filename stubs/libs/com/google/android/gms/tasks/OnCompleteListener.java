/* Stand-in for Google Play services' tasks API (com.google.android.gms.tasks.OnCompleteListener). */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
