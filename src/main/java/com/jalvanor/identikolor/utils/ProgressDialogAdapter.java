package com.jalvanor.identikolor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.jalvanor.identikolor.R;

/**
 * Shows the app's non-cancelable progress dialogs.
 */
public class ProgressDialogAdapter {

    /**
     * A full-screen spinner without text, over the whole window.
     */
    public static ProgressDialog showFullscreenProgress(Context context) {
        ProgressDialog progress = new ProgressDialog(context, R.style.full_screen_dialog);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        progress.setContentView(R.layout.loading_overlay);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return progress;
    }

    /**
     * A dialog with a title, a message and a spinner.
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String message) {
        ProgressDialog progress = new ProgressDialog(context, R.style.CustomAlertDialogTheme);
        progress.setTitle(title);
        progress.setMessage(message);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        return progress;
    }
}
