/*
 * Contract for a permission guide: whether it applies, a settings path, and an action title.
 */
package com.zaltatro.android.app.permission.guide;

public interface PermissionGuide {
    boolean isSupported();
    String getSettingPath();
    String getActionTitle();
}
