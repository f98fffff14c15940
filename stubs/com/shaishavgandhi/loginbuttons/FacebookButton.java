/*
 * Stand-in for shaishavgandhi's FacebookButton (com.shaishavgandhi:login-buttons, not served): a plain button
 * for Facebook sign-in.
 */
package com.shaishavgandhi.loginbuttons;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class FacebookButton extends AppCompatButton {

    public FacebookButton(Context context) {
        super(context);
    }

    public FacebookButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacebookButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
