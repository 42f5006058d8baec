/*
 * Gets the app described by a GuidedDownload1003Entity through KanAppDownLoadHelper. It launches
 * the app if it is installed, passes on to a download already in progress, and otherwise checks
 * the network before downloading. On Wi-Fi the download starts directly. On other networks, or
 * after the option dialog shown when UserPrefs reports the network is not ready, a confirmation
 * dialog must be accepted first. The helper is created on the first call and kept until reset.
 */
package com.zaltatro.android.app.fanxing.live.head;

import android.app.Dialog;
import android.content.Context;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.base.DialogTypes;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.appdownload.AppDownLoadEvent;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.guidedownload.entity.GuidedDownload1003Entity;
import com.zaltatro.fanxing.liveroom.helper.DownloadStatHelper;
import com.zaltatro.fanxing.liveroom.helper.KanAppDownLoadHelper;
import com.zaltatro.fanxing.util.DialogUtils;
import com.zaltatro.fanxing.util.NetworkUtil;

import de.greenrobot.event.EventBus;

public class GuidedDownloadController {
    private KanAppDownLoadHelper downloadHelper;
    public void startDownload(Context context, GuidedDownload1003Entity entity) {
        // The helper is bound to the first entity given; later calls with another entity reuse it
        // until reset clears it.
        if (downloadHelper == null) {
            downloadHelper = new KanAppDownLoadHelper(context, entity.getDownloadUrl(), new DownloadListener2(entity), true, true, false, entity.getAppIdentifier());
        }

        if (downloadHelper.isAppInstalled()) {
            downloadHelper.launchApp();
            return;
        }

        // A download already in progress goes to the helper instead of a new one starting.
        if (downloadHelper.getDownloadingInfo() != null) {
            downloadHelper.handleDownloading();
            return;
        }

        if (NetworkUtil.isNetworkAvailable(context)) {
            if (!UserPrefs.isNetworkReady()) {
                showOptionDialog(context);
            } else {
                openOrDownload(context);
            }
        } else {
            NetworkUtil.showToast(context, "暂无网络，请检查后重试");
        }
    }

    private void showOptionDialog(final Context context) {
        CommonDialog dialog = new CommonDialog(context, DialogTypes.NETWORK_DISABLED, new CommonDialog.DialogClickListener() {
            @Override
            public void onOptionClick(int option) {
                // Only the option button leads on, to the install confirmation; OK and cancel do
                // nothing here.
                showInstallDialog(context);
            }

            @Override
            public void onOKClick() {
            }

            @Override
            public void onCancelClick() {
            }
        });
        dialog.show();
    }

    private void openOrDownload(Context context){
        if (NetworkUtils.isWifi(context)) {
            // Wi-Fi skips the confirmation; any other connection asks first.
            launchInstall();
        }  else {
            showInstallDialog(context);
        }
    }

    private void showInstallDialog(Context context) {
        DialogUtils.showTextDialog(context,
                "",
                "", "", new DialogUtils.DialogClickListener() {
                    @Override
                    public void onOKClick(Dialog dialog) {
                        launchInstall();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancelClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void launchInstall() {
        // Relies on downloadHelper having been set by startDownload, which every path to this
        // method passes through.
        DownloadStatHelper.report("");
        downloadHelper.startDownload();
    }

    public void reset() {
        downloadHelper = null;
    }

    /**
     * Only the download start is acted on; the progress, action and error callbacks do nothing.
     */
    class DownloadListener2 implements KanAppDownLoadHelper.DownloadCallback {
        private GuidedDownload1003Entity entity;

        DownloadListener2(GuidedDownload1003Entity entity) {
            this.entity = entity;
        }

        @Override
        public void onProgress(int hash, KGDownloadingInfo downloadingInfo) {

        }

        @Override
        public void onDownloadAction(String startTime, boolean isDownloadAction) {

        }

        @Override
        public void onError(int hash, String errorMsg) {

        }

        @Override
        public void onDownloadStarted() {

            // Shows a toast with the app name and posts AppDownLoadEvent for other listeners.
            ToastUtils.show(KGApplication.getContext(), "" + entity.getAppName());
            EventBus.getDefault().post(new AppDownLoadEvent());
        }
    }
}
