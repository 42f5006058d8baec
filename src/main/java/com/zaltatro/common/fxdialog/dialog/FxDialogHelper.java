/*
 * Builds follow-list dialog requests from the current user id and a type constant, sets the flags
 * that say how the dialog behaves, and passes them to the FxDialogManager singleton. The show
 * methods return silently when the network is down. They then either show a dialog or show one
 * persistently. The query methods skip that network check, add a page taken from the manager, and
 * return the manager's result straight to the caller. getDialog and getDefaultDialog are shortcuts
 * that always ask for the song name to be refreshed.
 */
package com.zaltatro.common.fxdialog.dialog;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.fxdialog.model.FollowLiveDataResult;
import com.zaltatro.common.fxdialog.model.FollowRequestParams;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 弹窗帮助类。负责一些配置参数的初始化
 */
public class FxDialogHelper {

    /**
     * isAssociatedNav and isFirstLoad come from the caller, while the song-name refresh is always
     * off.
     */
    public static void showDialog(boolean isAssociatedNav, boolean isFirstLoad) {
        // Without a network nothing is built or shown, and the caller gets no signal of this.
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            return;
        }
        FollowRequestParams params = new FollowRequestParams(UserPrefs.getValidUserId(), FollowRequestParams.TYPE_GROUP_ONE);
        params.isAssociatedNav = isAssociatedNav;
        params.isRefreshSongName = false;
        params.isFirstLoad = isFirstLoad;
        com.zaltatro.common.fxdialog.FxDialogManager.getInstance().show(params);
    }

    /**
     * Uses the special type with both flags off; isFirstLoad keeps whatever value the constructor
     * gives it.
     */
    public static void showDefault() {
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            return;
        }
        FollowRequestParams params = new FollowRequestParams(UserPrefs.getValidUserId(), FollowRequestParams.TYPE_SPECIAL);
        params.isAssociatedNav = false;
        params.isRefreshSongName = false;
        com.zaltatro.common.fxdialog.FxDialogManager.getInstance().show(params);
    }

    /**
     * Goes through showPersistent rather than show, with nav association and song-name refresh
     * both on.
     */
    public static void showPersistent() {
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            return;
        }
        FollowRequestParams params = new FollowRequestParams(UserPrefs.getValidUserId(), FollowRequestParams.TYPE_GROUP_ONE_H);
        params.isAssociatedNav = true;
        params.isRefreshSongName = true;
        com.zaltatro.common.fxdialog.FxDialogManager.getInstance().showPersistent(params);
    }

    /**
     * Same as queryDialog(type, true).
     */
    public static FollowLiveDataResult getDialog(int type) {
        return queryDialog(type, true);
    }

    public static FollowLiveDataResult getDefaultDialog() {
        return queryDefaultDialog(true);
    }

    /**
     * The page comes from getPage(), so the result depends on the manager's current page state
     * when this is called.
     */
    public static FollowLiveDataResult queryDialog(int type, boolean refreshSongName) {
        FollowRequestParams params = new FollowRequestParams(UserPrefs.getValidUserId(), type);
        params.isAssociatedNav = false;
        params.isRefreshSongName = refreshSongName;
        params.page = com.zaltatro.common.fxdialog.FxDialogManager.getInstance().getPage();
        return com.zaltatro.common.fxdialog.FxDialogManager.getInstance().query(params);
    }

    /**
     * Like queryDialog with a fixed type, but it reads getDefaultPage() instead of getPage().
     */
    public static FollowLiveDataResult queryDefaultDialog(boolean refreshSongName) {
        FollowRequestParams params = new FollowRequestParams(UserPrefs.getValidUserId(), FollowRequestParams.TYPE_GROUP_TWO_E);
        params.isAssociatedNav = false;
        params.isRefreshSongName = refreshSongName;
        params.page = com.zaltatro.common.fxdialog.FxDialogManager.getInstance().getDefaultPage();
        return com.zaltatro.common.fxdialog.FxDialogManager.getInstance().query(params);
    }
}
