/*
 * A relative layout that fixes its own size to the offered width and a height derived from a
 * width:height ratio read from layout attributes (default 1:1). The normal relative layout
 * measuring then runs on those exact sizes, so the children are laid out within them.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AspectRelativeLayout  extends RelativeLayout {
    private double ratioWidth;
    private double ratioHeight;

    public AspectRelativeLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        ratioWidth = 1;
        ratioHeight = 1;
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                io.aida.plato.resources.AppIds.AspectViewAttrs.AspectView,
                0, 0);

        try {
            // Index 1 is the width part and index 0 the height part.
            ratioWidth = a.getInteger(1, 1);
            ratioHeight = a.getInteger(0, 1);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // E.g. width 400 at ratio 4:3 gives 400*3/4 = 300.
        Double height = width * ratioHeight / ratioWidth ;
        // Both specs become EXACTLY, so neither the parent's height limit nor the children can
        // change the size.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height.intValue(), MeasureSpec.EXACTLY)
        );
    }
}
