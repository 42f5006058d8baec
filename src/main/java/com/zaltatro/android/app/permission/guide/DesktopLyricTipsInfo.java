package com.zaltatro.android.app.permission.guide;

import android.content.Context;

/**
 * The guide of systems that keep the floating window under "display over other apps". The desktop lyric and the floating ball need that permission; the
 * guide tells where to grant it.
 */
public class DesktopLyricTipsInfo extends BasePermissionGuide {
    public DesktopLyricTipsInfo(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public String getSettingPath() {
        return "进入设置>应用>示例应用>在其他应用上层显示";
    }

    @Override
    public String getActionTitle() {
        return "允许在其他应用上层显示";
    }
}
