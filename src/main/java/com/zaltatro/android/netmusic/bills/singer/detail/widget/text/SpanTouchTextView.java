/*
 * A text view that makes TouchSpan marks in its text clickable by hit-testing touches against the
 * text layout. A press on a span marks it pressed and keeps it as the active span. Moving off that
 * span cancels the press, and lifting over it reports a click through onSpanClick. Each
 * pressed-state change calls setText with the same text so the view re-renders. Text that isn't
 * Spanned, and presses that miss every span, return false and leave the event unhandled.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.widget.text;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanTouchTextView extends TextView {

    /**
     * The span pressed at ACTION_DOWN; reset to null when the gesture ends, is cancelled, or moves
     * off it.
     */
    private TouchSpan activeSpan;

    public SpanTouchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpanTouchTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final CharSequence text = getText();
        // super.onTouchEvent is never called in any branch, so TextView's own touch handling does
        // not run here.
        if (text == null || text.length() <= 0 || !(text instanceof Spanned)) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            final TouchSpan span = findTouchedSpan(this, (Spanned) text, event);
            if (span != null) {
                activeSpan = span;
                activeSpan.setPressed(true);
                setText(text);
            } else {
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            final TouchSpan span = findTouchedSpan(this, (Spanned) text, event);
            // Once cleared, moving back onto the span does not restore it, so the later up returns
            // false.
            if (activeSpan != null && span != activeSpan) {
                activeSpan.setPressed(false);
                setText(text);
                activeSpan = null;
            }

        } else if (action == MotionEvent.ACTION_UP) {
            final TouchSpan span = findTouchedSpan(this, (Spanned) text, event);
            // Example: press on span A and lift on A gives a click. Press on A, drift onto B and
            // lift gives nothing, since the move already cleared activeSpan.
            if (activeSpan != null && span == activeSpan) {
                activeSpan.onSpanClick(this);
                activeSpan.setPressed(false);
                setText(text);

            } else {
                return false;
            }
            activeSpan = null;
        } else {
            // Any other action, such as ACTION_CANCEL, releases the pressed span without a click.
            if (activeSpan != null) {
                activeSpan.setPressed(false);
                setText(text);
            }
            activeSpan = null;
        }
        return true;
    }

    private TouchSpan findTouchedSpan(TextView view, Spanned text,
                                      MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Turns view coordinates into layout coordinates: remove the padding and drawables around
        // the text, then add the scroll offset.
        x -= view.getTotalPaddingLeft();
        y -= view.getTotalPaddingTop();

        x += view.getScrollX();
        y += view.getScrollY();

        Layout layout = view.getLayout();
        int line = layout.getLineForVertical(y);
        // getOffsetForHorizontal gives the character offset nearest to x on that line.
        int off = layout.getOffsetForHorizontal(line, x);

        // A zero-width query at that offset; when several TouchSpans cover it, the first one
        // returned wins.
        TouchSpan[] link = text.getSpans(off, off, TouchSpan.class);
        TouchSpan touchedSpan = null;
        if (link.length > 0) {
            touchedSpan = link[0];
        }
        return touchedSpan;
    }

}
