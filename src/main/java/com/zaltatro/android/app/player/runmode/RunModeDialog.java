package com.zaltatro.android.app.player.runmode;

import android.app.Activity;

import com.zaltatro.android.app.player.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * Asks whether run mode may go on over the mobile network. The caller's listener hears the
 * buttons; its positive answer calls confirm(), which lets run mode go on for this process.
 */
public class RunModeDialog {
    private static volatile boolean mobileNetworkAllowed;

    private MessageDialog dialog;

    /** True if the question is on screen; a finishing activity gets none. */
    public boolean show(Activity activity, DialogClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        dialog = new MessageDialog(activity);
        dialog.setTitle(R.string.run_mode_network_title);
        dialog.setMessage(R.string.run_mode_network_message);
        dialog.setButtonMode(BaseFragmentDialog.MODE_BOTH);
        dialog.setPositiveHint(R.string.run_mode_network_go_on);
        dialog.setNegativeHint(R.string.run_mode_network_player);
        dialog.setOnDialogClickListener(listener);
        dialog.show();
        return true;
    }

    /** The user lets run mode use the mobile network: run mode goes on. */
    public void confirm() {
        mobileNetworkAllowed = true;
        PlayerUtils.startRunMode();
    }

    public static boolean isMobileNetworkAllowed() {
        return mobileNetworkAllowed;
    }
}
