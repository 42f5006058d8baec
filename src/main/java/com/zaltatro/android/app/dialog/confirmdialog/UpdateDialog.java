/*
 * Offers an app update and drives the APK download through the shared UpdateApkDownloader. The
 * constructor sizes the window. onCreate fills in the title and changelog, reports the show event,
 * and picks either the forced layout (updateType 2) or the normal confirm and cancel layout.
 * Confirming first makes sure storage permission is available. startDownloadInstall then
 * configures the downloader and writes the install details to the "install" key-value store; for a
 * forced update it keeps the dialog open and shows download progress on the main thread. dismiss
 * always records the pop time; cancel, back and a non-forced confirm are reported as actions 2, 3
 * and 1.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.widget.SimpleLineProgressBar;
import com.zaltatro.common.R;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Permission;
import com.zaltatro.common.statistics.data.entity.ClientDataEntity;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DownloadUtil;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

public class UpdateDialog extends BaseDialog implements View.OnClickListener {
    /**
     * The full scale of the progress bar; it is set on completion so the bar reads full even if
     * the last progress callback was lower.
     */
    private static final int MAX_PROGRESS = 100;
    private TextView forceButton;
    private TextView confirmButton;
    private TextView progressText;
    private Activity activity;
    private int source;
    private int versionCode;
    private String apkHash;
    private String changelog;
    private String downloadUrl;
    private String title;
    /**
     * 2 means a forced update; any other value is handled as optional.
     */
    private int updateType;
    private String apkPath;
    private boolean autoInstall;
    private String md5;
    private String signature;
    private String versionName;
    private boolean isGray;
    /**
     * Set once startDownloadInstall has handed the job to the downloader; dismiss checks it to
     * decide whether to call onDismissAfterAction.
     */
    private boolean installStarted = false;
    private SimpleLineProgressBar progressBar;
    private LinearLayout downloadingLayout;
    private LinearLayout normalButtonLayout;

    public UpdateDialog(Activity activity,
                        String title, String apkHash, String downloadUrl,
                        String apkPath, String changelog, int updateType,
                        boolean autoInstall, String md5, String signature,
                        boolean isGray, int source, int versionCode) {
        super(activity, R.style.PopDialogTheme);
        this.activity = activity;
        this.apkHash = apkHash;
        this.downloadUrl = downloadUrl;
        this.apkPath = apkPath;
        this.changelog = changelog;
        this.updateType = updateType;
        this.autoInstall = autoInstall;
        this.md5 = md5;
        this.signature = signature;
        this.isGray = isGray;
        this.title = title;
        this.source = source;
        this.versionCode = versionCode;
        // The version name is the changelog's first CRLF-separated line, e.g. "1.2.3 xx\r\nNotes"
        // gives "1.2.3 xx"; without a CRLF the whole changelog is used, and changelog must not be
        // null.
        this.versionName = changelog.split("\r\n")[0];
        setupWindow(activity);

    }

    protected void setupWindow(Context context) {
        Window win = getWindow();
        int margin = context.getResources().getDimensionPixelSize(R.dimen.dialog8_margin_horizontal);
        // Horizontal padding on the decor view plus a MATCH_PARENT width makes the dialog span the
        // screen minus the dialog8 margin on each side.
        win.getDecorView().setPadding(margin, 0, margin, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_v2);
        TextView titleText = (TextView) findViewById(R.id.dialog_update_v2_title);
        TextView contentText = (TextView) findViewById(R.id.dialog_update_v2_content);
        confirmButton = (TextView) findViewById(R.id.dialog_update_v2_btn);
        TextView cancelButton = (TextView) findViewById(R.id.dialog_update_v2_btn_cancel);
        // 添加进度条相关按钮
        progressBar = (SimpleLineProgressBar) findViewById(R.id.downloading_progress);
        normalButtonLayout = (LinearLayout) findViewById(R.id.normal_btn);
        downloadingLayout = (LinearLayout) findViewById(R.id.ll_downloading);
        forceButton = (TextView) findViewById(R.id.dialog_update_v2_btn_force);
        forceButton.setOnClickListener(this);
        progressText = (TextView) findViewById(R.id.tv_downloading_progress);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleText.setText(title);
        contentText.setText(changelog);
        trackShow();
        // In forced mode only the force button is usable. The normal buttons are INVISIBLE rather
        // than GONE, so they keep their space in the layout. The back key is blocked only in
        // non-debug builds.
        if (updateType == 2) { // 强制
            setCanceledOnTouchOutside(false);
            forceButton.setVisibility(View.VISIBLE);
            if (!DebugLog.isDebug()) {
                setCancelable(false); // 屏蔽返回处理
            }
            normalButtonLayout.setVisibility(View.INVISIBLE);
        } else {
            forceButton.setVisibility(View.GONE);
            normalButtonLayout.setVisibility(View.VISIBLE);
            setCanceledOnTouchOutside(true);
        }
    }

    public void onButtonClick(View v) {
        if (v.getId() == R.id.dialog_update_v2_btn || v.getId() == R.id.dialog_update_v2_btn_force) {
            // 开始下载，显示进度条
            if(KGPermission.uCantAskMePermissionState(KGCommonApplication.getContext(),
                    Permission.Group.STORAGE)){
                // When uCantAskMePermissionState holds for the storage group, the download starts
                // at once without a permission request.
                startDownloadInstall();
                return;
            }
            try {
                // Otherwise a runtime request with a rationale runs. Granting starts the download;
                // denying, cancelling the rationale, or a failure while building or starting the
                // request all dismiss the dialog.
                KGPermission.with(activity)
                        .runtime()
                        .permission(PermissionHandler.storagePermissions)
                        .rationale(new KGCommonRational.Builder(activity)
                                .setTitleResId(R.string.comm_rational_storage_ask)
                                .setContentResId(R.string.comm_rational_storage_content_download_apk_remix)
                                .setLocationResId(R.string.comm_rational_permission_location)
                                .setCancelRequestListener(new KGCommonRational.OnPermissionListener() {
                                    @Override
                                    public void callback() {
                                        dismiss();
                                    }
                                }).build())
                        .onGranted(permissions -> onPermissionGranted(permissions))
                        .onDenied(permissions -> onPermissionDenied(permissions))
                        .start();
            } catch (Exception e) {
                DebugLog.printException(e);
                dismiss();
            }
        } else if (v.getId() == R.id.dialog_update_v2_btn_cancel) {
            dismiss();
            // Action 2 is cancel, reported after dismiss has stored the pop date.
            trackAction(2);
        }
    }

    private void onPermissionGranted(List<String> permissions) {
        startDownloadInstall();
    }
    private void onPermissionDenied(List<String> permissions) {
        dismiss();
    }

    private void startDownloadInstall() {
        // The downloader is a shared singleton, so every field is set before startDownload to
        // overwrite values left by an earlier dialog.
        UpdateApkDownloader downloader = UpdateApkDownloader.getInstance();
        downloader.setApkPath(apkPath);
        downloader.setApkHash(apkHash);
        downloader.setDownloadUrl(downloadUrl);
        downloader.setAutoInstall(autoInstall);
        downloader.setSignature(signature);
        downloader.setMd5(md5);
        downloader.setVersionCode(versionCode);
        if (updateType == 2) {
            // Only forced updates attach a listener; each callback posts its view changes through
            // runOnMainThread before touching any views.
            downloader.startDownload(new DownloadUtil.DownloadListener() {
                @Override
                public void onStart(String s) {
                    ThreadUtils.runOnMainThread(() -> showDownloadingUi());
                }

                private void showDownloadingUi() {
                    // 显示下载按钮显示进度条
                    downloadingLayout.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);

                    forceButton.setVisibility(View.GONE);
                }

                @Override
                public void onProgress(String s, int i) {
                    ThreadUtils.runOnMainThread(() -> updateProgress(i));
                }

                private void updateProgress(int i) {
                    progressBar.setCurrentProgress(i);
                    progressText.setText("正在下载" + i + "%...");
                }

                @Override
                public void onStop(String s) {

                }

                @Override
                public void onComplete(String s, String s1) {
                    ThreadUtils.runOnMainThread(() -> showInstalling());
                }

                private void showInstalling() {
                    // Forces the bar to full whatever percentage was last reported.
                    progressBar.setCurrentProgress(MAX_PROGRESS);
                    progressText.setText("正在安装...");
                }

                @Override
                public void onError(String s, int i) {
                    ThreadUtils.runOnMainThread(() -> showDownloadError());
                }

                private void showDownloadError() {
                    progressText.setText("下载出错，请重启应用重新下载");
                }
            });
        } else {
            // Optional updates download without a listener, and the dialog is closed further down.
            downloader.startDownload(null);
        }

        SettingPreferences.getInstance().setDialogUpdatePopDate(System.currentTimeMillis());
        // This checks the configured apkPath.
        if (!new File(apkPath).exists()) {
            ToastUtils.showLongToast(getContext(), getContext().getString(R.string.download_new_ver));
        }
        // isgray is true unless versionName contains the literal in this check.
        KeyValueStore.of("install").put("isgray", !versionName.contains("正式版"));
        // version drops the last two characters of versionName when it is longer than 2, then
        // removes every ideograph in U+4E00..U+9FA5; e.g. "1.2.3 ab" becomes "1.2.3 ".
        KeyValueStore.of("install").put(
                "version",
                Pattern.compile("[\u4E00-\u9FA5]").matcher(
                        versionName.length() > 2 ? versionName.substring(0, versionName.length() - 2) : versionName).replaceAll(
                        ""));
        KeyValueStore.of("install").put("path", apkPath);
        // installed is reset to 0 each time a new download record is written.
        KeyValueStore.of("install").put("installed", 0);
        KeyValueStore.of("install").put("apk_hash", apkHash);
        KeyValueStore.of("install").put("version_number", versionCode);
        // Set before the dismiss below, so that dismiss runs onDismissAfterAction.
        installStarted = true;
        // Forced updates stay open to show progress; optional ones close and report action 1.
        if (updateType != 2) {
            dismiss();
            trackAction(1);
        }
    }

    @Override
    public void dismiss() {
        // Every dismissal path, including permission denial and request failures, disables this
        // key and refreshes the pop date.
        UserPrefs.setKey10084Enabled(false);
        SettingPreferences.getInstance().setDialogUpdatePopDate(System.currentTimeMillis());
        if (installStarted) {
            onDismissAfterAction();
        }
        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled only for non-forced updates and is reported as action 3; for forced
        // updates the key goes straight to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && updateType != 2) {
            dismiss();
            trackAction(3);
        }
        return super.onKeyDown(keyCode, event);
    }

    private File getApkFile() {
        return new File(Environment.getExternalStorageDirectory(), "/kugou/market/KugouPlayer.apk");
    }

    /**
     * The show and click reports carry the same hash, version code, gray flag as 1 or 0, and
     * source; the click report adds the action code.
     */
    private void trackShow() {
        ClientDataEntity clientDataEntity = new ClientDataEntity(getContext(), EasyTraceKeys.UPDATE_DIALOG_SHOW);
        clientDataEntity.setSvar1(apkHash);
        clientDataEntity.setIvar1(String.valueOf(versionCode));
        clientDataEntity.setIvarr2(String.valueOf(isGray ? 1 : 0));
        clientDataEntity.setIvar3(String.valueOf(source));
        StatisticsReporter.report(clientDataEntity);
    }

    private void trackAction(int action) {
        ClientDataEntity clientDataEntity = new ClientDataEntity(getContext(), EasyTraceKeys.UPDATE_DIALOG_CLICK);
        clientDataEntity.setSvar1(apkHash);
        clientDataEntity.setIvar1(String.valueOf(versionCode));
        clientDataEntity.setIvarr2(String.valueOf(isGray ? 1 : 0));
        clientDataEntity.setIvar3(String.valueOf(source));
        clientDataEntity.setIvar4(String.valueOf(action));
        StatisticsReporter.report(clientDataEntity);
    }

	@Override
	public void onClick(View v) {
		// Data collection errors are swallowed so the button is always handled.
		try{
			DataCollector.getInstance().onViewClick(v);
		}catch (Throwable e){}
		onButtonClick(v);
	}
}
