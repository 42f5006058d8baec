package com.zaltatro.android.aiRead.player;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ToastUtils;

/**
 * What the AI reading pages tell the user when an action on an author fails.
 */
public class AIPlayerControl {

    public static void onFollowFailed() {
        ToastUtils.show(KGCommonApplication.getContext(),
                KGCommonApplication.getContext().getString(R.string.ai_follow_failed));
    }

    public static void onUnfollowFailed() {
        ToastUtils.show(KGCommonApplication.getContext(),
                KGCommonApplication.getContext().getString(R.string.ai_unfollow_failed));
    }
}
