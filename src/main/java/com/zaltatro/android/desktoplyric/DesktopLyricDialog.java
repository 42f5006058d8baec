package com.zaltatro.android.desktoplyric;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.permission.KGPermission;

/**
 * Tells the user that a lyric shown outside the app (type 5: in the status bar; otherwise on the
 * desktop) needs the floating window permission, and asks for it. The listener's positive click
 * comes only once the permission is granted; declining either step gives the negative click.
 */
public class DesktopLyricDialog extends MessageDialog {
    public static final int TYPE_STATUS_BAR_LYRIC = 5;

    private final int type;
    private final Context hostContext;
    private DialogClickListener clickListener;

    public DesktopLyricDialog(Context context, int type) {
        super(context);
        this.type = type;
        this.hostContext = context;
        setMessage(type == TYPE_STATUS_BAR_LYRIC ? "显示状态栏歌词需要开启悬浮窗权限" : "显示桌面歌词需要开启悬浮窗权限");
        setPositiveHint("去开启");
        setNegativeHint("取消");
    }

    @Override
    public void setOnDialogClickListener(DialogClickListener listener) {
        this.clickListener = listener;
        super.setOnDialogClickListener(listener);
    }

    @Override
    protected void onPositiveBtnClick() {
        dismiss();
        Context context = hostContext;
        if (KGPermission.hasFloatWindowPermission(context)) {
            notifyGranted();
            return;
        }
        if (!(context instanceof Activity)) {
            notifyDenied();
            return;
        }
        FloatPermissionDialog.show((Activity) context, this, type, new FloatPermissionDialog.Callback() {
            @Override
            public void onGranted() {
                notifyGranted();
            }

            @Override
            public void onDenied() {
                notifyDenied();
            }
        });
    }

    private void notifyGranted() {
        if (clickListener != null) {
            clickListener.onPositiveClick();
        }
    }

    private void notifyDenied() {
        if (clickListener != null) {
            clickListener.onNegativeClick();
        }
    }
}
