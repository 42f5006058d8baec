package com.zaltatro.android.app.permission.guide;

import android.content.Context;

/**
 * The floating-window guide of MIUI, which the dialogs show with their own MIUI steps. The desktop lyric and the floating ball need that permission; the
 * guide tells where to grant it.
 */
public class MiuiLyricTipsInfo extends BasePermissionGuide {
    public MiuiLyricTipsInfo(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public String getSettingPath() {
        return "进入设置>授权管理>应用权限管理>示例应用";
    }

    @Override
    public String getActionTitle() {
        return "开启显示悬浮窗";
    }
}
