/*
 * Shows a share card for one item, sends it to WeChat, Moments, QQ or Qzone, or saves it to the
 * gallery. Construction fills the card from a ShareInfo and starts an Rx job that renders a QR
 * code for the share link; dismissing cancels that job. A share-button click goes through shareTo.
 * With hideButtons set it sends a link card on a background thread. Otherwise it asks for storage
 * permission, renders the capture area to a fixed JPEG path and hands that file to the platform
 * helper. The save row renders the same area to a uniquely named gallery file.
 */
package com.zaltatro.android.app.remixflutter.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.wxapi.WeiXinShareHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.share.qq.ShareCallback;
import com.zaltatro.framework.share.qq.ShareToQQ;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class ShareDialog extends BaseDialog implements View.OnClickListener {
    /**
     * No-op callback attached to every QQ share started here; being static, one instance serves
     * all dialogs.
     */
    private static ShareCallback qqShareListener = new ShareCallback() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailure() {

        }

        @Override
        public void onCancel() {

        }
    };
    private final Activity activity;
    /**
     * Same no-op role for Qzone shares.
     */
    private static ShareCallback qzoneShareListener = new ShareCallback() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailure() {

        }

        @Override
        public void onCancel() {

        }
    };
    /**
     * bindContent accepts null here, but shareTo and shareCustomContent read its fields directly
     * and so need it set.
     */
    private ShareInfo shareInfo;
    private View wechatButton;
    private View momentsButton;
    private View qqButton;
    private View qzoneButton;
    private ImageView coverImage;
    private TextView titleText;
    private TextView subtitleText;
    private CircleImageView avatarView;
    private View colorBar;
    private TextView nameText;
    private RelativeLayout captureArea;
    private TextView commentCountText;
    private TextView shareCountText;
    private LinearLayout shareButtonRow;
    private CardView coverCard;
    private CardView avatarCard;
    private ImageView qrCodeImage;
    private RelativeLayout cancelArea;
    /**
     * QR bitmap edge length in pixels, from DisplayUtil.dip2px of 40; set only when the card is
     * shown.
     */
    private int qrCodeSize;
    private ImageView playIcon;
    /**
     * Holds only the QR-code job, so releaseAndDismiss can cancel it.
     */
    private Subscription pendingSubscription;

    public ShareDialog(Activity activity, ShareInfo shareInfo) {
        super(activity);
        this.setTitleVisible(false);

        this.activity = activity;
        this.shareInfo = shareInfo;

        // Runs after super(activity) and uses the view fields that createContentViews assigns, so
        // those views must exist by this point.
        this.bindContent();
    }

    private void bindContent() {
        this.wechatButton.setOnClickListener(this);
        this.momentsButton.setOnClickListener(this);
        this.qqButton.setOnClickListener(this);
        this.qzoneButton.setOnClickListener(this);

        // Listeners are attached before this check, so the share buttons stay clickable even
        // without a ShareInfo.
        if (this.shareInfo == null) {
            return;
        }

        // In link-only mode the rendered card and the save row are hidden, and shareTo sends a URL
        // card instead of an image.
        if (this.shareInfo.hideButtons) {
            this.captureArea.setVisibility(View.GONE);
            this.shareButtonRow.setVisibility(View.GONE);
        } else {
            this.qrCodeSize = DisplayUtil.dip2px(this.getContext(), 40.0F);

            // colorHex is stored without the '#', so "FF8800" becomes "#FF8800". Color.parseColor
            // throws IllegalArgumentException on a malformed value, and that exception escapes the
            // constructor.
            this.coverCard.setCardBackgroundColor(Color.parseColor("#" + this.shareInfo.colorHex));
            this.avatarCard.setCardBackgroundColor(Color.parseColor("#" + this.shareInfo.colorHex));
            this.colorBar.setBackgroundColor(Color.parseColor("#" + this.shareInfo.colorHex));

            this.titleText.setText(this.shareInfo.title);
            this.subtitleText.setText(this.shareInfo.subtitle);
            this.nameText.setText(this.shareInfo.nickname);
            // Concatenating with "" passes a String, because TextView.setText(int) would treat the
            // number as a resource id. The comment counter shows likeCount and the share counter
            // shows listenCount.
            this.commentCountText.setText("" + this.shareInfo.likeCount);
            this.shareCountText.setText("" + this.shareInfo.listenCount);

            // Both images load asynchronously through Glide and show the same placeholder until
            // ready.
            Glide.with(this.mContext)
                    .load(this.shareInfo.coverUrl)
                    .placeholder(R.drawable.fgz)
                    .into(this.coverImage);

            Glide.with(this.mContext)
                    .load(this.shareInfo.avatarUrl)
                    .placeholder(R.drawable.fgz)
                    .into(this.avatarView);

            this.playIcon.setVisibility(this.shareInfo.showPlayIcon ? View.VISIBLE : View.GONE);

            // Must follow the qrCodeSize assignment above, since the QR job reads that field.
            this.loadQrCode(this.shareInfo.shareId);
        }
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size and writes it as a quality-100
     * JPEG to jpgPath. It returns true only if nothing threw. A view that has not been laid out
     * has zero width or height, which makes createBitmap throw, so the method returns false.
     */
    private static boolean saveViewAsJpg(Context context, View view, String jpgPath) {
        boolean isOk = false;
        FileOutputStream fileOutputStream = null;
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

            bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);

            final Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            //保存文件
            String finalPath = StoragePaths.miniAppDir + "remixact.jpg";
            // Prepares the fixed file under miniAppDir by creating missing parent folders or
            // deleting an earlier copy. saveAndShareImage passes this same path as jpgPath, so
            // each share rewrites one file.
            File finalFile = new LocalFile(finalPath);
            if (!finalFile.exists()) {
                File dir = finalFile.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                FileUtils2.deleteFile(finalFile);
            }

            fileOutputStream = new FileOutputStream(jpgPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            // Recycled once compressed; the finally block closes the stream whether or not writing
            // worked.
            bitmap.recycle();
            isOk = true;
        } catch (Throwable e) {
            DebugLog.logError(e);
        } finally {
            CursorUtils.closeQuietly(fileOutputStream);
        }
        return isOk;
    }

    /**
     * observeOn(io) moves the map, and so the QR rendering, onto an IO thread, while the
     * subscriber runs on the main thread.
     */
    private void loadQrCode(String shareId) {
        this.pendingSubscription = rx.Observable.just(shareId)
                .observeOn(Schedulers.io())
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        String id = (String) o;
                        // An encoding exception maps to null instead of an error signal, and the
                        // subscriber treats null as a failure.
                        try {
                            return BitmapUtil.createQrCode("https://activity.example/share/v-3fdf3bf0/index.html"
                                            + "?id=" + id,
                                    qrCodeSize, qrCodeSize, -16777216, -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        Bitmap qrBitmap = (Bitmap) o;
                        // A null result and a stream error both end in the same failure toast.
                        if (qrBitmap != null) {
                            qrCodeImage.setImageBitmap(qrBitmap);
                        } else {
                            ToastUtils.show(ShareDialog.this.getContext(),"二维码加载失败");
                        }
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        ToastUtils.show(ShareDialog.this.getContext(),"二维码加载失败");
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupContentArea();
        this.setupButtonArea();

        findViewById(R.id.b63).setVisibility(View.GONE);
    }

    @Override
    protected View[] createContentViews() {
        View contentView = this.getLayoutInflater().inflate(R.layout.c_r, null);

        // Assigns every view field that bindContent and the click handlers use; the four share
        // buttons get their listener later, in bindContent.
        this.wechatButton = contentView.findViewById(R.id.er9);
        this.momentsButton = contentView.findViewById(R.id.er7);
        this.qqButton = contentView.findViewById(R.id.er5);
        this.qzoneButton = contentView.findViewById(R.id.era);

        this.playIcon = contentView.findViewById(R.id.lo3);
        this.coverImage = contentView.findViewById(R.id.lnz);
        this.titleText = contentView.findViewById(R.id.lo0);
        this.subtitleText = contentView.findViewById(R.id.lo5);
        this.avatarView = contentView.findViewById(R.id.irr);
        this.colorBar = contentView.findViewById(R.id.fcm);
        this.nameText = contentView.findViewById(R.id.lo4);
        this.captureArea = contentView.findViewById(R.id.lnv);
        this.commentCountText = contentView.findViewById(R.id.lo1);
        this.shareCountText = contentView.findViewById(R.id.lbi);
        this.shareButtonRow = contentView.findViewById(R.id.mu);
        this.coverCard = contentView.findViewById(R.id.lnw);
        this.avatarCard = contentView.findViewById(R.id.lo2);
        this.qrCodeImage = contentView.findViewById(R.id.lo6);
        this.cancelArea = contentView.findViewById(R.id.er1);

        // Tracks the click first and ignores any tracking failure, then asks for storage
        // permission to save the card.
        this.shareButtonRow.setOnClickListener(new View.OnClickListener() {
            public void onSaveClick(View v) {
                ShareDialog.this.requestSavePermission();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onSaveClick(v);
            }
        });
        // Closes through dismiss, which also cancels the QR job.
        this.cancelArea.setOnClickListener(new View.OnClickListener() {
            public void onCloseClick(View v) {
                ShareDialog.this.dismiss();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onCloseClick(v);
            }
        });

        return new View[]{contentView};
    }

    /**
     * Shares the rendered card only once runtime storage permission is granted; cancelling the
     * rationale prompt dismisses the dialog. An exception from the permission builder is logged
     * and shown as a toast.
     */
    private void requestShareImage(final String platform) {
        try {
            KGPermission.with(this.activity)
                    .runtime()
                    .permission(ImageUploadHelper.storagePermissions)
                    .rationale((new KGCommonRational.Builder(this.activity))
                            .setTitleResId(R.string.ny)
                            .setContentResId(com.zaltatro.common.R.string.comm_rational_storage_content_save_image)
                            .setLocationResId(R.string.no)
                            .setCancelRequestListener(this::dismiss)
                            .build())
                    .onGranted(grantedPermissions -> saveAndShareImage(platform, grantedPermissions))
                    .onDenied(denied -> onStoragePermissionDenied(denied))
                    .start();
        } catch (Exception e) {
            DebugLog.logError(e);
            ToastUtils.showMessage(this.activity, "需要存储权限");
        }
    }

    /**
     * Renders captureArea to the fixed path and, if writing worked, passes that file to the chosen
     * platform; otherwise shows the share-failed message.
     */
    private void saveAndShareImage(String platform, List<String> grantedPermissions) {
        String finalPath = StoragePaths.miniAppDir + "remixact.jpg";

        if (saveViewAsJpg(this.activity, this.captureArea, finalPath)) {
            shareImageInBackground(this.activity, finalPath, platform);
        } else {
            ToastUtils.showMessage(this.activity, com.zaltatro.common.R.string.radio_running_share_failed);
        }
    }

    private void onStoragePermissionDenied(List<String> denied) {
        ToastUtils.showMessage(this.activity, "需要存储权限");
    }

    /**
     * Renders the view over a filled background to destinationPath and returns its absolute path.
     * It returns null if the file already exists, if writing throws, or if the file is missing
     * afterwards. JPEG keeps no alpha, so areas the view leaves transparent come out in the fill
     * colour. With notifyGallery true, the media-scanner broadcast lets gallery apps pick up the
     * new picture.
     */
    private String saveViewToFile(Context context, View view, boolean notifyGallery, String destinationPath) {
        boolean isOk = false;
        FileOutputStream fileOutputStream = null;
        String finalPath = null;

        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
            bitmap.setHasAlpha(true);

            Canvas canvas = new Canvas(bitmap);
            // 白色背景
            canvas.drawColor(-1);
            view.draw(canvas);

            File file = new File(destinationPath);
            if (!file.exists()) {
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                // An existing file is never overwritten; the caller passes a fresh UUID name, so
                // this branch only runs on a name clash.
                return null;
            }

            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            bitmap.recycle();

            finalPath = file.getAbsolutePath();
            isOk = FileUtils2.isFileExist(finalPath);
            if (isOk && notifyGallery) {
                KGApplication.getContext().sendBroadcast(
                        new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(finalPath))));
            }
        } catch (Throwable e) {
            DebugLog.logError(e);
            return null;
        } finally {
            CursorUtils.closeQuietly(fileOutputStream);
        }
        return isOk ? finalPath : null;
    }

    /**
     * Same permission flow as requestShareImage, but it leads to a gallery save. Its rationale has
     * no cancel listener, so cancelling the prompt leaves the dialog open.
     */
    private void requestSavePermission() {
        try {
            KGPermission.with(this.activity)
                    .runtime()
                    .permission(ImageUploadHelper.storagePermissions)
                    .rationale((new KGCommonRational.Builder(this.activity))
                            .setTitleResId(R.string.ny)
                            .setContentResId(com.zaltatro.common.R.string.comm_rational_storage_content_save_image)
                            .setLocationResId(R.string.no)
                            .build())
                    .onGranted(granted -> onSaveGranted(granted))
                    .onDenied(denied -> onSaveDenied(denied))
                    .start();
        } catch (Exception e) {
            DebugLog.logError(e);
            ToastUtils.showMessage(this.activity, "需要存储权限");
        }
    }

    private void onSaveGranted(List<String> permissions) {
        this.saveViewAsImage(this.captureArea);
    }

    private void onSaveDenied(List<String> denied) {
        ToastUtils.showMessage(this.activity, "需要存储权限");
    }

    /**
     * subscribeOn(io) runs the render and the file write on an IO thread, then reports on the main
     * thread; the dialog closes only after a successful save.
     */
    private void saveViewAsImage(View view) {
        rx.Observable.just(view)
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        View view = (View) o;
                        // A UUID without dashes gives 32 hex characters plus ".jpg", so the exists
                        // check in saveViewToFile almost never fires.
                        String photoName = UUID.randomUUID().toString().replaceAll("-","") + ".jpg";
                        File photoFile = new File(FileUtils2.getPictureDir(), photoName);
                        String savePath = saveViewToFile(getContext(), view, true, photoFile.getAbsolutePath());
                        // A null or empty path means failure, so the subscriber receives false.
                        return !TextUtils.isEmpty(savePath);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        Boolean saved = (Boolean) o;
                        if (saved) {
                            ToastUtils.show(ShareDialog.this.getContext(),"图片已保存到相册");
                            dismiss();
                        } else {
                            ToastUtils.show(ShareDialog.this.getContext(),"图片保存失败");
                        }
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable throwable = (Throwable) o;
                        DebugLog.logThrowable(throwable);
                        ToastUtils.show(ShareDialog.this.getContext(),"图片保存失败");
                    }
                });
    }

    /**
     * Checks connectivity first. In link-only mode it builds the share URL from shareId on a
     * background thread; otherwise it takes the permission-and-image path. handleClick dismisses
     * the dialog right after this returns, while both paths go on asynchronously.
     */
    private void shareTo(String platform) {
        if (!DisplayUtil.isNetworkAvailable(this.activity)) {
            ToastUtils.showMessage(this.activity, "未找到可用的网络连接");
        } else if (this.shareInfo.hideButtons) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String shareContent = "https://activity.example/share/v-3fdf3bf0/index.html" +
                            "?id=" + shareInfo.shareId;
                    ShareDialog.this.shareCustomContent(ShareDialog.this.activity, shareContent, platform);
                }
            });
        } else {
            this.requestShareImage(platform);
        }
    }

    /**
     * Posts the platform dispatch onto the main thread through ThreadUtils, so callers on any
     * thread reach the helpers there.
     */
    public static void shareImageInBackground(Activity activity, String filePath, String platform) {
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                shareImageToPlatform(activity, filePath, platform);
            }
        });
    }

    /**
     * "wechat" and "moments" use the same WeChat helper with the last flag false or true, and "qq"
     * and "qzone" use the two QQ senders. Any other key does nothing, and a null key throws
     * NullPointerException in the string switch.
     */
    protected static void shareImageToPlatform(Activity activity, String imagePath, String platform) {
        switch (platform) {
            case "wechat":
                (new WeiXinShareHelper(activity.getApplicationContext()))
                        .shareImage(imagePath, activity, null, false);
                return;
            case "moments":
                (new WeiXinShareHelper(activity.getApplicationContext()))
                        .shareImage(imagePath, activity, null, true);
                return;
            case "qq":
                ShareToQQ qqSender1 = new ShareToQQ(activity);
                qqSender1.shareImage(imagePath);
                qqSender1.setCallback(qqShareListener);
                return;
            case "qzone":
                QQShareSender qqSender = new QQShareSender(activity);
                qqSender.shareImage(null, imagePath);
                qqSender.setCallback(qzoneShareListener);
        }
    }

    /**
     * Builds a link card titled with the nickname plus a fixed suffix, with the subtitle as body.
     * It uses the cover URL as the image when that is non-empty, else a built-in default. The
     * WeChat cases pass these fields directly, with channel "Mixes" for chat and an empty one for
     * Moments, while the QQ cases use the ShareCustomContent object.
     */
    protected void shareCustomContent(Activity activity, String shareContent, String platform) {
        ShareCustomContent shareCustomContent = new ShareCustomContent();
        String shareImage = !TextUtils.isEmpty(this.shareInfo.coverUrl) ?
                this.shareInfo.coverUrl :
                "https://img.example/8f2e50c49a3dc1e9fc5883f85a901051.png";
        shareCustomContent.setImageUrl(shareImage);
        shareCustomContent.setTitle(this.shareInfo.nickname + "发了一个精彩动态");
        shareCustomContent.setContent(this.shareInfo.subtitle);
        shareCustomContent.setUrl(shareContent);

        switch (platform) {
            case "wechat":
                (new WeiXinShareHelper(activity.getApplicationContext())).shareToChannelWithFlag(activity, "Mixes",
                        false, this.shareInfo.nickname + "发了一个精彩动态",
                        this.shareInfo.subtitle, shareImage, shareContent,
                        false);
                return;
            case "moments":
                (new WeiXinShareHelper(activity.getApplicationContext())).shareToChannelWithFlag(activity, "",
                        true, this.shareInfo.nickname + "发了一个精彩动态",
                        this.shareInfo.subtitle, shareImage, shareContent,
                        false);
                return;
            case "qq":
                ShareToQQ qqSender1 = new ShareToQQ(activity);
                qqSender1.shareCustomContent(shareCustomContent);
                qqSender1.setCallback(qqShareListener);
                return;
            case "qzone":
                QQShareSender qqSender = new QQShareSender(activity);
                qqSender.shareContent(shareCustomContent);
                qqSender.setCallback(qzoneShareListener);
        }
    }

    /**
     * Dismisses through the base class, skipping the tracked dismiss, then unsubscribes the QR job
     * so its main-thread callback no longer runs for this dialog.
     */
    public void releaseAndDismiss() {
        super.dismiss();
        SubscriptionUtils.unsubscribe(new Subscription[]{this.pendingSubscription});
    }

    /**
     * Maps the four button ids to platform keys; every click, matched or not, then dismisses the
     * dialog.
     */
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.er5:
                this.shareTo("qq");
                break;
            case R.id.er7:
                this.shareTo("moments");
                break;
            case R.id.er9:
                this.shareTo("wechat");
                break;
            case R.id.era:
                this.shareTo("qzone");
        }

        this.dismiss();
    }

    @Override
    public void dismiss() {
        try {
            DataCollector.getInstance().trackDismiss(this);
        } catch (Throwable e) {
        }
        this.releaseAndDismiss();
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        this.handleClick(v);
    }

    /**
     * Plain data for one card, filled by the caller before the dialog is built. hideButtons
     * selects link-only sharing, colorHex is a hex colour without '#', and shareId feeds both the
     * QR code and the shared link.
     */
    public static class ShareInfo {
        public String shareId;
        public String avatarUrl;
        public String nickname;
        public String coverUrl;
        public String title;
        public String subtitle;
        public String colorHex;
        public boolean showPlayIcon;
        public long timestamp;
        public int likeCount;
        public int listenCount;
        public boolean hideButtons;

        public ShareInfo() {
        }
    }
}
