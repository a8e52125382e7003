/* Stand-in for Google Play services' sign-in button (com.google.android.gms.common.SignInButton): a plain labelled button. */
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public final class SignInButton extends Button {

    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
        setTextColor(Color.rgb(66, 66, 66));
        setSize(SIZE_STANDARD);
    }

    public void setSize(int buttonSize) {
        // Any size but wide shows Sign in; the library's icon-only size shows no text.
        setText(buttonSize == SIZE_WIDE ? "Sign in with Google" : "Sign in");
    }
}
