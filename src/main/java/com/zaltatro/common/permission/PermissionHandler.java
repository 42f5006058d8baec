package com.zaltatro.common.permission;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;

import java.util.List;

/**
 * Asks for one permission at a time through {@link KGPermission}; when the user refuses, a dialog
 * with the caller's words offers the app's settings page.
 */
public final class PermissionHandler {

    public static final String[] storagePermissions = Permission.Group.STORAGE;
    /** What the app needs from its start: the storage for its skins and songs. */
    private static final String[] BASIC_PERMISSIONS = storagePermissions;

    private PermissionHandler() {
    }

    public static boolean hasStoragePermission(Context context) {
        return KGPermission.hasPermissions(context, storagePermissions);
    }

    public static boolean hasReadContactsPermission(Context context) {
        return KGPermission.hasPermissions(context, Manifest.permission.READ_CONTACTS);
    }

    /** Whether the app may read the phone's state (IMEI, SIM), asked through the app's own context. */
    public static boolean hasReadPhoneStatePermission() {
        return KGPermission.hasPermissions(KGCommonApplication.getContext(), Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasBasicPermission(Context context) {
        return KGPermission.hasPermissions(context, BASIC_PERMISSIONS);
    }

    public static void requestPermission(Context context, String permission, String deniedHint,
                                         Runnable granted, Runnable denied) {
        requestPermission(context, permission, deniedHint, granted, denied, true);
    }

    public static void requestPermission(Context context, String permission, int deniedHintRes,
                                         Runnable granted, Runnable denied) {
        requestPermission(context, permission, context.getString(deniedHintRes), granted, denied, true);
    }

    /** showDeniedHint false: a refusal only runs denied, without the settings dialog. */
    public static void requestPermission(final Context context, String permission, final String deniedHint,
                                         final Runnable granted, final Runnable denied, final boolean showDeniedHint) {
        KGPermission.with(context).runtime().permission(permission)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if (granted != null) {
                            granted.run();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if (showDeniedHint && !TextUtils.isEmpty(deniedHint)) {
                            showDeniedDialog(context, deniedHint, data, null, null);
                        }
                        if (denied != null) {
                            denied.run();
                        }
                    }
                })
                .start();
    }

    /**
     * As requestPermission, with a rationale dialog first: titleRes and contentRes are its words.
     * Declining the dialog counts as a refusal.
     */
    public static void requestPermissionRationale(final Context context, String permission, int titleRes, int contentRes,
                                                  final String deniedHint, final Runnable granted, final Runnable denied) {
        KGPermission.with(context).runtime().permission(permission)
                .rationale(new KGCommonRational.Builder(context).setTitleResId(titleRes).setContentResId(contentRes).build())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if (granted != null) {
                            granted.run();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if (!TextUtils.isEmpty(deniedHint)) {
                            showDeniedDialog(context, deniedHint, data, null, null);
                        }
                        if (denied != null) {
                            denied.run();
                        }
                    }
                })
                .start();
    }

    public static void requestCameraPermission(Context context, Runnable granted, Runnable denied) {
        requestPermission(context, Manifest.permission.CAMERA, "", granted, denied, false);
    }

    public static void requestCameraPermission(Context context, String deniedHint, Runnable granted, Runnable denied) {
        requestPermission(context, Manifest.permission.CAMERA, deniedHint, granted, denied, true);
    }

    public static void requestCameraPermissionNewDevice(Context context, Runnable granted, Runnable denied) {
        requestCameraPermission(context, granted, denied);
    }

    public static void showCameraPermissionDialog(Context context, String message) {
        showDeniedDialog(context, message, null, null, null);
    }

    /**
     * Says why the permissions are needed and offers the settings page; onSetting runs when the user
     * goes there, onCancel when the user declines.
     */
    public static void showDeniedDialog(final Context context, String message, Object permissions,
                                        final Runnable onSetting, final Runnable onCancel) {
        BaseDialog2 dialog = new BaseDialog2(context);
        dialog.setMessage(message);
        dialog.setPositiveHint(context.getString(android.R.string.ok));
        dialog.setNegativeHint(context.getString(android.R.string.cancel));
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                PermissionActivity.permissionSetting(context, null);
                if (onSetting != null) {
                    onSetting.run();
                }
            }

            @Override
            public void onNegativeClick() {
                if (onCancel != null) {
                    onCancel.run();
                }
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();
    }
}
