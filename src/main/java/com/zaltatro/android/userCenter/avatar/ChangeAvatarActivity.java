/*
 * Runs as a screen without its own layout that gets an avatar image, has it cropped, and sends it
 * down one of several upload paths. The "mode" extra picks the entry: 0 opens the system album
 * behind a storage permission check, 1 the camera behind a camera permission check, and 2 the
 * in-app picker; -1 or a missing extra finishes at once. Results come back through
 * onActivityResult: requests 11 and 12 go to the crop screen, and request 13 brings back the
 * cropped image. That image is decoded, the network is checked, and applyResult dispatches on the
 * "source" extra. Every branch ends by calling finish. Results are posted as AvatarChangeEvent on
 * EventBus, and the activity stays registered from onCreate to onDestroy to receive
 * ModifyUserIconResultEvent.
 */
package com.zaltatro.android.userCenter.avatar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.permission.PermissionRationalDialog;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.api.AccountInfoUpdater;
import com.zaltatro.common.useraccount.entity.OperationResult;
import com.zaltatro.common.useraccount.entity.UserAccountEntity;
import com.zaltatro.common.utils.BitmapDecoder;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.user.FanxingUserHelper;
import com.zaltatro.fanxing.user.ModifyUserIconResultEvent;
import com.zaltatro.ktv.android.common.helper.ImageUploader;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.player.FileUrlSubmitProtocol;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @desc 更新头像
 */
public class ChangeAvatarActivity extends DelegateActivity implements DialogInterface.OnDismissListener {

    /**
     * Set from the crop result's "data" extra and handed back to the caller when source is -1.
     */
    private String imagePath = "";
    //头像来源，决定上传方式
    private int source;
    /**
     * Rx subscriptions added by uploadAvatarRx are released through this in onDestroy.
     */
    private SubscriptionManager2 subscriptions;
    private final String haveSelectPhotoKey = "extra_key_have_select_photo_with_camera";
    /**
     * Saved in onSaveInstanceState, so a recreated mode-2 activity does not open the picker a
     * second time.
     */
    private boolean haveSelectPhotoWithCamera = false;
    //界面模式  本地相册，拍照，图库选择
    private int mode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "source" means 0, the default account upload.
        source = getIntent().getIntExtra("source", 0);
        subscriptions = SubscriptionManager2.getInstance();
        mode = getIntent().getIntExtra("mode", -1);
        if (mode == -1) {
            finish();
        } else if (mode == 0) {
            pickFromGallery();
        } else if (mode == 1) {
            takePhotoWithPermission();
        } else if (mode == 2) {
            // Restores the flag before testing it; on a first launch the bundle is null and the
            // flag stays false.
            if (savedInstanceState != null) {
                haveSelectPhotoWithCamera = savedInstanceState.getBoolean(haveSelectPhotoKey, false);
            }
            if (!haveSelectPhotoWithCamera) {
                openGalleryPicker();
                haveSelectPhotoWithCamera = true;
            }
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(haveSelectPhotoKey, haveSelectPhotoWithCamera);
        if (DebugLog.isDebug()) {
            DebugLog.info("ChangeAvatarActivity", "outState.putBoolean(EXTRA_KEY_HAVE_SELECT_PHOTO_WITH_CAMERA， " +
                    "haveSelectPhotoWithCamera:" + haveSelectPhotoWithCamera);
        }
    }


