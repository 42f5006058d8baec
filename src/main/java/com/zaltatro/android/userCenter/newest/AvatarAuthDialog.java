package com.zaltatro.android.userCenter.newest;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * Tells the user that the new avatar did not pass the face check. Showing it records the time of
 * the failed check ("last_avatar_change_not_passed_time" in "sp_face_auth"), so that the avatar
 * page checks no new avatar for the next 30 days.
 */
public class AvatarAuthDialog {
    private final Activity activity;

    public AvatarAuthDialog(Activity activity) {
        this.activity = activity;
    }

    public void showAuthDialog() {
        SharedPreferences sp = KGCommonApplication.getContext().getSharedPreferences("sp_face_auth", Context.MODE_PRIVATE);
        sp.edit().putLong("last_avatar_change_not_passed_time", System.currentTimeMillis()).apply();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitleVisible(false);
        dialog.setMessage("你的头像未通过真人认证，认证标识将暂不展示");
        dialog.setButtonMode(BaseFragmentDialog.MODE_POSITIVE);
        dialog.setPositiveHint("我知道了");
        dialog.show();
    }
}
