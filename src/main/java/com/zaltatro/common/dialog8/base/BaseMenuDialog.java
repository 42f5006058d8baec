package com.zaltatro.common.dialog8.base;

import android.content.Context;

/**
 * A menu at the bottom of the screen: the rows a subclass makes (createContentViews or a body
 * view) above a cancel button. A subclass whose rows bring their own background says so in
 * {@link #isUseCustomBg()}, and the panel's own background is cleared.
 */
public class BaseMenuDialog extends BaseDialog {

    public BaseMenuDialog(Context context) {
        super(context);
    }

    /** The text of the cancel button under the rows. */
    public void setCancelText(CharSequence text) {
        setNegativeHint(text);
    }

    /** True when the rows bring their own background. */
    protected boolean isUseCustomBg() {
        return false;
    }

    /** Places the menu across the bottom of the screen. */
    protected void initLayout() {
        configWindow(getContext());
    }

    /** Applies the background choice of {@link #isUseCustomBg()} to the panel. */
    protected void initStyle() {
        if (isUseCustomBg()) {
            getLayout().setBackgroundColor(0);
        }
    }

    /** Lays the menu out again after its rows changed. */
    protected void refreshLayout() {
        getLayout().requestLayout();
    }
}
