/*
 * Handles taps on the floating ad's action button by reading the ad bound to the owning
 * FloatAdDialog and dispatching on its action type. It logs a click event, then calls back into
 * the dialog's package-visible helpers: web page, app launch, APK install or download, VIP page,
 * and the jump helper. It also reads the dialog's actionMode and apkPath, which bindAd sets
 * beforehand. Most branches dismiss the dialog afterwards; type 4, and type 5 when WeChat is
 * missing, leave it open.
 */
package com.zaltatro.ktv.android.main.floatad;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.share.model.WeChatShareHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.dto.sing.main.KtvAdActionData;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.ktv.statistics.EventTracker;

import rx.functions.Action1;

/**
 * 广告点击事件
 */
class AdClickListener implements View.OnClickListener {

    /**
     * Owning dialog; its ad data, mode and path are read on every click and not copied, so
     * rebinding an ad changes what the next tap does.
     */
    final FloatAdDialog dialog;

    AdClickListener(FloatAdDialog dialog) {
        this.dialog = dialog;
    }

    public void handleClick(View view) {

        // With no ad bound there is nothing to act on, so the dialog just closes.
        if (dialog.adData == null) {
            dialog.dismiss();
            return;
        }

        // The event label joins id and title with '#', e.g. id 12 and title Sale give 12#Sale.
        EventTracker.onEvent(dialog.activity, "ktv_ad_homepage_box_click",
                String.valueOf(dialog.adData.getId()) + '#' + dialog.adData.getTitle());

        switch (dialog.adData.getActionType()) {
            case 1:
                if (dialog.adData.getActionData() != null) {
                    if (!TextUtils.isEmpty(dialog.adData.getActionData().getH5Url())) {
                        dialog.openWebPage(dialog.adData.getActionData().getH5Url());
                    }
                }
                dialog.dismiss();
                break;

            case 2:
                if (dialog.adData.getActionData() != null) {
                    // bindAd sets mode 1 when the app is installed and mode 2 when a cached APK
                    // path exists in dialog.apkPath; any other value, including the default 0,
                    // starts a download.
                    if (dialog.actionMode == 1) {//打开应用
                        String type = DisplayUtils.getDeviceModel();
                        // On devices whose model string contains this marker the app is not
                        // launched, and bindAd labels the button as a close button for them, so
                        // the tap only dismisses.
                        if (type != null && !type.toUpperCase().contains("OPPO R11")) {
                            dialog.launchApp(dialog.adData.getActionData().getApkPackageName());
                        }
                    } else if (dialog.actionMode == 2) {//安装
                        DisplayUtils.installApk(KGCommonApplication.getContext(), dialog.apkPath);
                    } else {//下载
                        dialog.onDownloadClick();
                    }
                }
                dialog.dismiss();
                break;
            case 6:
                if (dialog.adData.getActionData() != null) {
                    if (!TextUtils.isEmpty(dialog.adData.getActionData().getH5Url())) {
                        dialog.openVipInfo(dialog.adData.getActionData().getH5Url());
                    }
                }
                dialog.dismiss();
                break;
            case 3:
                // actionData is passed as is, so null handling is left to the jump helper.
                dialog.jumpHelper.jump(dialog.adData.getActionData(), false);
                dialog.dismiss();
                break;
            case 4:
                // Only subscribes to the module observable with empty callbacks, and the dialog is
                // not dismissed in this case.
                KtvModuleManager.observeModule("KtvFloatAdDialog#onClick").subscribe(new Action1<KtvDialogFactory>() {
                            @Override
                            public void call(KtvDialogFactory mainModule) {
                            }
                        },
                        new EmptyCallback());
                break;

            case 5:
                //拉起小程序
                KtvAdActionData adActionData = dialog.adData.getActionData();
                if (adActionData != null) {
                    if (!StringUtils.isEmpty(adActionData.getMiniProgramId())) {

                        WeChatShareHelper mWeChatShareHelper = new WeChatShareHelper();
                        // Without WeChat a toast is posted to the UI thread and the method returns
                        // before dismiss, leaving the dialog open.
                        if (!mWeChatShareHelper.isWxInstalled()) {
                            //没安装微信
                            dialog.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(dialog.activity, "请安装微信", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        } else {
                            mWeChatShareHelper.launchMiniProgram(adActionData.getMiniProgramId(), adActionData.getMiniProgramPath());
                        }
                    }
                }
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Collection errors are swallowed so analytics cannot stop the click from being
            // handled.
            DataCollector.getInstance().collect(view);
        } catch (Throwable e) {
        }
        handleClick(view);
    }
}
