/*
 * Runs a storage permission request through KGPermission. The short overload forwards nulls to the
 * full overload, which fills in default texts, shows a rationale, and on grant calls the listener.
 * On denial it shows a non-cancelable dialog whose title and message come from
 * ManufacturerPermissionText. That dialog's left button opens the app settings page through
 * openAppSettings.
 */
package com.zaltatro.fanxing.permission;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Setting;

public class PermissionDialogs {

    /**
     * 请求存储权限
     */
    public static void requestStoragePermission(Context context, final View.OnClickListener listener) {
        // Null hints make the full overload use its default rationale and action texts.
        requestStoragePermission(context, null, null, listener);
    }

    /**
     * 请求存储权限，带自定义提示文案
     *
     * @param context           上下文
     * @param rationaleHint     权限说明提示文案，为空则使用默认文案
     * @param forAction         功能描述，用于拒绝时的提示文案，为空则使用默认文案
     * @param genuineOonClickListener 权限授予后的回调
     */
    public static void requestStoragePermission(Context context, String rationaleHint, String forAction, final View.OnClickListener genuineOonClickListener) {
        // A context that is not an Activity returns silently: no request is made, no dialog is
        // shown and the listener is never called.
        if (!(context instanceof Activity)) {
            return;
        }
        // TextUtils.isEmpty treats both null and "" as missing, so either one gets the default.
        if (TextUtils.isEmpty(rationaleHint)) {
            rationaleHint = "我们需要您的（存储空间）权限才能使用直播间相关功能。";
        }
        if (TextUtils.isEmpty(forAction)) {
            forAction = "直播间相关功能";
        }
        // Read and write storage are requested together as a single runtime request.
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        Activity hostActivity = (Activity) context;
        // The denied message is built once, before the request, and captured by the onDenied
        // lambda.
        final String deniedHint = ManufacturerPermissionText.buildStorageMessage(forAction);
        KGPermission.with(context)
                .runtime()
                .permission(permissions)
                .rationale(KGCommonRational.newInstance(hostActivity, "允许使用您的（存储空间）权限？", rationaleHint))
                .onDenied(data -> showDeniedDialog(context, deniedHint))
                .onGranted(data -> {
                    if (genuineOonClickListener != null) {
                        // The listener receives a null View, so listeners passed here must not use
                        // their argument.
                        genuineOonClickListener.onClick(null);
                    }
                })
                .start();
    }

    /**
     * 显示权限被拒绝后的对话框
     * 左侧按钮跳转系统设置，右侧按钮不做处理
     */
    public static void showDeniedDialog(Context context, String message) {
        // 使用自定义布局显示内容
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_permission_acquire, null);
        // The inflated layout must contain a TextView with id tv_content, or the cast or setText
        // call fails.
        TextView contentView = (TextView) dialogView.findViewById(R.id.tv_content);
        contentView.setText(message);
        
        PermissionDialog dialog = new PermissionDialog(context)
                .withTitle(ManufacturerPermissionText.getDeniedTitleRes())
                .withContent(dialogView)
                .withLeftButton(R.string.permission_denied_btn_left, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // A null action means nothing is called back when the user returns from
                        // settings.
                        openAppSettings(context, null);
                    }
                })
                .withRightButton(R.string.permission_denied_btn_right, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // 取消，不做任何处理
                    }
                });
        // Back and outside touches cannot dismiss the dialog; only its two buttons close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 打开应用设置页面
     *
     * @param context 上下文
     * @param action  从设置页面返回后的回调（可选）
     */
    private static void openAppSettings(Context context, Setting.Action action) {
        // The settings page is opened through the permission library's setting request rather than
        // a hand-built Intent.
        KGPermission.with(context)
                .runtime()
                .setting()
                .onComeback(action)
                .start();
    }
}
