package com.zaltatro.android.desktoplyric;

import android.app.Activity;

import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGPermission;

/**
 * Asks the user for the permission to draw over other apps, which the floating player and the
 * desktop lyric need; the answer comes back through {@link Callback}. {@code source} names the
 * feature that asks, {@code type} the place of the request.
 */
public class FloatPermissionDialog {

    public interface Callback {
        void onGranted();

        void onDenied();
    }

    public static void show(Activity activity, Object source, int type, final Callback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        KGPermission.with(activity).overlay()
                .onGranted(new Action<Void>() {
                    @Override
                    public void onAction(Void data) {
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }
                })
                .onDenied(new Action<Void>() {
                    @Override
                    public void onAction(Void data) {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                })
                .start();
    }
}
