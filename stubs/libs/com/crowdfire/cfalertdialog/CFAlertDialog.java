/*
 * Stand-in for the CFAlertDialog library (com.crowdfire.cfalertdialog.CFAlertDialog), which is not
 * served here. Only the members the app calls: a bottom-sheet dialog with a title, a message and
 * full-width coloured buttons, each calling its listener with the dialog. Views are built in code.
 */
package com.crowdfire.cfalertdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CFAlertDialog extends android.app.Dialog {

    public enum CFAlertStyle { BOTTOM_SHEET }

    public enum CFAlertActionStyle { POSITIVE }

    public enum CFAlertActionAlignment { JUSTIFIED }

    private static class Action {
        final String text;
        final int textColor;
        final int backgroundColor;
        final DialogInterface.OnClickListener listener;

        Action(String text, int textColor, int backgroundColor, DialogInterface.OnClickListener listener) {
            this.text = text;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.listener = listener;
        }
    }

    private CharSequence title;
    private CharSequence message;
    private int backgroundColor = Color.WHITE;
    private final List<Action> actions = new ArrayList<>();

    private CFAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        boolean darkBackground = Color.luminance(backgroundColor) < 0.5f;
        int textColor = darkBackground ? Color.WHITE : Color.rgb(33, 33, 33);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * dp);
        sheet.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        float r = 12 * dp;
        background.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        sheet.setBackground(background);

        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(textColor);
            sheet.addView(titleView);
        }
        if (message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextSize(15);
            messageView.setTextColor(textColor);
            messageView.setPadding(0, (int) (8 * dp), 0, 0);
            sheet.addView(messageView);
        }
        for (int i = 0; i < actions.size(); i++) {
            final Action action = actions.get(i);
            final int which = i;
            Button button = new Button(context);
            button.setText(action.text);
            button.setTextColor(action.textColor);
            GradientDrawable buttonBackground = new GradientDrawable();
            buttonBackground.setColor(action.backgroundColor);
            buttonBackground.setCornerRadius(6 * dp);
            button.setBackground(buttonBackground);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action.listener != null) {
                        action.listener.onClick(CFAlertDialog.this, which);
                    }
                }
            });
            // JUSTIFIED: each button spans the sheet's width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = (int) (8 * dp);
            sheet.addView(button, lp);
        }
        setContentView(sheet);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static class Builder {
        private final CFAlertDialog dialog;

        public Builder(Context context, int theme) {
            dialog = new CFAlertDialog(context, theme);
        }

        /** Only the bottom sheet is used: the dialog sits at the bottom of the screen. */
        public Builder setDialogStyle(CFAlertStyle style) {
            // The style argument is ignored in this stub, so every dialog becomes a bottom sheet.
            // The library's Builder instead places the dialog by the style given, which also
            // offers alert and notification layouts.
            return this;
        }

        public Builder setTitle(CharSequence title) {
            dialog.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.message = message;
            return this;
        }

        public Builder addButton(String text, int textColor, int backgroundColor, CFAlertActionStyle style,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener listener) {
            // The style and alignment arguments are dropped in this stub, so each button spans the
            // full width, as JUSTIFIED would. The library lays its buttons out by the alignment
            // passed.
            dialog.actions.add(new Action(text, textColor, backgroundColor, listener));
            return this;
        }

        public Builder setBackgroundColor(int color) {
            dialog.backgroundColor = color;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public CFAlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
