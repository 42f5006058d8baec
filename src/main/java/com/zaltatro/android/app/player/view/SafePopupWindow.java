/*
 * A PopupWindow whose dismiss catches and logs any Exception instead of passing it on to the
 * caller.
 */
package com.zaltatro.android.app.player.view;

import android.widget.PopupWindow;

import com.zaltatro.common.utils.DebugLog;

public class SafePopupWindow extends PopupWindow {

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }
}
