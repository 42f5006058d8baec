package com.zaltatro.android.app.miniapp.main.permission;

import com.zaltatro.common.permission.PermissionActivity;

/**
 * The permission window of the mini-app stack screens: the same window as PermissionActivity,
 * declared apart so that it opens in the stack's own task (PermissionGlobalSetting).
 */
public class PermissionActivity1 extends PermissionActivity {
}
