/*
 * Turns a seek bar into a stepped slider whose positions run from 0 to the tick count minus one.
 * It adds tint setters for the filled and unfilled track and a listener for moves made by the
 * user.
 */
package io.aida.plato.components.slider;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSlider extends SeekBar {

    public interface OnDiscreteSliderChangeListener {
        void onPositionChanged(int position);
    }

    public DiscreteSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTickMarkCount(int tickMarkCount) {
        // Five ticks give max 4, so positions run 0 to 4; zero or fewer ticks clamp max to 0.
        setMax(Math.max(tickMarkCount - 1, 0));
    }

    public void setPosition(int position) {
        setProgress(position);
    }

    public int getPosition() {
        return getProgress();
    }

    public void setBackdropFillColor(int color) {
        // The fill color tints the progress part; the stroke color below tints the track behind
        // it.
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setBackdropStrokeColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void setOnDiscreteSliderChangeListener(final OnDiscreteSliderChangeListener listener) {
        // Replaces any seek bar listener set earlier.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user reach the listener, so setPosition calls are not
                // echoed back.
                if (fromUser) {
                    listener.onPositionChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
