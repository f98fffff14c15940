/*
 * An image view whose measured height comes from the width its parent offers and a width:height
 * ratio, read from layout attributes or set in code, defaulting to 1:1.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class AspectImageView extends AppCompatImageView {
    private double ratioWidth;
    private double ratioHeight;

    private boolean keepAspect = true;

    public AspectImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        ratioWidth = 1;
        ratioHeight = 1;
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                io.aida.plato.resources.AppIds.AspectViewAttrs.AspectView,
                0, 0);

        try {
            // Attribute index 1 holds the width part and index 0 the height part; each defaults to
            // 1 when absent.
            ratioWidth = a.getInteger(1, 1);
            ratioHeight = a.getInteger(0, 1);
        } finally {
            // The TypedArray is recycled even if reading throws.
            a.recycle();
        }
    }

    /**
     * Takes effect on the next measure pass; nothing here requests a new layout.
     */
    public void setAspectRatio(int ratioWidth, int ratioHeight){
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
    }

    // Height follows the width by the configured ratio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(keepAspect){
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // E.g. width 300 at ratio 16:9 gives 300*9/16 = 168.75, which intValue truncates to
            // 168. The offered height spec is ignored.
            Double height = width * ratioHeight / ratioWidth ;
            setMeasuredDimension(width, height.intValue());
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
