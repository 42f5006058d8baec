package com.zaltatro.android.mymusic.localmusic.backupRecovery.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.view.BackupAndRecoveryActivity;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.view.BackupAndRecoveryFragment;

/**
 * Opens the recovery page of one device's backed-up songs: as a page in front of the assistant's,
 * or, when the assistant runs in its own activity (from the settings), in an activity of its own.
 */
public class RecoveryNavigator {

    private RecoveryNavigator() {
    }

    public static void openFromFragment(DelegateFragment fragment, String entrance, String fo, String pagePath,
                                        int fromType, DeviceInforsResult.DeviceSubEntity device) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        fragment.startFragment(BackupAndRecoveryFragment.class, arguments(entrance, fo, fromType, device));
    }

    public static void openFromActivity(Activity activity, String entrance, String fo, String pagePath,
                                        int fromType, DeviceInforsResult.DeviceSubEntity device) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, BackupAndRecoveryActivity.class)
                .putExtras(arguments(entrance, fo, fromType, device)));
    }

    private static Bundle arguments(String entrance, String fo, int fromType, DeviceInforsResult.DeviceSubEntity device) {
        Bundle args = new Bundle();
        args.putString("entrance_source", entrance);
        args.putString("fo", fo);
        args.putInt("from_type", fromType);
        args.putParcelable("device_entity", device);
        return args;
    }
}
