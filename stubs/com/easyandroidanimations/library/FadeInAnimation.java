/*
 * Stand-in for EasyAndroidAnimations' FadeInAnimation (com.easyandroidanimations.library, not served): makes the
 * view visible and fades it in.
 */
package com.easyandroidanimations.library;

import android.view.View;

public class FadeInAnimation extends Animation {

    private final View view;
    private long duration = 500;
    private AnimationListener listener;

    public FadeInAnimation(View view) {
        this.view = view;
    }

    public FadeInAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public FadeInAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void animate() {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAnimationEnd(FadeInAnimation.this);
                }
            }
        });
    }
}
