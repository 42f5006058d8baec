/*
 * Static helpers that hide, reshow or dismiss groups of dialogs while tracking the hidden ones in
 * a list owned by the caller. hideDialogs moves showing dialogs into that list. showDialogs and
 * dismissDialogs act on each non-null entry and then empty the same list in place.
 */
package com.zaltatro.common.feeswitch;

import android.app.Dialog;
import android.view.View;

import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

/**
 * 屏蔽自动弹框FW的工具类
 */
public class HideDialogUtils {
    public static void hideDialogs(List<BaseDialog> list, BaseDialog... dialogs) {
        if (dialogs == null || list == null) {
            return;
        }

        for (BaseDialog dialog : dialogs) {
            // Null dialogs and dialogs that are not showing fail isDialogShowing, and a dialog
            // already in the list is skipped, so each dialog appears there at most once.
            if (isDialogShowing(dialog) && !list.contains(dialog)) {
                dialog.hide();
                list.add(dialog);
                if (DebugLog.DEBUG) {
                    DebugLog.log("HideDialogUtils", "checkHideDialog:" + getClassName(dialog) + list.size());
                }
            }
        }
    }

    public static void showDialogs(List<BaseDialog> list) {
        if (!CollectionUtils.isNotEmpty(list)) {
            return;
        }

        for (BaseDialog dialog : list) {
            if (dialog != null) {
                dialog.show();
                if (DebugLog.DEBUG) {
                    DebugLog.log("HideDialogUtils", "checkRestoreDialog:" + getClassName(dialog) + list.size());
                }
            }
        }

        // The list is emptied so that a second restore of the same list shows nothing again.
        list.clear();
    }

    public static void dismissDialogs(List<BaseDialog> list) {
        if (!CollectionUtils.isNotEmpty(list)) {
            return;
        }

        for (BaseDialog dialog : list) {
            if (dialog != null) {
                dialog.dismiss();
                if (DebugLog.DEBUG) {
                    DebugLog.log("HideDialogUtils", "dimissAllDialogs:" + getClassName(dialog) + list.size());
                }
            }
        }
        // The list is emptied after dismissing, so it no longer refers to the dismissed dialogs.
        list.clear();
    }

    public static boolean isDialogShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    public static String getClassName(Object object) {
        if (object == null) return "null";
        return object.getClass().getSimpleName();
    }

    public static boolean isDecorViewGone(Dialog dialog) {
        // True only when the dialog, its window and that window's decor view all exist and the
        // decor view's visibility is GONE.
        return dialog != null && dialog.getWindow() != null && dialog.getWindow().getDecorView() != null
                && dialog.getWindow().getDecorView().getVisibility() == View.GONE;
    }
}
