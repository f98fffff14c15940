/*
 * An ImageButton drawn as a filled circle whose color changes while pressed. Each color setter
 * rebuilds the whole background. Visibility requests are adjusted when the button sits in a
 * collapsed FloatingActionsMenu.
 */
package io.aida.plato.components.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    private int colorNormal = Color.DKGRAY;
    private int colorPressed = Color.GRAY;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateBackground();
    }

    public int getColorNormal() {
        return colorNormal;
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        updateBackground();
    }

    public int getColorPressed() {
        return colorPressed;
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    @Override
    public void setVisibility(int visibility) {
        // Inside a FloatingActionsMenu that is not expanded, VISIBLE becomes INVISIBLE, so the
        // button keeps its layout space but stays hidden. GONE and INVISIBLE pass through
        // unchanged.
        boolean collapsed = getParent() instanceof FloatingActionsMenu && !((FloatingActionsMenu) getParent()).isExpanded();
        super.setVisibility(visibility == VISIBLE && collapsed ? INVISIBLE : visibility);
    }

    public void setIconDrawable(Drawable iconDrawable) {
        setImageDrawable(iconDrawable);
    }

    public void setTitle(String title) {
        // The title is used only as the accessibility content description, and no text is drawn.
        setContentDescription(title);
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        // The pressed state must be added first: StateListDrawable uses the first matching entry,
        // and the empty state set matches any state.
        background.addState(new int[]{android.R.attr.state_pressed}, circle(colorPressed));
        background.addState(new int[]{}, circle(colorNormal));
        setBackground(background);
    }

    private static Drawable circle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}
