/*
 * Bridges a web ad page to native download, install and launch handling. handleJsMessage parses
 * each page message through MethodFactory and stores callback beans from registration and
 * visibility messages. It then routes the action's JSON result to the host through
 * PresenterCallback. The download listener and the package-install receiver later push progress,
 * install and launch events back to the page and upload status reports. Almost every reply needs
 * registerBean, so nothing reaches the page until a registerCallback message has arrived. release
 * must be called when the page closes, because it unregisters the receiver and the listener.
 */
package com.zaltatro.android.ads.gdt.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.zaltatro.android.ads.gdt.GdtWebDownloader;
import com.zaltatro.android.ads.gdt.action.ActionHandler;
import com.zaltatro.android.ads.gdt.action.ApkStatusAction;
import com.zaltatro.android.ads.gdt.action.DownloadStatusAction;
import com.zaltatro.android.ads.gdt.action.InstallApkAction;
import com.zaltatro.android.ads.gdt.action.LaunchAppAction;
import com.zaltatro.android.ads.gdt.action.PageVisibilityAction;
import com.zaltatro.android.ads.gdt.action.RegisterAction;
import com.zaltatro.android.ads.gdt.callback.CallbackProvider;
import com.zaltatro.android.ads.gdt.callback.InfoProvider;
import com.zaltatro.android.ads.gdt.method.MethodFactory;
import com.zaltatro.android.ads.gdt.bean.CallbackBean1;
import com.zaltatro.android.ads.gdt.bean.Info;
import com.zaltatro.android.ads.gdt.notification.GdtNotificationManager;
import com.zaltatro.android.ads.gdt.report.AdStatReporter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.setting.util.AppDownloadDelegate;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAdPresenter extends BaseAdHelper {

    /**
     * Shared downloader instance; release sets it to null, so no download can start afterwards.
     */
    private GdtWebDownloader adManager;
    private DelegateFragment fragment;
    private StatusUploader statusUploader;
    /**
     * Set by the registerCallback message. Its bridge name and callback id address most replies,
     * and while it is null those replies are dropped.
     */
    public CallbackBean1 registerBean;
    /**
     * Set by the pageVisibilityChange message and used only by onPageVisibilityChanged.
     */
    public CallbackBean1 globalPageVisibilityBean;
    public PresenterCallback callback;
    /**
     * Ad from the latest downloadApp message. Listener events do nothing while it is null, and
     * release clears it.
     */
    private Info currentDownloadInfo = null;
    /**
     * App whose install is being awaited. It is set by an installApp message or after a download
     * succeeds, and the package receiver matches new packages against it.
     */
    private Info currentInstallInfo = null;

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            //安装
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String dataString = intent.getDataString();
                // Package broadcasts carry data such as "package:com.example.app"; "package:" is 8
                // characters, so substring(8) gives "com.example.app". Shorter or absent data is
                // ignored.
                if (dataString == null || dataString.length() <= 8) {
                    return;
                }
                String packageName = dataString.substring(8);
                if (currentInstallInfo == null) {
                    DebugLog.log("GdtWebPresenter", "currentInstallInfo null,direct return");
                    return;
                }
                // Installs of any other package are ignored, so reports and replies fire only for
                // the tracked ad app.
                if (packageName.equals(currentInstallInfo.getPackageName())) {
                    //完成安装
                    statusUploader.upload(StatusUploader.findReportParam(currentInstallInfo.getReportParam(), 3));
                    AdStatReporter.dispatchReport(currentInstallInfo, 3);
                    if (WebAdPresenter.this.callback != null && registerBean != null) {
                        callback.sendResult(registerBean.getBridgeName(), InstallApkAction.buildInstalledResponse(currentInstallInfo));
                    }
                    // After a 3000 ms delay on the main thread, the app is opened through its
                    // schema. The launch reports and the launch reply are sent only when
                    // openSchema succeeded. The runnable reads currentInstallInfo and fragment
                    // when it runs, not when it is posted.
                    new SafeHandler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean opened = openSchema(fragment.getContext(), currentInstallInfo);
                            if (opened) {//启动
                                statusUploader.upload(StatusUploader.findReportParam(currentInstallInfo.getReportParam(), 4));
                                statusUploader.upload(StatusUploader.findReportParam(currentInstallInfo.getReportParam(), 5));
                                AdStatReporter.dispatchReport(currentInstallInfo, 4);
                                if (WebAdPresenter.this.callback != null && registerBean != null) {
                                    callback.sendResult(registerBean.getBridgeName(), LaunchAppAction.buildLaunchResponse(currentInstallInfo, opened));
                                }
                            }
                        }
                    }, 3000);

                }
            }
        }
    };

    /**
     * Receives engine events for the download started in startDownload. Each handler acts only
     * while currentDownloadInfo is set, and page replies additionally need callback and
     * registerBean.
     */
    private GdtWebDownloader.DownloadListener2 downloadListener = new GdtWebDownloader.DownloadListener2() {
        @Override
        public void onProgress(int progress) {
            if (DebugLog.isDebug) {
                DebugLog.log("GdtWebPresenter", "progress" + progress);
            }
            if (currentDownloadInfo != null) {
                // The literal "null" callback id stands in when there is no registration, although
                // the send just below is skipped in that case.
                JSONObject jsonObject = DownloadStatusAction.buildProgressResponse(currentDownloadInfo, registerBean == null ? "null" : registerBean.getCallbackId(), progress);
                if (callback != null && registerBean != null) {
                    callback.sendResult(registerBean.getBridgeName(), jsonObject);
                }
            }

        }

        @Override
        public void onDownloadSuccess() {
            if (DebugLog.isDebug) {
                DebugLog.log("GdtWebPresenter", "onDone");
            }
            // On success the page first gets the installing reply and the type 2 report goes out.
            // Installation then starts from the downloaded file path. The ad moves to
            // currentInstallInfo so the package receiver can recognise the install that follows.
            if (currentDownloadInfo != null) {
                JSONObject jsonObject = DownloadStatusAction.buildInstallingResponse(currentDownloadInfo, registerBean == null ? "null" : registerBean.getCallbackId());
                statusUploader.upload(StatusUploader.findReportParam(currentDownloadInfo.getReportParam(), 2));
                AdStatReporter.dispatchReport(currentDownloadInfo, 2);
                if (callback != null && registerBean != null) {
                    callback.sendResult(registerBean.getBridgeName(), jsonObject);
                }
                InstallApkAction.installApk(fragment.getContext(), GdtWebDownloader.getExistingFilePath(currentDownloadInfo.getApkUrl()));
                currentInstallInfo = currentDownloadInfo;
                AdStatReporter.dispatchReport(currentDownloadInfo, 5);
            }
            // Runs even when no download is tracked, closing the "still downloading" dialog
            // because the download is no longer running.
            dismissDialog();
        }

        @Override
        public void onFail() {
            if (DebugLog.isDebug) {
                DebugLog.log("GdtWebPresenter", "onFail");
            }
            if (currentDownloadInfo != null) {
                JSONObject jsonObject = DownloadStatusAction.buildFailedResponse(currentDownloadInfo, registerBean == null ? "null" : registerBean.getCallbackId());
                if (callback != null && registerBean != null) {
                    callback.sendResult(registerBean.getBridgeName(), jsonObject);
                }
            }
        }

        @Override
        public void onStop() {
            if (DebugLog.isDebug) {
                DebugLog.log("GdtWebPresenter", "onPause");
            }
        }

        @Override
        public void onStart() {
            if (DebugLog.isDebug) {
                DebugLog.log("GdtWebPresenter", "onStartDown");
            }
            if (currentDownloadInfo != null) {
                // The type 1 report marks the start of the download; pause and retry events send
                // nothing.
                statusUploader.upload(StatusUploader.findReportParam(currentDownloadInfo.getReportParam(), 1));
                AdStatReporter.dispatchReport(currentDownloadInfo, 1);
            }

        }

        @Override
        public void onRetry() {
            if (DebugLog.isDebug) {
                DebugLog.log("GdtWebPresenter", "onContinueDown");
            }
        }

        @Override
        public String getUrl() {
            if (currentDownloadInfo != null) {
                return currentDownloadInfo.getApkUrl();
            }
            return null;
        }
    };
    /**
     * Created on first use by getUndoneDialog and reused afterwards.
     */
    private MessageDialog undoneDialog;

    public WebAdPresenter(DelegateFragment fragment, PresenterCallback callback) {
        this.adManager = GdtWebDownloader.getInstance();
        this.fragment = fragment;
        this.callback = callback;
        statusUploader = new StatusUploader();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // PACKAGE_ADDED broadcasts carry a package: URI, and the filter needs this data scheme to
        // match them.
        intentFilter.addDataScheme("package");
        BroadcastHelper.registerReceiver(packageReceiver, intentFilter);
        // Notification-side reports stay suppressed while this page is open; release turns them
        // back on.
        GdtNotificationManager.getInstance().setSuppressReports(true);
    }

    /**
     * Handles one message from the page. Malformed JSON is caught as JSONException and only
     * printed, and an unknown method is logged and ignored.
     */
    public void handleJsMessage(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            ActionHandler actionHandler = MethodFactory.parseMethod(jsonObject);
            if (actionHandler == null) {
                DebugLog.d("GdtWebPresenter", "not find method");
                return;
            }
            //3种回调分支
            if (actionHandler instanceof RegisterAction) {
                // The casts here rely on RegisterAction and PageVisibilityAction implementing
                // CallbackProvider, because Class.cast throws otherwise.
                registerBean = CallbackProvider.class.cast(actionHandler).getCallbackBean();
            }
            if (actionHandler instanceof PageVisibilityAction) {
                globalPageVisibilityBean = CallbackProvider.class.cast(actionHandler).getCallbackBean();
            }
            // Any action carrying its own callback bean replies on that bean's bridge and ends
            // processing here. When the bean or callback is null, the action is not executed at
            // all.
            if (actionHandler instanceof CallbackProvider) {
                CallbackBean1 callbackBean = CallbackProvider.class.cast(actionHandler).getCallbackBean();
                if (callbackBean != null && callback != null) {
                    callback.sendResult(callbackBean.getBridgeName(), actionHandler.execute(fragment));
                }
                return;
            } else if (actionHandler instanceof DownloadStatusAction) {
                JSONObject result;
                Info info = InfoProvider.class.cast(actionHandler).getInfo();
                boolean downloaded = false;
                boolean installed = false;
                if (info != null) {
                    currentDownloadInfo = info;
                    // 判断是否已安装
                    if (AppDownloadDelegate.isAppInstalled(fragment.getContext(), info.getPackageName())) {
                        installed = true;
                    } else {
                        //判断当前本地是否有
                        if (GdtWebDownloader.isDownloaded(info.getApkUrl())) {
                            downloaded = true;
                        }
                    }
                }
                // With a null info both flags stay false, and the check below also skips the
                // download, so nothing is sent.
                if (installed) {
                    if (callback != null && registerBean != null) {
                        result = DownloadStatusAction.buildInstalledResponse(info, registerBean != null ? registerBean.getCallbackId() : "null");
                        callback.sendResult(registerBean.getBridgeName(), result);
                    }
                    return;
                } else if (downloaded) {
                    if (callback != null && registerBean != null) {
                        result = DownloadStatusAction.buildInstallingResponse(info, registerBean != null ? registerBean.getCallbackId() : "null");
                        callback.sendResult(registerBean.getBridgeName(), result);
                    }
                    return;
                }
                if (info != null) {
                    startDownload(info);
                }
                return;
            }
            if (actionHandler instanceof ApkStatusAction) {
                // The returned info is discarded; this action changes no presenter state before it
                // executes.
                InfoProvider.class.cast(actionHandler).getInfo();
            }
            if (actionHandler instanceof InstallApkAction) {
                Info info = InfoProvider.class.cast(actionHandler).getInfo();
                if (info != null) {
                    // Remembered so the package receiver can report this install when it
                    // completes.
                    currentInstallInfo = info;
                }
            }
            // Every remaining action executes and its result is tagged under "callbackid" with the
            // registered id, or the string "null". That tag is added even when no registration
            // exists, although the result is then not sent.
            JSONObject jsonResult = actionHandler.execute(fragment);
            jsonResult.put("callbackid", registerBean != null ? registerBean.getCallbackId() : "null");
            if (callback != null && registerBean != null) {
                callback.sendResult(registerBean.getBridgeName(), jsonResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the page the download is waiting, attaches the listener, and only then starts, so
     * early engine events are not missed.
     */
    private void startDownload(Info info) {
        if (callback != null && registerBean != null) {
            callback.sendResult(registerBean.getBridgeName(), DownloadStatusAction.buildWaitingResponse(info, registerBean==null?"null":registerBean.getCallbackId()));
        }
        adManager.addListener(downloadListener);
        adManager.startDownload(info.getApkUrl());

    }

    /**
     * Call once when the page closes. A download that is still running or waiting is handed to the
     * notification manager so it stays visible after the page is gone. The listener and the
     * package receiver are then detached, and the downloader reference is dropped.
     */
    public void release() {
        if (currentDownloadInfo != null) {
            KGDownloadingInfo downloadingInfo = GdtWebDownloader.getDownloadingInfo(currentDownloadInfo.getApkUrl());
            if (downloadingInfo != null) {
                DownloadState state = downloadingInfo.getState();
                if (state == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                    GdtNotificationManager.getInstance().addDownload(currentDownloadInfo);
                } else if (state == DownloadState.FILE_DOWNLOAD_STATE_WAITING) {
                    GdtNotificationManager.getInstance().addDownload(currentDownloadInfo);
                }
            }
        }
        GdtNotificationManager.getInstance().setSuppressReports(false);
        adManager.removeListener(downloadListener);
        currentDownloadInfo = null;
        adManager = null;
        downloadListener = null;
        BroadcastHelper.unregisterReceiver(packageReceiver);
    }


    /**
     * Forwards the host page's visibility to the web page on the visibility bridge. Unlike other
     * replies, this needs no registerBean, only a prior pageVisibilityChange message.
     */
    public void onPageVisibilityChanged(boolean visible) {
        if (DebugLog.isDebug) {
            DebugLog.log("GdtWebPresenter", "onPageVisibleChange:" + visible);
        }
        if (globalPageVisibilityBean == null) {
            if (DebugLog.isDebug) {
                DebugLog.log("GdtWebPresenter", "globalPageVisibilityBean null");
            }
            return;
        }
        if (callback != null) {
            callback.sendResult(globalPageVisibilityBean.getBridgeName(), PageVisibilityAction.buildVisibilityResponse(globalPageVisibilityBean.getCallbackId(), visible));
        }
    }

    /**
     * Only a dialog that exists and is showing is dismissed, so calling this with no dialog is a
     * no-op.
     */
    private void dismissDialog() {
        if (undoneDialog != null && undoneDialog.isShowing()) {
            undoneDialog.dismiss();
        }
    }

    /**
     * Builds the "still downloading" dialog once and reuses it. Its positive button asks the host
     * to finish; the other buttons only log.
     */
    protected MessageDialog getUndoneDialog() {
        if (undoneDialog == null) {
            undoneDialog = new MessageDialog(fragment.getContext());
            undoneDialog.setButtonMode(1);
            undoneDialog.setTitleVisible(false);
            undoneDialog.setMessage("应用正在下载，退出页面可在通知栏查看下载进度");
            undoneDialog.setMessageTextSizeSp(16.0F);
            undoneDialog.setPositiveHint("确认");
            undoneDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    if (callback != null) {
                        callback.onFinish();
                    }
                    DebugLog.log("undoneMessageDialog", "onPositiveClick");
                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {
                    DebugLog.log("undoneMessageDialog", "onOptionClick");
                }

                @Override
                public void onNegativeClick() {
                    DebugLog.log("undoneMessageDialog", "onNegativeClick");
                }
            });
        }
        return undoneDialog;
    }

    /**
     * When the tracked download is running or waiting, the dialog is shown and closing waits for
     * its confirmation. Otherwise, or when nothing is tracked, the host is told to finish at once.
     */
    public void onDownloadRequested() {
        if (isDownloading(currentDownloadInfo)) {
            getUndoneDialog().show();
        } else {
            if (callback != null) {
                callback.onFinish();
            }
        }
    }


}
