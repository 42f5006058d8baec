/*
 * Base for full-screen popups. Its constructor calls initView, which inflates the layout named by
 * layoutId() and sizes the window to match its parent. The window is focusable and dismissible by
 * outside touches, consumes back-key events that reach the content, and closes on a tap of the
 * content after reporting that tap to DataCollector. Because initView runs inside this
 * constructor, subclass overrides execute before the subclass constructor body, so any fields that
 * body sets are still unassigned there.
 */
package com.zaltatro.android.download.guide;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zaltatro.common.datacollect.DataCollector;

/**
 * popup 窗口基类
 */
public abstract class BasePopupWindow extends PopupWindow {
    protected View contentView;
    protected Context context;
    protected LayoutInflater inflater;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    protected void initView() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(layoutId(), null);
        setContentView(contentView);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(0);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setClippingEnabled(false);
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }

                return false;
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // Any tracking failure is swallowed, so it can never stop the dismissal below.
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable t) {
                }
                dismissOnClick(view);
            }

            public void dismissOnClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Package-private, so only subclasses in this package can supply the layout.
     */
    abstract int layoutId();
}
