/*
 * Shows a floating ad popup built from a KtvFloatAd and carries out its action, with
 * AdClickListener handling the action button. bindAd must run before showing: it stores the ad,
 * fills the image and texts, and for app-distribution ads (type 2) picks actionMode and button
 * text from whether the app is installed or a cached APK exists. Downloads go through
 * ApkDownloader; on completion the APK is installed and its path is cached in preferences under a
 * per-package key, which isApkDownloaded reads back. A package-added receiver registered in the
 * constructor is dropped once the ad's package installs or the download stops or fails.
 */
package com.zaltatro.ktv.android.main.floatad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.R;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.ApkDownloader;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.dto.sing.main.KtvFloatAd;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.ktv.android.common.dialog.CommonDialogs;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;
import com.zaltatro.ktv.android.dynamic.delegate.JumpHelper;
import com.zaltatro.ktv.statistics.EventTracker;
import com.zaltatro.ktv.framework.common.sign.WebPageLauncher;
import com.zaltatro.ktv.framework.common.sign.PreferenceUtil;

import java.io.File;

public class FloatAdDialog extends BaseDialog {

   private ImageView adImage;
   private TextView titleView;
   private TextView contentView;
   private Button actionButton;
   private ImageView closeView;

   /**
    * Set only by bindAd, and only when the ad has action data; the click listener and download
    * code read it.
    */
   KtvFloatAd adData;
   Activity activity;
   JumpHelper jumpHelper;
   private CommonDialog loadingDialog;
   private Handler mainHandler;

   /**
    * Read by AdClickListener: 1 opens the installed app, 2 installs the cached APK, and any other
    * value downloads; it stays 0 unless bindAd sees a type 2 ad.
    */
   int actionMode = 0;
   private final int MODE_OPEN = 1;
   private final int MODE_DOWNLOAD = 2;
   private final int MODE_PLAIN = 3;

   private View rootView;

   /**
    * Mid-page tracking events fire only when adSource equals this value; adSource starts at 0.
    */
   public static int SOURCE_MIDPAGE = 1;
   private int adSource = 0;

   public FloatAdDialog(Context context) {
      super(context, R.style.Ktv_DialogFloat);
      // The context must be an Activity, or this cast throws.
      activity = (Activity) context;
      jumpHelper = new JumpHelper(activity);
      LayoutInflater inflater = LayoutInflater.from(context);
      rootView = createContentView(inflater);
      setContentView(rootView);
      setCanceledOnTouchOutside(false);
      initViews();
      //注册监听
      IntentFilter pkgIntentFilter = new IntentFilter();
      pkgIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
      // Package broadcasts carry a package: URI, so the filter needs this scheme to match them.
      pkgIntentFilter.addDataScheme("package");
      // The flag lets unregisterReceiver and the receiver itself drop the registration only once.
      if (!this.receiverRegistered) {
         BroadcastHelper.registerReceiver(this.installReceiver, pkgIntentFilter);
         this.receiverRegistered = true;
      }
   }