    /**
     * Started with request code 11, so the chosen image comes back to onActivityResult and goes
     * straight to cropping.
     */
    private void openGalleryPicker() {
        ImagePickerBuilder.from(this).withMimeTypes(GalleryItem.getDefaultTypes()).withDefaultOptions().withTitle(getString
                (com.zaltatro.android.remix.R.string.agy)).setSingleChoice().start(11);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Ends the progress dialog that uploadFanxingAvatar opened, and finishes the activity whether
     * or not the upload succeeded.
     */
    public void onEventMainThread(ModifyUserIconResultEvent event) {
        dismissProgressDialog();
        if (event.isSuccess) {
            notifyAvatarChanged(event.path);
            showSuccessedToast(getString(com.zaltatro.common.R.string.upload_image_success));
        } else {
            ToastUtils.showToast(getApplicationContext(), com.zaltatro.android.remix.R.string.c1h);
        }
        finish();
    }

    //确认按钮发起权限申请后置为 true，否则对话框关闭时结束界面
    private boolean permissionDialogConfirmed;

    /**
     * Shows a rationale dialog before the runtime request. Confirming starts the KGPermission
     * request and then dismisses the dialog. Cancelling or any other dismissal leaves the flag
     * false, so the dismiss listener finishes the activity.
     */
    private void requestPermission(final String permissions[], String title, String content, final Action<List<String>>
            onGranted, final Action<List<String>> onDenied) {
        // Reset on each call so that a confirmation from an earlier dialog cannot keep this one
        // from finishing the screen.
        permissionDialogConfirmed = false;
        PermissionRationalDialog rationalDialog = new PermissionRationalDialog(this, title, content);
        rationalDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KGPermission.with(ChangeAvatarActivity.this).runtime().permission(permissions)
                        .onGranted(onGranted).onDenied(onDenied).start();
                // Must be set before dismiss(), because dismiss runs the listener that reads it.
                permissionDialogConfirmed = true;
                dialog.dismiss();
            }
        });
        rationalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        rationalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!permissionDialogConfirmed) {
                    finish();
                }
            }
        });
        rationalDialog.show();
    }

    private void pickFromGallery() {
        // With the permission already granted, no rationale dialog is shown.
        if (PermissionHandler.hasStoragePermission(this)) {
            ImageUploadHelper.openAlbum((Activity) this, (int[]) null);
        } else {
            // Any exception while showing the dialog or starting the request ends the screen
            // instead of leaving it empty.
            try {
                requestPermission(ImageUploadHelper.storagePermissions, "允许使用您的存储权限？",
                        "用于从您的相册中选择照片更换头像。\n可在手机设置->应用管理->权限中取消授予酷狗音乐该权限",
                        new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                ImageUploadHelper.openAlbum((Activity) ChangeAvatarActivity.this, (int[]) null);
                            }
                        }, new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                finish();
                            }
                        });
            } catch (Exception e) {
                DebugLog.error(e);
                finish();
            }

        }
    }

    private void takePhotoWithPermission() {
        if (KGPermission.hasPermissions(this, "android.permission.CAMERA")) {
            startCamera();
        } else {
            requestPermission(new String[]{"android.permission.CAMERA"}, "允许使用您的相机权限？", "用于拍照，拍照后可更换头像。\n可在手机设置->应用管理->权限中取消授予酷狗音" +
                    "乐该权限", new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    startCamera();
                }
            }, new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    ToastUtils.showMessage(ChangeAvatarActivity.this, false, "相机启动失败，稍后重试，或检测SD卡是否可用");
                    finish();
                }
            });
        }

    }

    /**
     * Shows the same failure toast and finishes either when the device has no camera or when no
     * activity handles the capture intent.
     */
    private void startCamera() {
        if (DisplayUtil.hasCamera(this)) {
            try {
                ImageUploadHelper.startCamera(this);
            } catch (ActivityNotFoundException e) {
                if (DebugLog.debugEnabled)
                    DebugLog.logThrowable(e);
                ToastUtils.showMessage(this, false, "相机启动失败，稍后重试，或检测SD卡是否可用");
                finish();
            }
        } else {
            ToastUtils.showMessage(this, false, "相机启动失败，稍后重试，或检测SD卡是否可用");
            finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent is accepted only for request 12, and only when the temporary capture file
        // exists; resultCode is not checked in this branch. Any other null result finishes the
        // screen.
        if (data == null) {
            if (requestCode == 12 && FileUtils2.exists(ImageUploadHelper
                    .userImageTmpPath)) {

                startCrop(Uri.fromFile(new LocalFile(ImageUploadHelper.userImageTmpPath)));
                // Cleared once the capture has been passed on, so a later result does not crop the
                // same file again.
                ImageUploadHelper.isCapturing = false;
            } else {
                finish();
            }
            return;
        }

        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        switch (requestCode) {
            case 11:
                startCrop(data.getData());
                break;
            case 12:
                // Crops only while a capture is flagged as in progress and its temporary file
                // exists.
                if (ImageUploadHelper.isCapturing && FileUtils2.exists(ImageUploadHelper.userImageTmpPath)) {
                    startCrop(Uri.fromFile(new LocalFile(ImageUploadHelper.userImageTmpPath)));
                    ImageUploadHelper.isCapturing = false;
                }
                break;

            // *** cropped image returned ***
            case 13:
                if (DebugLog.debugEnabled) {
                    DebugLog.debug("crop image ", "result path: " + data.getStringExtra("data"));
                }
                imagePath = data.getStringExtra("data");
                String action = data.getAction();
                Bitmap bitmap = null;
                // With the action "inline-data", the "data" extra is a file path that is decoded
                // directly. Otherwise the action string itself is parsed as a Uri and loaded
                // through MediaStore. A load error is only logged, and bitmap stays null.
                if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
                    String str = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(str)) {
                        bitmap = BitmapDecoder.decodeFile(str);
                    }

                } else {
                    Uri uri = Uri.parse(action);
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    } catch (FileNotFoundException e) {
                        if (DebugLog.debugEnabled) {
                            DebugLog.log(e.getMessage());
                        }
                    } catch (IOException e) {
                        if (DebugLog.debugEnabled) {
                            DebugLog.log(e.getMessage());
                        }
                    }
                }

                // Two checks run in turn: no connection at all gives a toast and finishes; a
                // connection that UserPrefs does not yet consider ready shows the error dialog,
                // and the screen finishes when that dialog closes.
                if (!DisplayUtils.isNetworkConnected(getActivity())) {
                    ToastUtils.showToast(KGApplication.getContext(), com.zaltatro.android.remix.R.string.c2a);
                    finish();
                    return;
                }
                if (!UserPrefs.isNetworkReady()) {
                    DisplayUtils.showNetworkErrorDialog(getActivity(), null, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    return;
                }
                applyResult(bitmap);
                break;

        }
    }


    /**
     * Asks the crop screen for an 800 by 800 result tagged with module 1; it returns under request
     * code 13.
     */
    private void startCrop(Uri uri) {

        Intent crop = ImageUploadHelper.createCropIntent(this, CropImage.class);
        crop.putExtra("moduleId", 1);
        crop.putExtra("outputX", 800);
        crop.putExtra("outputY", 800);
        crop.setData(uri);
        startActivityForResult(crop, 13);
    }


    /**
     * 分不同场景应用头像结果
     *
     * @param bitmap 头像图片
     */
    private void applyResult(Bitmap bitmap) {
        // Source 2 uploads through ImageUploader and a file-URL submit, 1 through
        // FanxingUserHelper, 0 and any unlisted value through uploadAvatarRx, and -1 uploads
        // nothing.
        switch (source) {
            case 2:
                uploadSingAvatar(bitmap);
                break;
            case 1:
                uploadFanxingAvatar(bitmap);
                break;
            case 0:
                uploadAvatarRx(bitmap);
                break;
            case -1:
                Intent data = new Intent();
                data.putExtra("imgPath", imagePath);
                // Result code 21 with the "imgPath" extra returns the cropped file path to the
                // caller.
                setResult(21, data);
                finish();
                break;
            default:
                uploadAvatarRx(bitmap);
                break;

        }
    }

    /**
     * Works in two steps: upload the bitmap, then submit the returned path. A failure at either
     * step shows the failure toast and finishes. Only full success converts the path to an image
     * URL and posts AvatarChangeEvent.
     */
    private void uploadSingAvatar(Bitmap bitmap) {
        showProgressDialog(this);
        final ImageUploader uploader = new ImageUploader(getApplicationContext(), "sing_img");
        uploader.upload(bitmap, true, new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(final String imagePath) {
                FileUrlSubmitProtocol protocol = new FileUrlSubmitProtocol(KGCommonApplication.getContext());
                protocol.uploadFileUrl(imagePath, new FileUrlSubmitProtocol.FileUrlSubmitCallback() {
                    @Override
                    public void onSuccess(Boolean success) {
                        dismissProgressDialog();
                        showSuccessedToast(getString(com.zaltatro.common.R.string.upload_image_success));
                        notifyAvatarChanged(ImageUrlUtil.toImageUrl(imagePath));
                        finish();
                    }

                    @Override
                    public void onFail(int code, String msg, ProtocolError error) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getActivity(), com.zaltatro.android.remix.R.string.c1h);
                        finish();
                    }
                });
            }

            @Override
            public void onFail(String msg, ProtocolError error) {
                dismissProgressDialog();
                ToastUtils.showToast(getActivity(), com.zaltatro.android.remix.R.string.c1h);
                finish();
            }
        });
    }

    /**
     * Finishing is left to onEventMainThread, which handles the ModifyUserIconResultEvent that
     * follows.
     */
    private void uploadFanxingAvatar(Bitmap bitmap) {
        showProgressDialog(this);
        FanxingUserHelper.uploadIcon(getApplicationContext(), bitmap);
    }

    /**
     * On an io thread, saves the bitmap as JPEG to userUploadImagePath, making sure its directory
     * exists, and then calls fetchUserInfo. On the main thread it shows the outcome, then
     * broadcasts and posts account events on success.
     */
    private void uploadAvatarRx(final Bitmap bitmap) {
        showProgressDialog(this);

        Subscription subscription = Observable.just(bitmap)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Bitmap, OperationResult>() {

                    @Override
                    public OperationResult call(Bitmap bmp) {
                        FileUtils2.ensureDir(ImageUploadHelper.userUploadImagePath);
                        BitmapUtil.saveBitmap(bmp, ImageUploadHelper.userUploadImagePath, Bitmap.CompressFormat.JPEG);
                        return new AccountInfoUpdater().fetchUserInfo();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<OperationResult, String>() {

                    @Override
                    public String call(OperationResult result) {
                        // Runs on the main thread because of observeOn, so UI calls are allowed.
                        // It returns null because the stream is used only for its side effects.
                        dismissProgressDialog();
                        if (result.success) {
                            showSuccessedToast(getString(com.zaltatro.common.R.string.upload_image_success));
                            Intent intent = new Intent("com.zaltatro.android.action.user_avatar_update");
                            BroadcastHelper.sendBroadcast(intent);
                            EventBus.getDefault().post(new UserAccountEntity(1));
                        } else {
                            if (!TextUtils.isEmpty(result.message)) {
                                ToastUtils.showToast(getActivity(), result.message);
                            } else {
                                ToastUtils.showToast(getActivity(), com.zaltatro.android.remix.R.string.c1h);
                            }
                        }
                        // Posted on success and on failure alike, with the avatar URL currently
                        // stored in preferences and the success flag.
                        notifyAvatarChangedWithResult(PreferenceManager2.getInstance().getUserAvatarUrl(), result.success);
                        finish();
                        return null;
                    }
                })
                .subscribe();
        // Registered so that onDestroy can clear it while the upload is still pending.
        subscriptions.add(subscription);
    }


    @Override
    public void showSuccessedToast(String message) {
        ToastUtils.showToastWithIcon(this, com.zaltatro.android.remix.R.drawable.dp0, message, 0);
    }

    private void notifyAvatarChanged(String path) {
        EventBus.getDefault().post(new AvatarChangeEvent(path, source));
    }

    private void notifyAvatarChangedWithResult(String path, boolean result) {
        EventBus.getDefault().post(new AvatarChangeEvent(path, source, result));
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // The isFinishing check avoids calling finish a second time when the screen is already
        // closing.
        if (!isFinishing())
            finish();
    }
}
