package com.zaltatro.android.app.permission.guide;

import android.content.Context;

/**
 * The floating-window guide of Funtouch OS. The desktop lyric and the floating ball need that permission; the
 * guide tells where to grant it.
 */
public class VivoLyricTipsInfo extends BasePermissionGuide {
    public VivoLyricTipsInfo(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public String getSettingPath() {
        return "进入i管家>软件管理>悬浮窗管理>示例应用";
    }

    @Override
    public String getActionTitle() {
        return "开启悬浮窗";
    }
}
