/*
 * Checks whether the given context holds a permission. A null context or an empty permission name
 * is logged and treated as denied.
 */
package com.zaltatro.svapm.core.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class PermissionUtils {
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            Log.e("PermissionUtils", "checkSelfPermission error: context is null or permission is empty");
            return false;
        } else if (Build.VERSION.SDK_INT >= 23 && context.checkSelfPermission(permission) != 0) {
            return false;
        } else {
            return true;
        }
    }
}
