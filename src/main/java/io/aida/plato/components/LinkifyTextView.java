/*
 * A text view that detects web, email, phone and map links in its text and handles taps on them
 * itself instead of through a movement method. Every setText call clears the movement method, so
 * touches reach onTouchEvent. onTouchEvent maps a press or release to a character offset and finds
 * a clickable span there. A press selects the link's text and a release runs the link's onClick.
 */
package io.aida.plato.components;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LinkifyTextView extends AppCompatTextView {

    public LinkifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    private void init() {
        // Linkify.ALL asks the view to detect every supported link kind whenever text is set.
        this.setAutoLinkMask(Linkify.ALL);

    }

    // Handles taps on links itself, since no movement method is set
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (text instanceof Spannable) {

            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {

                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to text-layout coordinates by removing the padding and
                // then adding the scroll offset. E.g. a tap at y=50 with 10 px top padding and 20
                // px scrolled lands at layout y=60.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();

                x += getScrollX();
                y += getScrollY();

                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                Spannable buffer = (Spannable) text;

                // A zero-width range at off returns every clickable span covering that character;
                // only the first one is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(this);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // On press the link's text range is selected, which highlights it until
                        // release.
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    // Consuming the down event is what lets this view receive the matching up
                    // event.
                    return true;
                }
            }
        }
        // Taps outside links, and any other action such as a move or cancel, are left unconsumed.
        return false;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Setting text with an auto-link mask can install a link movement method; it is removed so
        // that taps stay with onTouchEvent.
        setMovementMethod(null);
    }


}
