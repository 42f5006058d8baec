/*
 * Routes touches on comment text to the span under the finger. It tries TouchableSpan first, then
 * CmtNickNameSpan, then ClickableSpan, and falls back to the default handling when none is found.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 同时处理带addon效果和带Touch效果的span
 *
 */
public class SpanTouchMovementMethod extends BaseMovementMethod {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance. One
     * instance is shared by every TextView that uses it.
     */
    private volatile static SpanTouchMovementMethod instance = null;

    public static
    SpanTouchMovementMethod getInstance() {
        if (instance == null) {
            synchronized (SpanTouchMovementMethod.class) {
                if (instance == null) {
                    instance = new SpanTouchMovementMethod();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Converts view coordinates to layout coordinates by removing padding and adding scroll,
        // so a touch maps to the right character even after the text scrolls.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        TouchableSpan[] link = buffer.getSpans(off, off, TouchableSpan.class);

        // The first TouchableSpan found consumes every action. onPress and onTouch receive each
        // event, onRelease is called on UP, and DOWN selects the span's text as a pressed
        // highlight.
        if (link.length != 0) {
            link[0].onPress(event);
            link[0].onTouch(event, widget);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                link[0].onRelease();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Selection.setSelection(buffer,
                        buffer.getSpanStart(link[0]),
                        buffer.getSpanEnd(link[0]));
            }
            return true;
        } else {
            // When there is no span of this kind, any selection left from an earlier press is
            // removed before the next kind is tried.
            Selection.removeSelection(buffer);
        }

        CmtNickNameSpan[] nickspans = buffer.getSpans(off, off, CmtNickNameSpan.class);

        // The nickname span's handleTouch receives every event, and performClick runs on UP.
        if (nickspans.length != 0) {
            nickspans[0].handleTouch(event, widget);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                nickspans[0].performClick(widget);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Selection.setSelection(buffer,
                        buffer.getSpanStart(nickspans[0]),
                        buffer.getSpanEnd(nickspans[0]));
            }
            return true;
        } else {
            Selection.removeSelection(buffer);
        }

        ClickableSpan[] clsp = buffer.getSpans(off, off, ClickableSpan.class);

        if (clsp.length != 0) {
            // A ClickableSpan fires only on UP; DOWN only selects it.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                clsp[0].onClick(widget);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Selection.setSelection(buffer,
                        buffer.getSpanStart(clsp[0]),
                        buffer.getSpanEnd(clsp[0]));
            }
            return true;
        } else {
            Selection.removeSelection(buffer);
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
