/*
 * Wraps either a Material Snackbar or a platform Toast behind one builder-style object; the
 * factory builds a snackbar when given a View and a toast when given a Context. The
 * string-resource overloads resolve the text before building. The styling setters act only on the
 * snackbar form and return this for chaining, while on a toast form they return null. show
 * displays whichever of the two was built.
 */
package com.jalvanor.identikolor.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.jalvanor.identikolor.R;
import com.google.android.material.snackbar.Snackbar;

public class HUDManager {
    private Toast toast;
    private Snackbar snackbar;

    /**
     * These are the Snackbar duration codes, passed straight through as the duration argument.
     */
    public static final int LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE;
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;
    public static final int LENGTH_SHORT = Snackbar.LENGTH_SHORT;

    public static HUDManager makeSnackbar(@NonNull View view ,@StringRes int text, int duration) {
        return makeSnackbar(view, view.getResources().getString(text), duration);
    }

    public static HUDManager makeSnackbar(@NonNull View view, @NonNull CharSequence text, int duration) {
        return new HUDManager(view, text, duration);
    }

    public static HUDManager makeToast(@NonNull Context context, @StringRes int text, int duration) {
        return makeToast(context, context.getResources().getString(text), duration);
    }

    public static HUDManager makeToast(@NonNull Context context, @NonNull CharSequence text, int duration) {
        return new HUDManager(context, text, duration);
    }

    public HUDManager(@NonNull View view, @NonNull CharSequence text, int duration) {
        this.snackbar = Snackbar.make(view, text, duration);
    }

    public HUDManager(@NonNull Context context, @NonNull CharSequence text, int duration) {
        this.toast = Toast.makeText(context, text , duration);
    }

    public HUDManager setBackgroundColor(@ColorInt int color) {
        if(snackbar != null) {
            snackbar.getView().setBackgroundColor(color);
            return this;
        }
        return null;
    }

    public HUDManager setTextColor(@ColorInt int color) {
        if(snackbar != null) {
            // Looks up the message view by the Material library's snackbar_text id. If that view
            // is absent, the color is skipped but the call still returns this.
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            if(tv != null) {
                tv.setTextColor(color);
            }
            return this;
        }
        return null;
    }

    public HUDManager setActionColor(@ColorInt int color) {
        if(snackbar != null) {
            snackbar.setActionTextColor(color);
            return this;
        }
        return null;
    }

    public HUDManager setAction(CharSequence text, View.OnClickListener listener) {
        if(snackbar != null) {
            snackbar.setAction(text, listener);
            return this;
        }
        return null;
    }


    /**
     * Each constructor sets exactly one of the two fields, so only one of these branches runs.
     */
    public void show() {
        if(snackbar != null) {
            snackbar.show();
        }
        if(toast != null) {
            toast.show();
        }
    }
}
