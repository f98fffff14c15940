/*
 * Builds a vertical, end-aligned menu whose last child is a round main button drawn with a plus
 * sign. Tapping that button toggles the other children between visible and invisible. The expanded
 * flag is the one piece of state shared by toggle, expand and collapse, and the optional listener
 * hears only real transitions. The main button is created in the constructor but joins the layout
 * only in onFinishInflate, after the inflated children, so it sits at the bottom of the stack.
 */
package io.aida.plato.components.floatingactionbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class FloatingActionsMenu extends LinearLayout {

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    /**
     * Created in the constructor and skipped by every visibility change, so it stays on screen in
     * both states.
     */
    private final FloatingActionButton addButton;
    private final PlusDrawable plusDrawable = new PlusDrawable();
    /**
     * Starts false; onFinishInflate hides the other children to match.
     */
    private boolean expanded;
    private OnFloatingActionsMenuUpdateListener listener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        addButton = new FloatingActionButton(context);
        addButton.setId(R.id.fab_expand_menu_button);
        addButton.setIconDrawable(plusDrawable);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Converts 56 density-independent pixels to pixels, for example 112 at a density of 2.0.
        int size = Math.round(56 * getResources().getDisplayMetrics().density);
        addView(addButton, new LayoutParams(size, size));
        // Hides the inflated children so the menu starts collapsed.
        setButtonsVisibility(View.INVISIBLE);
    }

    public void setmAddButtonColorNormal(int color) {
        addButton.setColorNormal(color);
    }

    public void setmAddButtonPlusColor(int color) {
        // The drawable's paint is changed directly, so the button is invalidated to redraw with
        // the new color.
        plusDrawable.paint.setColor(color);
        addButton.invalidate();
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        // Guarded so that repeated calls neither reapply visibility nor notify the listener twice;
        // collapse uses the same guard.
        if (!expanded) {
            expanded = true;
            setButtonsVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onMenuExpanded();
            }
        }
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            setButtonsVisibility(View.INVISIBLE);
            if (listener != null) {
                listener.onMenuCollapsed();
            }
        }
    }

    private void setButtonsVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children are left alone, so an entry removed from the layout stays removed
            // after expand or collapse.
            if (child != addButton && child.getVisibility() != View.GONE) {
                child.setVisibility(visibility);
            }
        }
    }

    private static class PlusDrawable extends Drawable {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PlusDrawable() {
            paint.setColor(Color.WHITE);
        }

        @Override
        public void draw(Canvas canvas) {
            float cx = getBounds().exactCenterX();
            float cy = getBounds().exactCenterY();
            // Both bars take their sizes from the width: arm half-length is a sixth of it and
            // half-thickness a twenty-eighth. With 84 px bounds, each bar spans 28 px by 6 px
            // around the center.
            float half = getBounds().width() / 6f;
            float stroke = getBounds().width() / 28f;
            canvas.drawRect(cx - half, cy - stroke, cx + half, cy + stroke, paint);
            canvas.drawRect(cx - stroke, cy - half, cx + stroke, cy + half, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(android.graphics.ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Only the plus is painted and the rest stays transparent, hence translucent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
