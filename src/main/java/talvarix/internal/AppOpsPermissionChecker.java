package talvarix.internal;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class AppOpsPermissionChecker {
    protected Context context;
    protected AppOpsManager appOpsManager;
    protected Method checkOpMethod;
    protected int modeAllowed;
    protected int modeDefault;

    static {
        SdkLoadIndicator_58.trigger();
    }

    @TargetApi(19)
    public AppOpsPermissionChecker(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return;
        }
        this.appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            this.checkOpMethod = AppOpsManager.class.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
            Field declaredField = AppOpsManager.class.getField("MODE_ALLOWED");
            Field declaredField2 = AppOpsManager.class.getField("MODE_DEFAULT");
            declaredField.setAccessible(true);
            declaredField2.setAccessible(true);
            this.modeAllowed = declaredField.getInt(AppOpsManager.class);
            this.modeDefault = declaredField2.getInt(AppOpsManager.class);
        } catch (Throwable ignored) {
        }
    }

    @TargetApi(19)
    private int checkOpPermission(String opString, String permissionString) {
        if (this.context != null && this.appOpsManager != null && this.checkOpMethod != null) {
            try {
                Field declaredField = AppOpsManager.class.getField(opString);
                if (declaredField != null) {
                    declaredField.setAccessible(true);
                    int i = declaredField.getInt(AppOpsManager.class);
                    int intValue = ((Integer) this.checkOpMethod.invoke(this.appOpsManager, new Object[]{Integer.valueOf(i), Integer.valueOf(Process.myUid()), this.context.getPackageName()})).intValue();
                    if (intValue == this.modeDefault) {
                        return this.context.checkCallingOrSelfPermission(permissionString);
                    }
                    if (intValue == this.modeAllowed) {
                        return 0;
                    }
                    return -1;
                }
                return 0;
            } catch (Throwable ignored) {
            }
        }
        return -1;
    }

    public final int checkPermission(int i, String str) {
        int i2 = Build.VERSION.SDK_INT;
        if (i2 < 23 || this.context == null) {
            return 0;
        }
        if (i2 < 28) {
            if (this.context.getApplicationInfo().targetSdkVersion < 23) {
                if (i == 11) {
                    return checkOpPermission("OP_READ_CALL_LOG", str);
                }
                if (i == 14) {
                    return checkOpPermission("OP_READ_SMS", str);
                }
                if (i == 21) {
                    return checkOpPermission("OP_READ_CONTACTS", str);
                }
            }
            return this.context.checkCallingOrSelfPermission(str);
        }
        return this.context.checkCallingOrSelfPermission(str);
    }
}
