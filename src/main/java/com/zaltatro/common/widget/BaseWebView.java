package com.zaltatro.common.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

/**
 * The app's web view: a listener set with setWebViewScrollListen hears how the page scrolls and
 * when a touch on it starts (TOUCH_DOWN) and ends (TOUCH_RELEASED).
 */
public class BaseWebView extends WebView {

    /** Hears the page's scrolling and the start and end of touches on it. */
    public interface OnWebViewOnScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onTouchStateChanged(int what);
    }

    public static final int TOUCH_RELEASED = 0;
    public static final int TOUCH_DOWN = 1;

    private OnWebViewOnScrollListener scrollListener;

    public BaseWebView(Context context) {
        this(context, null);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getSystemWebView().setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
                    }
                }
            });
        }
    }

    public void setWebViewScrollListen(OnWebViewOnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (scrollListener != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                scrollListener.onTouchStateChanged(TOUCH_DOWN);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                scrollListener.onTouchStateChanged(TOUCH_RELEASED);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
