package com.zaltatro.android.common.widget.wheel;

import android.content.Context;

import com.zaltatro.common.dialog.base.BaseDialog;

/**
 * A dialog whose body is one WheelView.
 */
public class WheelDialog extends BaseDialog {
    private final WheelView wheelView;

    public WheelDialog(Context context) {
        super(context);
        wheelView = new WheelView(context);
        setContentView(wheelView);
    }

    public WheelView getWheelView() {
        return wheelView;
    }
}
