/*
 * Dialog offering to import local songs from an old phone, with close, cancel and import controls.
 * Two flags decide what closing does: stopOnDismiss lets the dismiss listener tell
 * LocalMusicRecoveryManager that recovery is done, and notifyOnDismiss lets dismiss post one
 * DownloadEvent. Close and cancel leave both set; import first checks for a network and online
 * mode, then clears both flags, dismisses and launches the recovery screen. Showing sets the
 * static isShowing flag and runs DialogRefreshTask on a worker thread, and dismissing clears the
 * flag.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.download.event.DownloadEvent;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.launcher.BackupRecoveryLauncher;
import com.zaltatro.android.mymusic.localmusic.recoveryguide.LocalMusicRecoveryManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

public class BackupRecoveryDialog extends  BaseDialog implements View.OnClickListener {
    private Context context;
    private DelegateFragment fragment;
    private boolean stopOnDismiss = true;
    private boolean notifyOnDismiss = true;
    private KGCommonButton importButton;
    private View contentView;
    private View closeIcon;
    private View cancelButton;
    private String sourceTag;
    /**
     * Static, so it is shared by every instance and is true between showWithTask and dismiss.
     */
    public static boolean isShowing = false;
    public BackupRecoveryDialog(DelegateFragment fragment, String source) {
        super(fragment.getContext(), R.style.ew);
        this.context = fragment.getContext();
        this.fragment = fragment;
        // initViews inflates contentView, so it must run before setContentView; sourceTag is read
        // only on clicks, so setting it afterwards is enough.
        initViews();
        this.sourceTag = source;
        this.setContentView(contentView);
    }
    private void initViews() {
        this.adjustWindow(this.context);
        this.setCanceledOnTouchOutside(true);
        contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.ms, (ViewGroup) null);
        closeIcon = contentView.findViewById(R.id.fh7);
        importButton = (KGCommonButton) contentView.findViewById(R.id.fh8);
        cancelButton = contentView.findViewById(R.id.fh6);
        closeIcon.setOnClickListener(this);
        importButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The listener checks stopOnDismiss when it runs, so clearing the flag before dismiss is
        // enough to stop the recovery-done notice.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (BackupRecoveryDialog.this.stopOnDismiss)
                    LocalMusicRecoveryManager.getInstance().notifyRecoveryDone();
            }
        });
        importButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
    }
    protected void adjustWindow(Context context) {
        Window window = this.getWindow();
        if (window != null) {
            // The decor view gets 43 dp of padding on the left and right, and width -1
            // (MATCH_PARENT) with height -2 (WRAP_CONTENT), so the dialog spans the screen less 43
            // dp on each side and is as tall as its content.
            int margin = DisplayUtil.dpToPx(context, 43.0F);
            View decorView = window.getDecorView();
            decorView.setPadding(margin, 0, margin, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = -1;
            attributes.height = -2;
            window.setAttributes(attributes);
        }
    }
    public void handleClick(View view) {

        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.BACKUP_RECOVERY_DIALOG);
        switch (view.getId()) {
            // Close and cancel are handled the same way, and the dismissal posts a DownloadEvent
            // because notifyOnDismiss is set to true.
            case R.id.fh6:
            case R.id.fh7:
                StatisticsReporter.report(task.setFt(sourceTag).setSvar1("关闭"));
                this.notifyOnDismiss = true;
                this.dismiss();
                break;
            case R.id.fh8:
                // The import runs before the report, so the click is reported even when the import
                // stops early for lack of a network.
                this.importFromOldPhone();
                StatisticsReporter.report(task.setFt(sourceTag).setSvar1("从旧手机导入本地歌曲"));
                break;
            default:
                break;
        }
    }
    private void importFromOldPhone() {
        // The network is checked first and online mode second, and each ends the click without
        // dismissing the dialog.
        if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
            fragment.showToast("未找到可用的网络连接");
            return;
        }
        if (!UserPrefs.isOnline()) {
            DisplayUtils.showNetworkModeDialog(fragment.getContext());
            return;
        }
        // Clearing both flags before dismiss means leaving for the recovery screen neither posts a
        // DownloadEvent nor reports recovery as done.
        this.stopOnDismiss = false;
        this.notifyOnDismiss = false;
        this.dismiss();
        BackupRecoveryLauncher.launch(this.fragment, "backup_recovery_footer", this.sourceTag+"/弹窗", 2);
    }
    public void showWithTask() {
        super.show();
        isShowing = true;
        ThreadUtils.runOnWorkerThread(new DialogRefreshTask(this));
    }
    @Override
    public void dismiss() {
        super.dismiss();
        isShowing = false;
        // The flag is reset before posting, so only the first dismissal after it was set posts a
        // DownloadEvent.
        if (this.notifyOnDismiss) {
            this.notifyOnDismiss = false;
            EventBus.getDefault().post(new DownloadEvent());
        }
    }
    @Override
    public void onClick(View v) {
        // Tracking errors are ignored so that the click is still handled.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
        }
        this.handleClick(v);
    }
    @Override
    public void show() {
        // showWithTask calls super.show, not this override, so there is no recursion, and every
        // show also runs the refresh task.
        this.showWithTask();
        try {
            DataCollector.getInstance().trackShow(this);
        } catch (Throwable ignored) {
        }
    }
}
