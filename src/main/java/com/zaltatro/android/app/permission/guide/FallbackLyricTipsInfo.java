package com.zaltatro.android.app.permission.guide;

import android.content.Context;

/**
 * The floating-window guide of a system the app does not know. The desktop lyric and the floating ball need that permission; the
 * guide tells where to grant it.
 */
public class FallbackLyricTipsInfo extends BasePermissionGuide {
    public FallbackLyricTipsInfo(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public String getSettingPath() {
        return "进入设置>应用管理>示例应用";
    }

    @Override
    public String getActionTitle() {
        return "开启悬浮窗权限";
    }
}
