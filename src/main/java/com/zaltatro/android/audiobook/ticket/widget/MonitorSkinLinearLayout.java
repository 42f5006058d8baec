package com.zaltatro.android.audiobook.ticket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * A LinearLayout that the skin engine tells of a skin change, and that hands the change on to
 * the listener set with setMoniterListener, so that the view holding it repaints its texts.
 */
public class MonitorSkinLinearLayout extends LinearLayout implements SkinAware {

    private SkinAware moniterListener;

    public MonitorSkinLinearLayout(Context context) {
        super(context);
    }

    public MonitorSkinLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorSkinLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMoniterListener(SkinAware listener) {
        this.moniterListener = listener;
    }

    @Override
    public void updateSkin() {
        if (moniterListener != null) {
            moniterListener.updateSkin();
        }
    }
}
