package com.zaltatro.android.app.permission.guide;

import android.content.Context;

/**
 * The floating-window guide of the older ColorOS versions. The desktop lyric and the floating ball need that permission; the
 * guide tells where to grant it.
 */
public class ColorOsLyricTipsInfo extends BasePermissionGuide {
    public ColorOsLyricTipsInfo(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public String getSettingPath() {
        return "进入设置>应用管理>示例应用>权限";
    }

    @Override
    public String getActionTitle() {
        return "允许悬浮窗";
    }
}
