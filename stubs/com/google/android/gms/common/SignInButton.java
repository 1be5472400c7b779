// Stand-in for Google Sign-In (not served here): a plain "Sign in with Google" button.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain Button here. Google's is a FrameLayout that wraps a logo button.
 */
public class SignInButton extends Button {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int COLOR_DARK = 0;
    public static final int COLOR_LIGHT = 1;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSize(SIZE_STANDARD);
    }

    public void setSize(int size) {
        setText(size == SIZE_WIDE ? "Sign in with Google" : "Sign in");
    }

    public void setColorScheme(int colorScheme) {
        setBackgroundColor(colorScheme == COLOR_DARK ? 0xFF4285F4 : 0xFFFFFFFF);
        setTextColor(colorScheme == COLOR_DARK ? 0xFFFFFFFF : 0xFF757575);
    }
}
