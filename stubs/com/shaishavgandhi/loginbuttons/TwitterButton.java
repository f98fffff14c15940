/*
 * Stand-in for shaishavgandhi's TwitterButton (com.shaishavgandhi:login-buttons, not served): a plain button
 * for Twitter sign-in.
 */
package com.shaishavgandhi.loginbuttons;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class TwitterButton extends AppCompatButton {

    public TwitterButton(Context context) {
        super(context);
    }

    public TwitterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwitterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
