/*
 * Chooses the text for permission-denied dialogs by the lowercased Build.MANUFACTURER.
 * getDeniedTitleRes returns a title string resource, and buildStorageMessage picks a storage
 * permission name and formats the full message. Manufacturers that are not listed fall through to
 * the default branch.
 */
package com.zaltatro.fanxing.permission;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;

/**
 * 厂商定制化权限文案
 */

public class ManufacturerPermissionText {

    /**
     * 获取权限被拒绝后的对话框标题资源ID
     */
    public static int getDeniedTitleRes() {
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        
        // Two of the listed manufacturers map to title1. Every other value, including unknown
        // ones, maps to title2.
        switch (manufacturer) {
            case "huawei":
                return R.string.permission_denied_title2;
            case "xiaomi":
                return R.string.permission_denied_title2;
            case "oppo":
                return R.string.permission_denied_title1;
            case "vivo":
                return R.string.permission_denied_title1;
            case "meizu":
                return R.string.permission_denied_title2;
            default:
                return R.string.permission_denied_title2;
        }
    }

    /**
     * 构建存储权限被拒绝的通用文案
     *
     * @param forAction 申请权限的功能描述。例如：“选择图片”
     */
    public static String buildStorageMessage(String forAction) {
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        
        String permissionNameText;
        // Two manufacturers use the storage2 name. The listed others and any unknown value share
        // the storage1 branch.
        switch (manufacturer) {
            case "xiaomi":
            case "oppo":
                permissionNameText = KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage2);
                break;
            case "vivo":
            case "huawei":
            case "meizu":
            default:
                permissionNameText = KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage1);
                break;
        }
        // permissionNameText fills both %1$s and %3$s. With forAction "选择图片", the permission name
        // appears once in the parentheses and again after 开启.
        return String.format("我们需要您的(%1$s)权限才能使用%2$s。请在【设置-应用-星河播放器-权限】中开启%3$s，以正常使用星河播放器功能",
                permissionNameText, forAction, permissionNameText);
    }
}
