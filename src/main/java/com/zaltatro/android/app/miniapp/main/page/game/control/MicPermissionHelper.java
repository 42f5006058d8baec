/*
 * Runs a callback once the app holds the RECORD_AUDIO permission, and asks for the permission at
 * runtime when it is missing. The caller's context is used for the rationale dialog and the denial
 * toast, while the check and request use the application context.
 */
package com.zaltatro.android.app.miniapp.main.page.game.control;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.ToastUtils;

import java.util.List;

/**
 * 描述：语音权限
 */
public class MicPermissionHelper {
    /*****
     * 申请录音权限
     */
    public static void requestRecordPermission(final Context context, final Runnable callback) {
        // If the permission is already granted, the callback runs synchronously on the caller's
        // thread and no request is made.
        if (KGPermission.hasPermissions(KGApplication.getContext(), "android.permission.RECORD_AUDIO")) {
            callback.run();
        } else {
            KGPermission.RuntimeRequest request = KGPermission.with(KGCommonApplication.getContext()).runtime()
                    .permission("android.permission.RECORD_AUDIO");
            // The rationale dialog needs an Activity, so with any other context the request goes
            // ahead with no explanation shown.
            if (context instanceof Activity) {
                request.rationale(new KGCommonRational.Builder((Activity) context)
                        .setTitleResId(R.string.nn)
                        .setContentResId(com.zaltatro.common.R.string.comm_rational_record_content_game_mic)
                        .setLocationResId(R.string.no).
                                build());
            }
            // The callback runs only on grant. On denial the user sees a toast asking them to
            // check the permission, and the callback is never run.
            request.onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> v) {
                            callback.run();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> v) {
                            ToastUtils.show(context, "请检查录音权限");
                        }
                    })
                    .start();
        }
    }
}
