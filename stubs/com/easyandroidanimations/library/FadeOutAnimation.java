/*
 * Stand-in for EasyAndroidAnimations' FadeOutAnimation (com.easyandroidanimations.library, not served): fades the
 * view out, then hides it (INVISIBLE) and restores its alpha.
 */
package com.easyandroidanimations.library;

import android.view.View;

public class FadeOutAnimation extends Animation {

    private final View view;
    private long duration = 500;
    private AnimationListener listener;

    public FadeOutAnimation(View view) {
        this.view = view;
    }

    public FadeOutAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public FadeOutAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void animate() {
        view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
                view.setAlpha(1f);
                if (listener != null) {
                    listener.onAnimationEnd(FadeOutAnimation.this);
                }
            }
        });
    }
}
