/*
 * Forwards every vertical scroll change to a listener together with whether a finger is down, and
 * reports the scroll direction only when it flips. Touch events set the dragging flag and scroll
 * callbacks read it, so the flag reflects the gesture in progress.
 */
package io.aida.plato.components.observablescroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    private ScrollListener scrollListener;
    /**
     * Null until the first movement, so the first scroll in either direction fires a direction
     * callback.
     */
    private ScrollDirection scrollDirection;
    private boolean dragging;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null) {
            // Without a listener the direction is not updated either.
            return;
        }
        scrollListener.onScrollChanged(t, dragging, true);
        // A growing scrollY reads as UP and a shrinking one as DOWN; oldt 100 and t 140 give UP.
        // An unchanged y keeps the last direction, so a horizontal-only change raises no direction
        // event.
        ScrollDirection direction = t > oldt ? ScrollDirection.UP : t < oldt ? ScrollDirection.DOWN : scrollDirection;
        if (direction != scrollDirection) {
            scrollDirection = direction;
            scrollListener.onScrollDirectionChanged(direction);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                if (scrollListener != null) {
                    scrollListener.onDownMotion();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // The event still reaches super, so scrolling behaves as in a plain ScrollView.
        return super.onTouchEvent(ev);
    }
}
