/*
 * Stand-in for EasyAndroidAnimations' AnimationListener (com.easyandroidanimations.library, not served).
 */
package com.easyandroidanimations.library;

public interface AnimationListener {

    void onAnimationEnd(Animation animation);
}
