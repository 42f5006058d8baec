/*
 * A shared movement method that routes touches on a TextView to its image and press spans. The
 * touch point becomes a character offset; a ClickableImageSpan there is served first, then a
 * TogglePressSpan, and otherwise the event goes to BaseMovementMethod. In both span cases the span
 * text is selected on ACTION_DOWN (for TogglePressSpan only if enabled), clicked on ACTION_UP, and
 * the event is consumed.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkMovementHandler extends BaseMovementMethod {

    /**
     * volatile makes the double-checked lazy creation publish a fully built instance to other
     * threads.
     */
    private static volatile LinkMovementHandler instance;

    public static LinkMovementHandler getInstance() {
        if (instance == null) {
            synchronized (LinkMovementHandler.class) {
                if (instance == null) {
                    instance = new LinkMovementHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Turns view coordinates into layout coordinates: padding removed, scroll added; e.g. a
        // tap at x 50 with left padding 10 and scrollX 0 lands at layout x 40.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // Only the first span found at the offset is used.
        ClickableImageSpan[] links1 = buffer.getSpans(off, off, ClickableImageSpan.class);

        if (links1.length != 0) {
            links1[0].onTouchState(event, widget);
            // ACTION_UP records and notifies through handleClick; any other action, such as a
            // move, clears the selection.
            if (action == MotionEvent.ACTION_UP) {
                links1[0].handleClick(widget);
                Selection.removeSelection(buffer);
            } else if (action == MotionEvent.ACTION_DOWN) {
                Selection.setSelection(buffer,
                        buffer.getSpanStart(links1[0]),
                        buffer.getSpanEnd(links1[0]));
            } else {
                Selection.removeSelection(buffer);
            }
            return true;
        } else {
            Selection.removeSelection(buffer);
            TogglePressSpan[] links2 = buffer.getSpans(off, off, TogglePressSpan.class);
            if (links2.length != 0) {
                // The span gets onPress and then onTouch for every action; onRelease on ACTION_UP
                // serves as its click.
                links2[0].onPress(event);
                links2[0].onTouch(event, widget);
                if (action == MotionEvent.ACTION_UP) {
                    links2[0].onRelease();
                    Selection.removeSelection(buffer);
                } else if (action == MotionEvent.ACTION_DOWN && links2[0].isEnabled()) {
                    Selection.setSelection(buffer, buffer.getSpanStart(links2[0]),
                            buffer.getSpanEnd(links2[0]));
                }
                return true;
            } else {
                // Touches off any span clear the selection and fall back to the default movement
                // handling.
                Selection.removeSelection(buffer);
                return super.onTouchEvent(widget, buffer, event);
            }
        }
    }
}
