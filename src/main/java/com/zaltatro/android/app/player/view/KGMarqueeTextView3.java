package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A one-line label that scrolls its text when it is too long to fit. The listener hears when the
 * scrolling starts and when it is stopped.
 */
public class KGMarqueeTextView3 extends TextView {

    /** Hears the label's scrolling. Each method is optional. */
    public interface OnMarqueeListener {
        /** Scrolling started on the given label. */
        default void onMarquee(View marqueeTextView) {
        }

        /** Scrolling started (true) or stopped (false). */
        default void onMarqueeChanged(boolean startMarquee) {
        }

        /** Scrolling stopped on the given label. */
        default void onMarqueeFinished(View marqueeTextView) {
        }
    }

    private OnMarqueeListener onMarqueeListener;
    private boolean autoStart = true;
    private boolean marquee;

    public KGMarqueeTextView3(Context context) {
        this(context, null);
    }

    public KGMarqueeTextView3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGMarqueeTextView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setMarqueeRepeatLimit(-1);
    }

    public void setOnMarqueeListener(OnMarqueeListener listener) {
        onMarqueeListener = listener;
    }

    /** Whether the label starts scrolling by itself when its text is set. */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (autoStart && marquee) {
            // restart so the new text scrolls from its start
            marquee = false;
            startMarquee();
        }
    }

    /** Draws the text in a thicker stroke. */
    public void setFakeBoldText(boolean fakeBold) {
        getPaint().setFakeBoldText(fakeBold);
        invalidate();
    }

    public boolean isMarquee() {
        return marquee;
    }

    public void startMarquee() {
        if (marquee) {
            return;
        }
        marquee = true;
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSelected(true);
        if (onMarqueeListener != null) {
            onMarqueeListener.onMarquee(this);
            onMarqueeListener.onMarqueeChanged(true);
        }
    }

    private boolean pausedMarquee;

    /** Stops the scrolling for a while (as the label resizes); resumeMarquee starts it again. */
    public void pauseMarquee() {
        pausedMarquee |= marquee;
        stopMarquee();
    }

    public void resumeMarquee() {
        if (pausedMarquee) {
            pausedMarquee = false;
            startMarquee();
        }
    }

    public void stopMarquee() {
        if (!marquee) {
            return;
        }
        marquee = false;
        setSelected(false);
        setEllipsize(TextUtils.TruncateAt.END);
        if (onMarqueeListener != null) {
            onMarqueeListener.onMarqueeChanged(false);
            onMarqueeListener.onMarqueeFinished(this);
        }
    }

    @Override
    public boolean isFocused() {
        // the platform scrolls a marquee only while the view is focused or selected
        return marquee || super.isFocused();
    }
}
