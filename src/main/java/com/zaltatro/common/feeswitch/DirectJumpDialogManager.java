/*
 * Keeps dialogs hidden during fee-related page jumps, grouped by the page object they were hidden
 * on, and later shows them again or dismisses them. hideDialogs, or hidePopDialog for the current
 * page, hides the showing dialogs into that page's list. onRestoreDialog shows that list again and
 * drops it, while clearDialogs dismisses one page's dialogs and onActivityPause dismisses those of
 * every page. All calls share the hiddenDialogs map of the one instance.
 */
package com.zaltatro.common.feeswitch;

import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 收费相关弹框管理器(管的页面跳转引起的弹框)
 */
public class DirectJumpDialogManager {
    private static volatile DirectJumpDialogManager instance = null;
    /**
     * Keyed by the page object through its equals and hashCode; a key can map to an empty list
     * when none of the dialogs were showing at hide time.
     */
    private Map<Object, List<BaseDialog>> hiddenDialogs = new HashMap<>();

    private DirectJumpDialogManager() {

    }

    /**
     * Lazily creates the one shared instance on the first call.
     */
    public static synchronized DirectJumpDialogManager getInstance() {
        if (instance == null) {
            synchronized (DirectJumpDialogManager.class) {
                if (instance == null) {
                    instance = new DirectJumpDialogManager();
                }
            }
        }
        return instance;
    }

    public void onRestoreDialog(Object targetActivity) {
        if (targetActivity == null) {
            return;
        }

        if (DebugLog.DEBUG) {
            DebugLog.log("DirectJumpDialogMgr", "onRestoreDialog:" + HideDialogUtils.getClassName(targetActivity));
        }
        List<BaseDialog> list = hiddenDialogs.get(targetActivity);
        if (CollectionUtils.isNotEmpty(list)) {
            HideDialogUtils.showDialogs(list);
        }
        // The entry is removed even when its list was empty, so a page with nothing hidden leaves
        // no key behind.
        hiddenDialogs.remove(targetActivity);
    }

    public void onActivityPause(Object targetActivity) {
        if (DebugLog.DEBUG) {
            DebugLog.log("DirectJumpDialogMgr", "onActivityPause:" + HideDialogUtils.getClassName(targetActivity));
        }
        // Pausing any page dismisses the hidden dialogs of all pages, not only targetActivity's,
        // and empties the whole map.
        dismissAll();
    }

    public void onActivityResume(Object targetActivity) {
        if (DebugLog.DEBUG) {
            DebugLog.log("DirectJumpDialogMgr", "onActivityResume:" + HideDialogUtils.getClassName(targetActivity));
        }
    }

    private void dismissAll() {
        if (!CollectionUtils.isNotEmpty(hiddenDialogs)) {
            return;
        }

        Iterator<Object> it = hiddenDialogs.keySet().iterator();
        while (it.hasNext()) {
            Object activity = it.next();
            // dismissDialogs empties each list; clear() below then drops the keys themselves.
            HideDialogUtils.dismissDialogs(hiddenDialogs.get(activity));
        }

        hiddenDialogs.clear();
    }

    /**
     * 收费相关跳转时，隐藏当前弹框
     *
     * @param dialogs 对话框
     */
    public void hidePopDialog(BaseDialog... dialogs) {
        hideDialogs(FragmentLauncher.getCurrentPage(), dialogs);
    }

    public void hideDialogs(Object targetActivity, BaseDialog... dialogs) {
        if (targetActivity == null) {
            return;
        }

        // The page's list is created before hiding, so later calls for the same page add to it,
        // and a dialog already in it is not hidden twice.
        List<BaseDialog> list = hiddenDialogs.get(targetActivity);
        if (list == null) {
            list = new ArrayList<>();
            hiddenDialogs.put(targetActivity, list);
        }

        HideDialogUtils.hideDialogs(list, dialogs);
        if (DebugLog.DEBUG) {
            DebugLog.log("DirectJumpDialogMgr", "hidePopDialog:" + HideDialogUtils.getClassName(targetActivity));
        }
    }

    public void clearDialogs(Object targetActivity) {
        if (targetActivity != null) {
            // Dismisses rather than reshows the page's hidden dialogs; a page with no entry gives
            // a null list, which dismissDialogs returns on at once.
            List<BaseDialog> list = hiddenDialogs.remove(targetActivity);
            HideDialogUtils.dismissDialogs(list);
        }
    }
}
