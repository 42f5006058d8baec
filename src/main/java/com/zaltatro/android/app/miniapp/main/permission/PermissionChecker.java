package com.zaltatro.android.app.miniapp.main.permission;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGPermission;

import java.util.List;

/**
 * What a mini app may read of the user, per app (pid) and kind: 1 the user's profile, 2 the
 * location, 3 the listening data. The user allows a kind once in a dialog; the grant is kept on
 * the device with its time, and the app's settings page can revoke or grant it again. The static
 * requestPermission asks Android for storage, which image saving, image sharing and screenshots
 * need.
 */
public class PermissionChecker {

    public static final int TYPE_USER_INFO = 1;
    public static final int TYPE_LOCATION = 2;
    public static final int TYPE_LISTEN_DATA = 3;

    private static final String PREFS = "miniapp_permission";
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final PermissionChecker INSTANCE = new PermissionChecker();

    /** The outcome of a request: allowed now, allowed already (or for this use only), or denied. */
    public interface PermissionCallback {
        void onGranted();

        void onPartialGranted();

        void onDenied();
    }

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    /** True when the kind was granted to pid no longer than maxAgeMs ago (0 or less: any age). */
    public static boolean isGranted(int type, String pid, long maxAgeMs) {
        long grantedAt = prefs().getLong(grantKey(type, pid), 0L);
        if (grantedAt <= 0) {
            return false;
        }
        return maxAgeMs <= 0 || System.currentTimeMillis() - grantedAt <= maxAgeMs;
    }

    /** Asks the user for the kind unless it is granted already. */
    public void check(Context context, int type, String pid, PermissionCallback callback) {
        requestPermission(context, type, pid, callback);
    }

    public void requestPermission(Context context, final int type, final String pid,
            final PermissionCallback callback) {
        if (isGranted(type, pid, 0)) {
            callback.onPartialGranted();
            return;
        }
        MessageDialog dialog = new MessageDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleVisible(false);
        dialog.setMessage("小程序申请获取你的" + kindName(type) + "，是否允许？");
        dialog.setButtonMode(2);
        dialog.setPositiveHint("允许");
        dialog.setNegativeHint("拒绝");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                grant(type, pid);
                callback.onGranted();
            }

            @Override
            public void onNegativeClick() {
                callback.onDenied();
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();
    }

    public void grant(int type, String pid) {
        prefs().edit().putLong(grantKey(type, pid), System.currentTimeMillis()).apply();
    }

    public void revoke(int type, String pid) {
        prefs().edit().remove(grantKey(type, pid)).apply();
    }

    /** True once the user has been asked to confirm revoking the kind for pid. */
    public boolean isRevokeConfirmed(int type, String pid) {
        return prefs().getBoolean(revokeKey(type, pid), false);
    }

    public void markRevokeConfirmed(int type, String pid) {
        prefs().edit().putBoolean(revokeKey(type, pid), true).apply();
    }

    /** Asks Android for storage access; held already, the callback hears onPartialGranted. */
    public static void requestPermission(final PermissionCallback callback) {
        Context context = KGCommonApplication.getContext();
        if (KGPermission.hasPermissions(context, STORAGE)) {
            callback.onPartialGranted();
            return;
        }
        KGPermission.with(context).runtime().permission(STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        callback.onGranted();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        callback.onDenied();
                    }
                })
                .start();
    }

    private static String kindName(int type) {
        switch (type) {
            case TYPE_USER_INFO:
                return "用户信息";
            case TYPE_LOCATION:
                return "位置信息";
            case TYPE_LISTEN_DATA:
                return "听歌数据";
            default:
                return "权限";
        }
    }

    private static String grantKey(int type, String pid) {
        return "grant_" + type + "_" + pid;
    }

    private static String revokeKey(int type, String pid) {
        return "revoke_confirmed_" + type + "_" + pid;
    }

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
