/*
 * Dialog that shows a share text and a button that opens the com.tencent.mm app so the user can
 * paste it there. Closing the dialog also finishes the activity it was built with. The constructor
 * sets the button wording and the text, and passes the text to MainTaskRunner.run. The share
 * button launches that app if it is installed, or shows an install notice if not, and then
 * dismisses. dismiss is overridden, so every dismissal reports to DataCollector and then goes
 * through closeDialog.
 */
package com.zaltatro.android.app.minigame.invite;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.AppInstallChecker;
import com.zaltatro.fanxing.core.common.util.MainTaskRunner;
import com.zaltatro.framework.musicfees.ui.BaseFeeDialog;

public class WeChatShareDialog extends BaseFeeDialog implements View.OnClickListener {

    private Activity activity;
    /**
     * True selects the wording for pasting to a friend; false selects the wording for pasting to
     * the moments feed.
     */
    private boolean friendShare;
    private String shareText;

    public WeChatShareDialog(Activity activity, String s, boolean friendShare) {
        super(activity, R.style.ew);
        this.activity = activity;
        this.friendShare = friendShare;
        this.shareText = s;
        //不能点击屏幕消失，否则 activity 会结束
        setCanceledOnTouchOutside(false);
        bindListeners(activity);
        populateViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.by2;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable e) {
            //防止Collect挂掉
        }
        handleClick(v);
    }

    public void handleClick(View v) {
        int id = v.getId();
        // b64 is the close button; kx_ is the share button, whose text populateViews sets.
        if (id == R.id.b64) {
            dismissWithoutAction();
        } else if (id == R.id.kx_) {
            shareToWeChat();
        }
    }

    /**
     * Every dismiss call, including those from shareToWeChat and the close button, passes through
     * here.
     */
    @Override
    public void dismiss() {
        try {
            DataCollector.getInstance().onDialogDismiss(this);
        } catch (Throwable e) {
            //防止Collect挂掉
        }
        closeDialog();
    }

    public void closeDialog() {
        super.dismiss();
        // Dismissing this dialog always ends the activity passed to the constructor.
        activity.finish();
    }

    private void bindListeners(Context context) {
        findViewById(R.id.b64).setOnClickListener(this);
        findViewById(R.id.kx_).setOnClickListener(this);
    }

    private void populateViews() {
        ((TextView) findViewById(R.id.kx_)).setText(friendShare ? "去微信粘贴给好友" : "去微信朋友圈粘贴");
        ((TextView) findViewById(R.id.kx9)).setText(shareText);
        MainTaskRunner.run(activity, shareText);
    }

    private void shareToWeChat() {
        // Nothing happens, not even a dismiss, once the Activity is finishing.
        if (mContext == null || ((Activity) mContext).isFinishing()) {
            return;
        }

        //未安装调起微信提醒
        if (AppInstallChecker.isInstalled(activity, "com.tencent.mm")) {
            Intent intent = new Intent();
            // Targets the launcher activity of com.tencent.mm explicitly, started in a new task.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            activity.startActivity(intent);
        } else {
            // Shown instead of launching when the package is missing; it asks the user to install
            // the app and has a single confirm button label.
            MessageDialog dialog = new MessageDialog(mContext);
            dialog.setTitle("提示");
            dialog.setNegativeHint("确定");
            dialog.setMessage("请安装微信后使用");
            dialog.setButtonMode(0);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        // Runs on both branches, so through the override the host activity is finished either way.
        dismiss();
    }

    private void dismissWithoutAction() {
        dismiss();
    }
}
