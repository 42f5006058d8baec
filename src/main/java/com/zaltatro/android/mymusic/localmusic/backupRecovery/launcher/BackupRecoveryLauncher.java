package com.zaltatro.android.mymusic.localmusic.backupRecovery.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.view.BackupAndRecoveryMainFragment;
import com.zaltatro.android.resumeplaylist.ui.BackupAndRecoveryMainActivity;
import com.zaltatro.common.environment.UserPrefs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens the backup and recovery assistant of the local music, and holds what its pages share while
 * one is open. The assistant works on the user's cloud backups, so a user who isn't signed in is
 * sent to the login page first; the local music page reopens the assistant when that login
 * succeeds (the login's source is the entrance).
 */
public class BackupRecoveryLauncher {

    /** The songs of the recovery list that were downloaded, by hash. */
    public static final Map<String, Boolean> downloadedMap = new ConcurrentHashMap<>();

    /** What the recovery page keeps while it is open; it is cleared when the page closes. */
    public static final Map<String, Object> cache = new ConcurrentHashMap<>();

    /** False while a recovery page is open. */
    public static volatile boolean released = true;

    /**
     * Opens the assistant from a page. entrance names the entry point (also the login's source),
     * fo is the statistics path, fromType the kind of entry that the pages report.
     */
    public static void launch(DelegateFragment fragment, String entrance, String fo, int fromType) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        if (!UserPrefs.isLogin()) {
            KGSystemUtil.startLoginFragment(fragment.getActivity(), entrance, fo);
            return;
        }
        fragment.startFragment(BackupAndRecoveryMainFragment.class, arguments(entrance, fo, fromType));
    }

    /** Opens the assistant from the settings, in its own activity; no sign-in is asked for. */
    public static void startLocalRecoveryActivity(Activity activity, String entrance, String fo, String pagePath, int fromType) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, BackupAndRecoveryMainActivity.class)
                .putExtras(arguments(entrance, fo, fromType)));
    }

    /** Opens the assistant as a page in front of the given one; the frame records the opening page's path. */
    public static void startLocalRecoveryFragment(DelegateFragment fragment, String entrance, String fo, String pagePath, int fromType) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        fragment.startFragment(BackupAndRecoveryMainFragment.class, arguments(entrance, fo, fromType));
    }

    private static Bundle arguments(String entrance, String fo, int fromType) {
        Bundle args = new Bundle();
        args.putString("entrance_source", entrance);
        args.putString("fo", fo);
        args.putInt("from_type", fromType);
        return args;
    }
}
