/*
 * Guide for the notification permission. It reports itself unsupported and returns fixed
 * Chinese-language text for the settings path and the action title.
 */
package com.zaltatro.android.app.permission.guide;

import android.content.Context;

public class NotificationPermissionGuide extends BasePermissionGuide {
    public NotificationPermissionGuide(Context context, int type){
        super(context,type);
    }
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public String getSettingPath() {
        return "进入手机管家>权限管理>应用权限>示例应用>通知栏消息";
    }


    @Override
    public String getActionTitle() {
        return "打开通知栏消息";
    }
}
