/*
 * Makes sure the microphone permission is held before recording and reports the outcome through a
 * two-method callback. Below API 23, or when the permission is already held, onGranted2 is called
 * synchronously. Otherwise a runtime request runs with a rationale dialog, and each of grant,
 * denial and cancelling the rationale is routed to the callback. Only a denial also posts
 * RecordPermissionDeniedEvent on the default EventBus, and a null callback is allowed throughout.
 */
package com.zaltatro.android.audioidentify.helper;

import android.app.Activity;
import android.os.Build;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audioidentify.model.RecordPermissionDeniedEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Permission;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PermissionHelper {

    /**
     * Receives the result of requestRecordPermission; cancelling the rationale dialog is also
     * delivered as onDenied2.
     */
    public interface PermissionCallback {
        void onGranted2();
        void onDenied2();
    }

    public static void requestRecordPermission(Activity activity, PermissionCallback callback) {
        // Before API 23, permissions are granted at install time, so no runtime request is made.
        if (Build.VERSION.SDK_INT < 23) {
            if (callback != null) {
                callback.onGranted2();
            }
            return;
        }

        if (KGPermission.hasPermissions(KGApplication.getContext(), Permission.Group.MICROPHONE)) {
            if (callback != null) {
                callback.onGranted2();
            }
            return;
        }

        // The application context drives the request, while the activity is used only to show the
        // rationale dialog.
        KGPermission.with(KGApplication.getContext())
                .runtime()
                .permission(Permission.Group.MICROPHONE)
                .rationale(new KGCommonRational.Builder(activity)
                        .setTitleResId(R.string.nn)
                        .setContentResId(com.zaltatro.common.R.string.comm_rational_record_content_audio_identify)
                        .setLocationResId(R.string.no)
                        .setCancelRequestListener(
                                () -> notifyCancelled(callback)
                        ).build())
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        handleDenied(data);
                    }

                    private void handleDenied(List<String> data) {
                        // The event is posted before the callback and even when the callback is
                        // null, so subscribers learn of every denial.
                        EventBus.getDefault().post(new RecordPermissionDeniedEvent());
                        if (callback != null) {
                            callback.onDenied2();
                        }
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        handleGranted(data);
                    }

                    private void handleGranted(List<String> data) {
                        if (callback != null) {
                            callback.onGranted2();
                        }
                    }
                })
                .start();
    }

    /**
     * A cancelled rationale maps to onDenied2 without posting the denial event, so EventBus
     * subscribers only see real denials.
     */
    private static void notifyCancelled(PermissionCallback callback) {
        if (callback != null) {
            callback.onDenied2();
        }
    }
}
