/*
 * Shows a dialog announcing a mini game segment promotion and lets the user save a snapshot of the
 * card or act on it. setupContent fills the card and decides whether the action button shares the
 * snapshot, when the target is the current user, or opens a chat with the target. Saving and
 * sharing first check the storage permissions through KGPermission, then continue in saveImage or
 * shareImage, either directly or from the granted callbacks. Both methods render captureTarget on
 * an IO thread through captureView, write it to a file, and report back on the main thread.
 */
package com.zaltatro.android.app.minigame.share;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.miniapp.main.page.game.LevelResourceProvider;
import com.zaltatro.android.app.miniapp.utils.UserProfileOpener;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.post.event.SharePostEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleText;
    private TextView subtitleText;
    private ImageView backgroundImage;
    private Button saveButton;
    private Button actionButton;
    private String shareTitle;
    private ImageView avatarView;
    private ImageView levelIcon;
    private View captureTarget;
    private String targetUserId;
    private String targetNickname;
    private String targetAvatarUrl;
    /**
     * Becomes false in setupContent when the target id differs from the current user's id.
     * handleClick reads it to choose between sharing and chatting.
     */
    private boolean isSelf = true;
    
    private ShareDialog(Context context) {
        super(context, R.style.ew);
        setContentView(R.layout.bxm);
        // Must run after setContentView so findViewById can locate the buttons.
        bindViews();
        levelIcon = (ImageView) findViewById(R.id.kv1);
        avatarView = (ImageView) findViewById(R.id.kv4);
        titleText = (TextView) findViewById(R.id.kv5);
        backgroundImage = (ImageView) findViewById(R.id.kv6);
        subtitleText = (TextView) findViewById(R.id.kv7);
        captureTarget = findViewById(R.id.kv0);
    }
    
    /**
     * The only way to create the dialog, since the constructor is private. level is passed on as
     * the segment.
     */
    public static Dialog showDialog(Context context, int level, AppItem appItem, String userId, String
            nickName, String avatar) {
        ShareDialog dialog = new ShareDialog(context);
        dialog.setupContent(level, appItem, userId, nickName, avatar);
        dialog.show();
        return dialog;
    }
    
    private void setupContent(final int segment, AppItem appItem, String target, String nickname, String avatar) {
        // The ids are compared as strings, so the target counts as the current user only when it
        // equals the decimal form of getValidUserId. Otherwise the action button is relabeled for
        // chat.
        if (!TextUtils.equals(target, String.valueOf(UserPrefs.getValidUserId()))) {
            isSelf = false;
            actionButton.setText("聊天/约战");
        }
        // Index 1 is the highlighted level drawable. Index 0 is the string resource for the level
        // name, used in both texts below.
        int[] levelResouces = LevelResourceProvider.getLevelHighlightResources(segment);
        levelIcon.setImageResource(levelResouces[1]);
        // avatarView receives the game icon from appItem.iconUrl and uses the same default
        // drawable while loading and on error. backgroundImage receives the user avatar.
        Glide.with(getContext()).load(appItem.iconUrl)
                .placeholder(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center)
                .error(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center)
                .into(avatarView);
        Glide.with(getContext()).load(avatar).placeholder(com.zaltatro.common.R.drawable.skin_img_navigation_logout_gray_default)
                .into(backgroundImage);
        // shareTitle is kept for the SharePostEvent posted after a successful share. It is
        // separate from the on-screen title.
        shareTitle = String.format("#%s# 段位升级到%s", appItem.label, getContext().getString(levelResouces[0]));
        titleText.setText(String.format("%s 晋级 %s", appItem.label, getContext().getString(levelResouces[0])));
        subtitleText.setText(nickname);
        targetUserId = target;
        targetNickname = nickname;
        targetAvatarUrl = avatar;
    }
    
    private void bindViews() {
        actionButton = (Button) findViewById(R.id.kva);
        saveButton = (Button) findViewById(R.id.kv_);
        actionButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }
    
    public void handleClick(View v) {
        int vid = v.getId();
        // Both storage permissions are checked and requested together for either button.
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (vid == R.id.kv_) {
            // Without the permissions, the request runs asynchronously and saving happens only
            // through SaveGrantedAction. A denial shows a toast through ShareStorageDeniedAction.
            if (!KGPermission.hasPermissions(getContext(), permissions)) {
                KGPermission.with(getContext()).runtime().permission(permissions).onGranted(new SaveGrantedAction(this))
                        .onDenied(new ShareStorageDeniedAction(this)).start();
            } else {
                saveImage();
            }
        } else if (vid == R.id.kva) {
            //1. 聊天/约战
            if (isSelf) {
                //分享图片到动态
                if (!KGPermission.hasPermissions(getContext(), permissions)) {
                    KGPermission.with(getContext()).runtime().permission(permissions).onGranted(new ShareGrantedAction(this))
                            .onDenied(new ShareStorageDeniedAction2(this)).start();
                } else {
                    shareImage();
                }
            } else {
                // The target id must parse as an int. Otherwise the NumberFormatException is
                // printed and no chat opens, but the dialog is still dismissed.
                try {
                    UserProfileOpener.openChat(Integer.parseInt(this.targetUserId), 0, this.targetNickname, this.targetAvatarUrl);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        }
    }
    
    /**
     * Package-visible so ShareGrantedAction can call it. On the IO scheduler it renders
     * captureTarget into a new file under gameAchieveDir. On the main thread it then posts a
     * SharePostEvent with shareTitle and the path, or shows a failure toast when no path comes
     * back. The dialog is dismissed right after subscribing, without waiting for the capture.
     */
    final void shareImage() {
        Observable.just(this.captureTarget).subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object object) {
                return captureToFile((View) object);
            }

            public String captureToFile(View view) {
                File targetDir = new File(StoragePaths.gameAchieveDir);
                if (targetDir.exists() && targetDir.isDirectory()) {
                    FileUtils2.deleteFile(targetDir.getAbsolutePath());
                }
                // A random UUID with its dashes removed gives a fresh name each time, so
                // captureView's existing-file check does not reject the write.
                String filename = UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";
                File capture = new File(targetDir, filename);
                return captureView(getContext(), view, false, capture.getAbsolutePath());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object object) {
                shareResult((String) object);
            }

            public void shareResult(String filePath) {
                if (TextUtils.isEmpty(filePath)) {
                    ToastUtils.show(getContext(), "分享失败");
                } else {
                    EventBus.getDefault().post(new SharePostEvent(shareTitle, filePath));
                }
            }
        }, new Action1() {
            @Override
            public void call(Object object) {
                onShareError((Throwable) object);
            }

            public void onShareError(Throwable throwable) {
                DebugLog.printThrowable(throwable);
            }
        });
        dismiss();
    }
    
    /**
     * Package-visible so SaveGrantedAction can call it. It reports a SAVE_IMAGE statistic, then on
     * the IO scheduler renders captureTarget into a randomly named file in albumDir with media
     * scanning turned on. On the main thread it shows a success or failure toast, and an error
     * anywhere in the chain also shows the failure toast.
     */
    final void saveImage() {
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.SAVE_IMAGE));
        Observable.just(this.captureTarget).subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object object) {
                return saveCapture((View) object);
            }

            public Boolean saveCapture(View view) {
                String filename = UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";
                File capture = new File(albumDir(), filename);
                // Success means captureView returned a non-empty path. It returns null on every
                // failure.
                return !TextUtils.isEmpty(captureView(getContext(), view, true, capture.getAbsolutePath()));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object object) {
                onSaveResult((Boolean) object);
            }

            public void onSaveResult(Boolean success) {
                if (success) {
                    ToastUtils.show(getContext(), "图片已保存到相册");
                } else {
                    ToastUtils.show(getContext(), "图片保存失败");
                }
            }
        }, new Action1() {
            @Override
            public void call(Object object) {
                onSaveError((Throwable) object);
            }

            public void onSaveError(Throwable throwable) {
                DebugLog.printThrowable(throwable);
                ToastUtils.show(getContext(), "图片保存失败");
            }
        });
        dismiss();
    }
    
    /**
     * Draws the view onto a white ARGB_8888 bitmap of its current size and writes it as PNG at
     * quality 100 to targetPath. It returns the absolute path, or null when the file already
     * exists, when the written file is not found afterwards, or when anything throws. When
     * notifyScannerFile is true, a media scanner broadcast is sent for the new file. The stream is
     * passed to closeQuietly on every path.
     */
    private String captureView(Context context, View view, boolean notifyScannerFile, String targetPath) {
        FileOutputStream fos = null;
        String absolutePath = null;
        try {
            // A view that has not been laid out has width or height 0, which makes createBitmap
            // throw. The catch then returns null.
            Bitmap screenShot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            screenShot.setDensity(context.getResources().getDisplayMetrics().densityDpi);
            screenShot.setHasAlpha(true);
            Canvas canvas = new Canvas(screenShot);
            // The white fill shows behind any transparent parts of the view.
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            File targetFile = new File(targetPath);
            // An existing file is left untouched, and the null returned here counts as failure for
            // both callers.
            if (targetFile.exists()) {
                return absolutePath;
            }
            File parentFile = targetFile.getParentFile();
            // The parent folder is created when missing, including after shareImage has deleted
            // gameAchieveDir.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            fos = new FileOutputStream(targetFile);
            screenShot.compress(Bitmap.CompressFormat.PNG, 100, fos);
            screenShot.recycle();
            absolutePath = targetFile.getAbsolutePath();
            if (FileUtils2.isFileExist(absolutePath)) {
                if (notifyScannerFile) {
                    KGApplication.getContext()
                            .sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(new File(absolutePath))));
                }
                return absolutePath;
            }
            return null;
        } catch (Throwable e) {
            DebugLog.logError(e);
            return null;
        } finally {
            CursorUtils.closeQuietly(fos);
        }
    }

    @Override
    public void onClick(View view) {
        // Tracking errors are swallowed before handleClick dispatches on the view id.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable th) {
        }
        handleClick(view);
    }

    /** The shared camera folder of the phone's photo album, created when missing. */
    private static File albumDir() {
        File dir = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
