/*
 * In-layout toast that shows a text and an optional icon for a set time and then hides itself.
 * Callers set the title, icon resource, duration and touch mode, then call show. A main-looper
 * handler receives a delayed message that calls hide. Calling show again cancels the pending hide
 * and starts a new countdown.
 */
package com.zaltatro.android.app.miniapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

public class ToastView extends FrameLayout {
    private String title;
    private int resId;
    private long millis;
    /**
     * When true, show dims the background and makes the touch area clickable; when false, the
     * background is transparent.
     */
    private boolean canTouch;

    private FrameLayout backgroundView;
    private FrameLayout touchArea;
    private ImageView iconView;
    private TextView textView;
    private SafeHandler dismissHandler;

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public long getMillis() {
        return millis;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    private void initViews(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.bwy, this);
        backgroundView = (FrameLayout) contentView.findViewById(R.id.ks_);
        touchArea = (FrameLayout) contentView.findViewById(R.id.ksa);
        iconView = (ImageView) contentView.findViewById(R.id.ux);
        textView = (TextView) contentView.findViewById(R.id.uw);

        // Built on the main looper so hide runs on the UI thread whichever thread called show.
        // Message 0 is the only one handled.
        dismissHandler = new SafeHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    hide();
                }
            }
        };
    }

    public void show() {
        textView.setText(title);
        // A negative resId hides the icon; zero or more is passed to setImageResource.
        if (resId < 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(resId);
        }
        // #66000000 is black at 0x66 = 102 of 255 alpha, about 40 %. A clickable touch area
        // consumes taps that land on it.
        backgroundView.setBackgroundColor(canTouch ? Color.parseColor("#66000000") : Color.TRANSPARENT);
        touchArea.setClickable(canTouch);

        setVisibility(VISIBLE);

        // Pending hides from an earlier show are removed so the new duration counts from now.
        dismissHandler.removeCallbacksAndMessages(null);
        Message message = Message.obtain();
        message.what = 0;
        // A duration of zero or less becomes 1500 ms and is written back to the field, so later
        // shows keep using it until setMillis changes it.
        if (millis <= 0) millis = 1500;
        dismissHandler.sendMessageDelayed(message, millis);
    }

    public void hide() {
        setVisibility(GONE);
        // Removing pending messages stops a delayed hide from firing after an explicit hide.
        dismissHandler.removeCallbacksAndMessages(null);
    }
}
