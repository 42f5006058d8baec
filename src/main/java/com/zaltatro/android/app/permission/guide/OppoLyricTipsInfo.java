package com.zaltatro.android.app.permission.guide;

import android.content.Context;

/**
 * The floating-window guide of the newer ColorOS versions. The desktop lyric and the floating ball need that permission; the
 * guide tells where to grant it.
 */
public class OppoLyricTipsInfo extends BasePermissionGuide {
    public OppoLyricTipsInfo(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public String getSettingPath() {
        return "进入手机管家>权限隐私>悬浮窗管理>示例应用";
    }

    @Override
    public String getActionTitle() {
        return "打开悬浮窗";
    }
}
