package com.zaltatro.android.common.widget.bottom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.zaltatro.common.dialog.base.BaseDialog;

/**
 * The bottom sheet of the fee flow (MusicFeesDialogHost): it sits at the bottom of the screen and
 * slides down when it closes (dismissToBottom). After a sign-in it is laid out again in place.
 */
public class BottomDialog extends BaseDialog {

    public BottomDialog(Context context) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /** Lays the content out again; with show true it also shows the sheet if it is hidden. */
    public void refresh(boolean show) {
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().requestLayout();
        }
        if (show && !isShowing()) {
            show();
        }
    }

    /** Slides the sheet down out of the screen, then dismisses it. */
    public void dismissToBottom() {
        final View decor = getWindow() == null ? null : getWindow().getDecorView();
        if (decor == null || decor.getHeight() == 0) {
            dismiss();
            return;
        }
        decor.animate().translationY(decor.getHeight()).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                dismiss();
                decor.setTranslationY(0f);
            }
        }).start();
    }
}
