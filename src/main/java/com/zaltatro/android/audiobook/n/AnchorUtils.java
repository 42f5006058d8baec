/*
 * Static helpers used by the anchor code: a per-user verified check and a text read that tolerates
 * null.
 */
package com.zaltatro.android.audiobook.n;

import android.widget.TextView;

import com.zaltatro.android.audiobook.asset.main.AssetSyncState;
import com.zaltatro.common.environment.UserPrefs;

public class AnchorUtils {

    public static boolean isCurrentUserVerified() {
        if (!UserPrefs.hasValidUser()) {
            return false;
        }
        // True only when the stored mark is set and its recorded id equals the id of the user now
        // signed in.
        return AssetSyncState.getInstance().isSyncing() &&
                AssetSyncState.getInstance().getLastSyncTime() == UserPrefs.getValidUserId();
    }

    public static String getTextSafe(TextView view) {
        if (view == null || view.getText() == null) {
            return "";
        }
        return view.getText().toString();
    }

}