   private void initViews() {
      adImage = findViewById(R.id.ktv_main_ad_img);
      titleView = findViewById(R.id.ktv_main_ad_title);
      contentView = findViewById(R.id.ktv_main_ad_content);
      actionButton = findViewById(R.id.ktv_main_ad_btn);
      closeView = findViewById(R.id.ktv_main_ad_close);
      actionButton.setBackgroundDrawable(createButtonBackground());
      closeView.setContentDescription("关闭");
      closeView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            try {
               DataCollector.getInstance().collect(v);
            } catch (Throwable e) {
            }
            closeDialog(v);
         }
         public void closeDialog(View v) {
            dismiss();
         }
      });
      actionButton.setOnClickListener(new AdClickListener(this));

   }

   private void cacheApkPath(String path) {
      //1、直接保存path
      try {
         // The key is the fixed prefix followed by the package name, the same key isApkDownloaded
         // reads. Errors, such as missing action data, are printed and ignored.
         PreferenceUtil.putString("kayMainFloadAdAppPath" + adData.getActionData().getApkPackageName(), path);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   final void onDownloadClick() {
      // 非wifi环境提示消息
      if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
         ToastUtils.show(KGCommonApplication.getContext(), activity.getResources().getString(R.string.ktv_no_network));
         return;
      }

      if (!NetworkUtils.isWifi(KGCommonApplication.getContext())) {
         CommonDialogs.showConfirmDialog(activity, "当前不在wifi环境，是否继续下载？",
                 new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                       startDownload();
                    }
                 });
         return;
      }

      // 未登录弹出登录框
      if (!UserPrefs.isLogin()) {
         // When not logged in, the download waits for the loading dialog to close and runs only if
         // the user is logged in by then.
         runAfterLoading(new Runnable() {
            @Override
            public void run() {
               startDownload();
            }
         });
      } else {
         startDownload();
      }
   }

   private void startDownload() {
      // Does nothing without ad or action data.
      if (adData != null && adData.getActionData() != null) {
         if (adSource == SOURCE_MIDPAGE) {
            EventTracker.onEvent(activity, "ktv_midpage_app_download", "4");
         }
         // The id returned by the downloader is kept in downloadId; progress and results arrive on
         // downloadListener.
         downloadId = ApkDownloader.getInstance().download(1010, adData.getActionData().getApkFileName(), "", adData.getActionData().getApkUrl(), downloadListener);
         ToastUtils.show(KGCommonApplication.getContext(), "开始下载" + adData.getActionData().getApkFileName());
      }
   }

   private long downloadId;

   private ApkDownloader.DownloadListener downloadListener = new ApkDownloader.DownloadListener() {
      @Override
      public void onError(String arg0, int arg1) {
         if (adSource == SOURCE_MIDPAGE) {
            EventTracker.onEvent(activity, "ktv_midpage_app_download_fail", "4");
         }
         // The handler is created lazily on the main looper, so the failure toast is shown on the
         // UI thread even if the callback arrives on another thread.
         if (mainHandler == null) {
            mainHandler = new SafeHandler(Looper.getMainLooper());
         }
         mainHandler.post(new Runnable() {
            @Override
            public void run() {
               ToastUtils.show(KGCommonApplication.getContext(), "下载失败，请下次再试");
            }
         });

         // After a failed download the package receiver is released.
         unregisterReceiver();
      }

      @Override
      public void onProgress(String arg0, int arg1) {
      }

      @Override
      public void onStart(String arg0) {
      }

      @Override
      public void onStop(String arg0) {
         // A stopped download also releases the receiver.
         unregisterReceiver();
      }

      @Override
      public void onComplete(String arg0, String arg1) {
         if (adSource == SOURCE_MIDPAGE) {
            EventTracker.onEvent(activity, "ktv_midpage_app_download_success", "4");
         }
         try {
            // arg1 is used as the downloaded file path. It goes to the installer and is then
            // cached, so a later bindAd finds the APK and offers install instead of download. If
            // installApk throws, the path is not cached.
            DisplayUtils.installApk(KGCommonApplication.getContext(), arg1);
            cacheApkPath(arg1);
         } catch (Exception e) {
            DebugLog.e(e);
         }
      }
   };

   /**
    * 启动选中的APP
    */
   void launchApp(String packageName) {
      try {
         PackageManager packageManager = activity.getPackageManager();
         // Any exception from resolving or starting the launch intent is caught and printed.
         Intent intent = packageManager.getLaunchIntentForPackage(packageName);
         // A negative request code means no result is delivered, so this acts like a plain start.
         activity.startActivityForResult(intent, -1);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void runAfterLoading(final Runnable onDone) {
      // If the activity is finishing or a loading dialog is already showing, onDone is dropped.
      if (activity == null || activity.isFinishing()) return;

      if (loadingDialog != null && loadingDialog.isShowing()) return;

      loadingDialog = new CommonDialog(activity);

      loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialog) {
            // onDone runs on dismissal only while the user is logged in; dismissing without login
            // discards it.
            if (UserPrefs.isLogin()) {
               // 登录成功后再继续
               if (onDone != null) {
                  onDone.run();
               }
            }
         }
      });
      if (loadingDialog.isShowing()) {
         loadingDialog.dismiss();
      }
      loadingDialog.show();
   }

   private Drawable createButtonBackground() {
      GradientDrawable drawable = new GradientDrawable();
      drawable.setShape(GradientDrawable.RECTANGLE);
      drawable.setCornerRadius(DisplayUtil.dipToPx(getContext(), 5.0F));
      drawable.setColor(getContext().getResources().getColor(R.color.skin_common_widget));
      return drawable;
   }

   public void bindAd(KtvFloatAd adData) {
      // Without action data the ad is rejected and the dialog dismissed, and any previously bound
      // ad stays in adData.
      if (adData != null && adData.getActionData() != null) {
         this.adData = adData;
         Glide.with(activity).load(ImageUrlUtil.getImageUrl(this.adData.getImg())).into(adImage);
         titleView.setText(TextUtils.isEmpty(adData.getTitle()) ? "" : adData.getTitle());
         contentView.setText(TextUtils.isEmpty(adData.getContent()) ? "" : adData.getContent());

         // For a type 2 ad: installed with popupWhenApkExists 1 gives mode 1. Otherwise a cached
         // APK file for the package gives mode 2, and anything else gives mode 3, which
         // AdClickListener treats as a download.
         if (this.adData.getActionType() == 2) {//应用分发
            if (DisplayUtils.isAppInstalled(this.adData.getActionData().getApkPackageName())
                    && this.adData.getActionData().getPopupWhenApkExists() == 1) {//已经安装
               actionMode = MODE_OPEN;
               String type = DisplayUtils.getDeviceModel();
               // Same device model check as AdClickListener, which skips launching on these
               // models.
               if (type != null && !type.toUpperCase().contains("OPPO R11")) {
                  actionButton.setText("点击跳转到" + this.adData.getActionData().getApkFileName());
               } else {
                  // OPPO R11 上只显示“关闭”
                  actionButton.setText("关闭");
               }
            } else if (isApkDownloaded(this.adData.getActionData().getApkPackageName())) {
               //弹窗安装
               actionMode = MODE_DOWNLOAD;
               // isApkDownloaded has just stored the cached path in apkPath, which the install tap
               // uses.
               actionButton.setText("点击安装" + this.adData.getActionData().getApkFileName());
            } else {
               //弹窗下载
               actionMode = MODE_PLAIN;
               actionButton.setText(!TextUtils.isEmpty(adData.getButton()) ? adData.getButton() : "");
            }
         } else {
            actionButton.setText(!TextUtils.isEmpty(adData.getButton()) ? adData.getButton() : "");
         }
      } else {
         dismiss();
      }
   }

   private boolean receiverRegistered = false;
   String apkPath;
   private BroadcastReceiver installReceiver = new BroadcastReceiver() {
      public void onReceive(Context paramContext, Intent intent) {
         if (intent == null) {
            return;
         }
         if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            String newFile = intent.getDataString();
            // Requires text after the prefix and a bound ad with action data before comparing.
            if (newFile != null
                   && newFile.length() > "package:".length()
                   && adData != null && adData.getActionData() != null) {
               // Strips the scheme prefix, so package:p becomes p, and compares it with the ad's
               // package.
               newFile = newFile.substring("package:".length());
               if (newFile != null && newFile.equals(adData.getActionData().getApkPackageName())) {
                  // The receiver unregisters itself on the first install of the ad's package, so
                  // later installs are ignored.
                  receiverRegistered = false;
                  BroadcastHelper.unregisterReceiver(this);
                  if(adSource == SOURCE_MIDPAGE){
                     EventTracker.onEvent(activity, "ktv_midpage_app_install_success", "4");
                  }
               }
            }
         }
      }
   };

   private boolean isApkDownloaded(String packageName) {
      try {
         // As a side effect, apkPath is overwritten with the cached value for this package, or the
         // default, even when false is returned.
         apkPath = PreferenceUtil.getString("kayMainFloadAdAppPath" + packageName, "");
         File file = new File(apkPath);
         if (file.exists()) {
            return true;
         }
      } catch (Exception e) {

      }
      return false;
   }

   /**
    * Example: an installed type 2 ad with popupWhenApkExists 0 is hidden. The same ad with value
    * 1, or an ad of any other type, can show as long as it has action data.
    */
   public boolean canShow() {
      if (adData == null || adData.getActionData() == null) {
         return false;
      }
      if (adData.getActionType() == 2 && DisplayUtils.isAppInstalled(adData.getActionData().getApkPackageName())) {
         if (adData.getActionData().getPopupWhenApkExists() == 1) {
            return true;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   private void unregisterReceiver() {
      // The flag avoids a second unregister, since the receiver can also drop itself.
      if (this.installReceiver != null && this.receiverRegistered) {
         BroadcastHelper.unregisterReceiver(this.installReceiver);
         this.receiverRegistered = false;
      }
   }

   public void setAdImage(Drawable image){
      if(this.adImage != null){
         this.adImage.setImageDrawable(image);
      }
   }

   /**
    * 操作h5
    *
    * @param h5Url
    */
   final void openWebPage(String h5Url) {
      // Empty URLs are ignored. Otherwise the URL and three flags, all false, are bundled for the
      // launcher.
      if (TextUtils.isEmpty(h5Url))
         return;
      Bundle bundle = new Bundle();
      bundle.putString("web_url", h5Url);
      bundle.putBoolean("kg_felxo_web_fragment_no_cache_mode", false);
      bundle.putBoolean("kg_felxo_web_fragment_destroy_clear_cache", false);
      bundle.putBoolean("kg_felxo_web_fragment_is_waitfor_fragmentfirststart", false);
      WebPageLauncher.open(h5Url, bundle);
   }

   /**
    * The constructor calls this before initViews, which looks up the ad image, title, content,
    * button and close ids in the returned layout.
    */
   protected View createContentView(LayoutInflater inflater) {
      return inflater.inflate(R.layout.ktv_main_float_ad_dialog, null);
   }

   final void openVipInfo(String h5Url) {
      try {
         if (TextUtils.isEmpty(h5Url))
            return;
         // The target screen is loaded by class name at runtime. If the class is absent or
         // starting it fails, the exception is only logged.
         Class clazz = Class.forName("com.zaltatro.android.useraccount.VIPInfoFragment");//跳到vip特权界面
         Intent intent = new Intent(activity, clazz);
         VipJumpUtils.create().setIntent(intent).setUrl(h5Url).setTitle("会员特权").start(activity);
      } catch (Exception e) {
         DebugLog.e(e);
      }

   }
}
