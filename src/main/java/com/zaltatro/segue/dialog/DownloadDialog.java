/*
 * Shows accompaniment download progress in a full-screen dialog and turns download results into
 * shared state. The constructor takes a SegueLyricDelegate from the controller.
 * applyDownloadResult writes file paths, the failure flag and the pending KtvDownloadInfo into it.
 * showRetryDialog later reads that same state to offer retry or cancel through KtvDownloadManager.
 * On success the dialog either closes itself and the controller's dialog or chains a second
 * download.
 */
package com.zaltatro.segue.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.android.common.download.KtvDownloadInfo;
import com.zaltatro.ktv.android.common.download.KtvDownloadManager;
import com.zaltatro.segue.callback.SegueController;
import com.zaltatro.segue.helper.DownloadSongHelper;
import com.zaltatro.segue.lead.SegueLyricDelegate;

public class DownloadDialog extends BaseDialog {

    /**
     * Set only when the constructor receives an Activity; otherwise null, and showRetryDialog
     * falls back to getOwnerActivity().
     */
    private Activity activity;

    private TextView percentText;
    private ProgressBar progressBar;
    /**
     * Last clamped value applied to the bar, starting at 0; used to skip repeated updates.
     */
    private int progress;

    private SegueController controller;

    /**
     * Shared state object taken from the controller once at construction; this dialog writes
     * download outcomes into it and reads them back for retry.
     */
    private SegueLyricDelegate downloadState;

    public DownloadDialog(Context context, final SegueController controller) {
        super(context);
        setContentView(R.layout.ktv_segue_download_dialog);

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        this.controller = controller;
        // The controller is dereferenced here, so it must not be null at construction.
        this.downloadState = controller.getDownloadState();
        percentText = (TextView) findViewById(R.id.ktv_download_progress);
        progressBar = (ProgressBar) findViewById(R.id.ktv_record_merge_progress_bar);
        progressBar.setProgressDrawable(DisplayUtil.createProgressDrawable(Color.parseColor("#e5e5e5")));
    }

    public void updateProgress(int progress) {
        // The label is set before the check and the clamping, so it shows the raw value: 120 gives
        // "120%" while the bar stays at 100.
        percentText.setText(progress + "%");
        // Compares the raw argument with the stored clamped value, so repeated calls with 120
        // still pass this check and set the bar to 100 again.
        if (this.progress == progress) {
            return;
        }
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        progressBar.setProgress(progress);
        this.progress = progress;
    }

    /**
     * 下载失败，重试
     */
    public void showRetryDialog() {
        if (controller == null || downloadState == null
                || downloadState.downloadInfo == null) {
            return;
        }
        // Offers retry only after a recorded failure: either applyDownloadResult set unusedFlag or
        // the download reports a positive error code.
        if (!downloadState.unusedFlag && downloadState.downloadInfo.getErrorCode() <= 0) {
            return;
        }
        DownloadSongHelper.showDownloadErrorDialog(
                activity == null ? getOwnerActivity() : activity,
                downloadState.downloadInfo.getErrorCode(),
                // 重试，重新下回调
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retries by the key of the failed download kept in the shared state.
                        KtvDownloadManager.getInstance(getContext())
                                .retryDownload(downloadState.downloadInfo.getDownloadKey());
                    }
                },
                // 取消回调
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (downloadState != null) {
                            if (downloadState.downloadInfo != null) {
                                KtvDownloadManager.getInstance(getContext())
                                        .cancelDownload(downloadState.downloadInfo.getDownloadKey());
                                // Clearing the info makes later showRetryDialog calls return early
                                // until a new failure is recorded.
                                downloadState.downloadInfo = null;
                            }
                        }
                        dismiss();
                    }
                });
    }

    /**
     * 下载是否成功，是否需要重试
     */
    public boolean applyDownloadInfo(KtvDownloadInfo downloadInfo) {
        // With no hash values and no local lyric flag, a success always takes the closing branch
        // of applyDownloadResult.
        return applyDownloadResult(downloadInfo, null, null, false);
    }

    public boolean applyDownloadResult(KtvDownloadInfo downloadInfo, String hashType,
            String hashId, boolean fromLocalLyricDownload) {
        if (downloadState == null || controller == null) {
            return false;
        }

        // Success requires a download info, its file info and a non-empty file path; a null info
        // counts as failure.
        boolean hasResult = downloadInfo != null
                && downloadInfo.getFileInfo() != null
                && !TextUtils.isEmpty(downloadInfo.getFileInfo().getFilePath());

        if (!hasResult) {
            ToastUtils.showToast(activity, "伴奏下载失败");
            // On failure the path is blanked, the failure flag set and the info kept, so
            // showRetryDialog can read its error code and key.
            downloadState.unusedText2 = "";
            downloadState.unusedFlag = true;
            downloadState.downloadInfo = downloadInfo;
        } else {
            // Local lyric results go to unusedText1 and leave unusedFlag untouched; other results
            // go to unusedText2 and clear the flag.
            if (fromLocalLyricDownload) {
                downloadState.unusedText1 = downloadInfo.getFileInfo().getFilePath();
            } else {
                downloadState.unusedText2 = downloadInfo.getFileInfo().getFilePath();
                downloadState.unusedFlag = false;
            }
            // Pending info is dropped on success, so showRetryDialog returns early afterwards.
            downloadState.downloadInfo = null;
        }

        if (hasResult) {
            // A local lyric download or an empty hashType ends the flow: the controller's dialog
            // and this one close, but only if this one is showing.
            if (fromLocalLyricDownload || TextUtils.isEmpty(hashType)) {
                if (isShowing()) {
                    controller.dismissDialog();
                    dismiss();
                }
            } else {
                // Otherwise a follow-up download starts with the hash pair and this dialog stays
                // open; if hashId is empty nothing further happens.
                if (!TextUtils.isEmpty(hashType) && !TextUtils.isEmpty(hashId)) {
                    KtvDownloadManager.getInstance(activity)
                            .startDownload(hashType, hashId);
                }
            }
        }
        return hasResult;
    }

    public void showFullScreen() {
        super.show();
        // The window is adjusted after showing; removing decor padding and using MATCH_PARENT
        // makes the translucent black background cover the whole screen.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.getDecorView().setBackgroundColor(
                    getContext().getResources().getColor(R.color.black_70));
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public void show() {
        // Every show goes through the full-screen path; any error from the reporting call is
        // swallowed so it cannot stop the dialog from appearing.
        showFullScreen();
        try {
            DataCollector.getInstance().onDialogShow(this);
        } catch (Throwable e) {
        }
    }
}
