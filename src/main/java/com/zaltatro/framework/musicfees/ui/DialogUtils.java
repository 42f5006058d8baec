package com.zaltatro.framework.musicfees.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;

import java.util.Collection;

/**
 * Null-safe helpers with which the fee screens check, close and report around their dialogs.
 */
public class DialogUtils {
    private static final String TAG = "FeeDialogUtils";

    /** A paid action needs a signed-in user: opens the login page for it, entrance naming the action. */
    public static void showLoginTip(Context context, String entrance) {
        com.zaltatro.android.common.utils.KGSystemUtil.startLoginFragment(context, false, entrance);
    }

    public static boolean isDialogShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    public static boolean isShowing(Dialog dialog) {
        return isDialogShowing(dialog);
    }

    /**
     * Dismisses a showing dialog. A dialog whose window is already gone (its activity finished)
     * throws on dismiss; that is logged and ignored.
     */
    public static void dismissSafely(Dialog dialog) {
        if (!isDialogShowing(dialog)) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            DebugLog.e(TAG, "dismiss: " + e);
        }
    }

    public static void dismiss(Dialog dialog) {
        dismissSafely(dialog);
    }

    public static void dismissDialog(Dialog dialog) {
        dismissSafely(dialog);
    }

    public static boolean isEmpty(Collection<?> items) {
        return items == null || items.isEmpty();
    }

    /** The signed-in user's coin balance, as the wallet last answered it. */
    public static float getBalance() {
        return com.zaltatro.common.wallet.protocol.balance.GetWalletBalanceProtocol.getCoin();
    }

    /** The user's VIP discount as a fraction (80 percent is 0.8). */
    public static float getDiscount() {
        return com.zaltatro.common.environment.UserPrefs.getVipDiscount() / 100.0F;
    }

    /** Tells the user a fee flow's message. */
    /** The music package of the account changed: tells the user so. */
    public static void show(Context context) {
        show(context, "音乐包状态已更新");
    }

    public static void show(Context context, String msg) {
        ToastUtils.show(context, msg);
    }

    /** Shows the title and message in a one-button dialog ("我知道了"); nothing when the activity is gone. */
    public static void showMessage(Activity activity, String title, String msg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setButtonMode(0);
        dialog.setNegativeHint("我知道了");
        dialog.show();
    }

    /** A fee flow's alert (a failed payment): as {@link #showMessage}. */
    public static void showAlert(Activity activity, String title, String msg) {
        showMessage(activity, title, msg);
    }
}
