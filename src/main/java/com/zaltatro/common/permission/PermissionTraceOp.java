/*
 * Records which permission rationales have been shown and limits how often a rationale dialog may
 * reappear per request point. handlePermissionTrace installs a RationaleTrace callback that stores
 * a flag in CommentSettingPrefs under permission#text. setRationaleDialogDeniedTime stores the
 * denial time under the request-point id, and canShowRationaleDialog compares that time against
 * BLOCK_INTERVAL.
 */
package com.zaltatro.common.permission;

import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.permission.rationale.RationaleTrace;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.core.util.ToastUtils;
import com.zaltatro.framework.setting.comment.CommentSettingPrefs;

import org.jetbrains.annotations.NotNull;

public class PermissionTraceOp {

    /**
     * Read once at class load from MiniConfigManager. The default 1000*60*60*24*2 is 172,800,000
     * ms, two days, and fits within int arithmetic.
     */
    private static final long BLOCK_INTERVAL = MiniConfigManager.getInstance().getLong(ConfigKeys.PermissionKeys.RATIONAL_BLOCK_INTERVAL,1000 * 60 * 60 * 24 * 2);

    public static void handlePermissionTrace() {
        RationaleTrace.getInstance().setTraceCallback(new RationaleTrace.TraceCallback() {
            @Override
            public void onTraceOccur(String[] permissions, String requestText) {
                // A null array records nothing; otherwise each permission is flagged separately
                // with the same request text.
                if(permissions == null){
                    return;
                }

                for(String permission : permissions){
                    CommentSettingPrefs.getInstance().writeBoolean(getKey(permission,requestText),true);
                }
            }

            @Override
            public boolean hasShowPermissionRationale(String text, String permission) {
                return CommentSettingPrefs.getInstance().readBoolean(getKey(permission, text), false);
            }
        });

    }


    /**
     * 是否可以显示权限申请的弹窗
     *
     * @param force  强制申请
     * @param id 申请点id
     * @return true 显示
     */
    public static boolean canShowRationaleDialog(boolean force, String id) {
        // An empty id blocks the dialog, with a report and a toast, only in debug builds; release
        // builds allow it.
        if(TextUtils.isEmpty(id)){
            if(DebugLog.DEBUG){
                ExceptionReporter.getInstance().report(11736078);
                ToastUtils.showWithDuration(KGCommonApplication.getContext(),"没有设置申请权限业务id，本次取消",Toast.LENGTH_SHORT);
                return false;
            }

            return true;
        }

        if (force) {
            return true;
        }

        // A stored time later than now, as after the clock is set back, is reset to 0 so the block
        // does not last until the clock catches up.
        long record = CommentSettingPrefs.getInstance().readLong(id, 0);
        if (record > System.currentTimeMillis()) {
            CommentSettingPrefs.getInstance().writeLong(id, 0);
            record = 0;
        }

        // If denied at time T and asked again at T + 1 day, one day is not above two, so this
        // returns false; at T + 3 days it returns true. A missing record reads 0, so the first
        // request passes.
        return System.currentTimeMillis() - record > BLOCK_INTERVAL;
    }

    /**
     *
     * @param id 申请点id
     */
    public static void setRationaleDialogDeniedTime(String id) {
        if(TextUtils.isEmpty(id)){
            return;
        }
        CommentSettingPrefs.getInstance().writeLong(id, System.currentTimeMillis());
    }




    /**
     * Joins the two parts with #, e.g. getKey("CAMERA", "text") gives "CAMERA#text". A null part
     * becomes "null" through string concatenation.
     */
    @NotNull
    public static String getKey(String s, String s2) {
        return s + "#" + s2;
    }
}
