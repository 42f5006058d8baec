package com.zaltatro.fanxing.util;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * What the live and short-video pages share about the network and the account: the one dialog
 * that asks before going on without a usable network (or on mobile data), the offline tips, and
 * the way to the login page. Only one such dialog is up at a time; a page that asks again while it
 * shows gets the shown one.
 */
public final class FanxingUtils {
    private static final String LOGIN_ENTRANCE = "直播";

    private static CommonDialog networkDialog;

    private FanxingUtils() {
    }

    /** Asks whether to go on without a usable network; the listener hears the answer. */
    public static void showNetworkDialog(Activity activity, CommonDialog.DialogClickListener listener) {
        showDialog(activity, listener);
    }

    /** Asks whether to go on over mobile data; the listener hears the answer. */
    public static void showMobileNetDialog(Activity activity, CommonDialog.DialogClickListener listener) {
        showDialog(activity, listener);
    }

    private static void showDialog(Activity activity, CommonDialog.DialogClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (networkDialog != null && networkDialog.isDialogShowing()) {
            networkDialog.setDialogClickListener(listener);
            return;
        }
        networkDialog = new CommonDialog(activity);
        networkDialog.setDialogClickListener(listener);
        networkDialog.showDialog();
    }

    public static void dismissNetworkDialog() {
        if (networkDialog != null) {
            networkDialog.dismissDialog();
            networkDialog = null;
        }
    }

    public static void dismissMobileNetDialog() {
        dismissNetworkDialog();
    }

    /** The user closed the dialog some other way (a page of its own answered it). */
    public static void onNetworkDialogClosed() {
        dismissNetworkDialog();
    }

    /** The live pages are left: a question still up goes. */
    public static void reset() {
        dismissNetworkDialog();
    }

    /** The activity goes: the dialog it shows goes with it. */
    public static void release(Activity activity) {
        if (networkDialog != null && networkDialog.getOwnerActivity() == activity) {
            networkDialog.dismissDialog();
            networkDialog = null;
        }
    }

    public static void showOfflineTip(Context context) {
        DisplayUtils.showOfflineTip(context);
    }

    public static void showOfflineDialog(Context context) {
        DisplayUtils.showOfflineDialog(context);
    }

    /** No network at all: says so. */
    public static void handleNoNetwork(Context context) {
        DisplayUtils.showNetworkError(context);
    }

    /** The network is up but the app may not use it yet (offline mode): says so. */
    public static void handleNotReady(Context context) {
        DisplayUtils.showOfflineDialog(context);
    }

    /** Opens the login page. */
    public static void startLogin(Context context) {
        KGSystemUtil.startLoginFragment(context, false, LOGIN_ENTRANCE);
    }
}
