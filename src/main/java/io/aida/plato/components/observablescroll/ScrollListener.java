package io.aida.plato.components.observablescroll;

/**
 * Callbacks for the scroll offset, direction flips and the start of a touch.
 */
public interface ScrollListener {

    void onScrollChanged(int scrollY, boolean isDragging, boolean isScrolling);

    void onScrollDirectionChanged(ScrollDirection scrollDirection);

    void onDownMotion();
}
