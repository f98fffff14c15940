/*
 * Stand-in for EasyAndroidAnimations' Animation (com.easyandroidanimations.library, not served): an animation
 * of one view that is started with animate().
 */
package com.easyandroidanimations.library;

public abstract class Animation {

    public abstract void animate();
}
