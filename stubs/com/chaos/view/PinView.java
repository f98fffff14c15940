/*
 * Stand-in for chaos' PinView (com.chaos.view:pinview, not served): a PIN entry field that underlines
 * its text in the line colour and tints its cursor.
 */
package com.chaos.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class PinView extends AppCompatEditText {

    private final Paint linePaint = new Paint();

    public PinView(Context context) {
        super(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setCursorColor(int color) {
        if (Build.VERSION.SDK_INT >= 29) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            cursor.setSize((int) (2 * getResources().getDisplayMetrics().density), (int) getTextSize());
            setTextCursorDrawable(cursor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() - getPaddingBottom();
        // This stub draws one underline across the whole field, whereas the library's PinView
        // draws a separate box or line for each digit.
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, linePaint);
    }
}
