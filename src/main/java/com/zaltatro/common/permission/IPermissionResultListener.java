package com.zaltatro.common.permission;

import android.content.Intent;

/**
 * Given to {@link PermissionActivity#permissionSetting}: fills and opens the settings page itself
 * from the intent it is handed.
 */
public interface IPermissionResultListener extends PermissionActivity.RequestListener {
    void onHandleIntent(Intent intent);

    void onHandleActivityResult(PermissionActivity activity, int requestCode, int resultCode, Intent data);

    @Override
    default void onRequestCallback() {
    }
}
