/*
 * Stand-in for shaishavgandhi's GoogleButton (com.shaishavgandhi:login-buttons, not served): a plain button
 * for Google sign-in.
 */
package com.shaishavgandhi.loginbuttons;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class GoogleButton extends AppCompatButton {

    public GoogleButton(Context context) {
        super(context);
    }

    public GoogleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
