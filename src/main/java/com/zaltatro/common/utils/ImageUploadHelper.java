/*
 * Collects a new avatar image from the camera or the gallery and publishes a chosen avatar address
 * for the user. Camera paths delete and reuse one temporary JPEG at userImageTmpPath, pass its URI
 * through EXTRA_OUTPUT and launch with request code 12. Gallery paths first ask for storage
 * permissions and then open the image picker with request code 11, so the caller's
 * onActivityResult must handle both codes. updateUserImage downloads the bitmap with Glide, saves
 * and submits it on a new thread, then broadcasts an update action and reports through
 * UploadCallback. The crop builders only fill square-crop extras for an activity the caller names.
 */
package com.zaltatro.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.albums.KGImagePickerAlbumActivity;
import com.zaltatro.common.R;
import com.zaltatro.common.apm.tracker.ImageLoadTracker;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.api.AccountInfoUpdater;
import com.zaltatro.common.useraccount.entity.OperationResult;
import com.zaltatro.framework.common.utils.ImageFolderHelper;

import java.util.Collection;
import java.util.List;

public class ImageUploadHelper {
    /**
     * Every path below is built by plain concatenation onto this directory, so
     * StoragePaths.otherImageDir must end with a path separator or the file names would fuse with
     * the last folder name.
     */
    public static final String imageDir = StoragePaths.otherImageDir;
    /**
     * Both camera paths write the capture here; both delete it before launching, so a file left by
     * an earlier capture cannot be read as the new photo.
     */
    public static final String userImageTmpPath = imageDir + "user_image_tmp.jpg";
    public static final String userUploadImagePath = imageDir
            + "user_upload_image.jpg";
    public static final String regUserUploadImagePath = imageDir
            + "reg_user_upload_image.jpg";
    public static final String regUserUploadTempImagePath = imageDir
            + "reg_user_upload_temp_image.jpg";
    public static final String mixesCoverImagePath = StoragePaths.otherImageDir
            + "mixes_special_post_cover_image.jpg";
    /**
     * Set to true each time a capture intent is built; nothing in this class sets it back to
     * false, so any reset is up to the code that handles the result.
     */
    public static boolean isCapturing;// 是否已经启动拍照

    /**
     * Read and write are asked for together; the gallery picker opens only from the granted
     * callback.
     */
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The intent that opens the given page (e.g. the crop page) with a picked image. */
    public static Intent createIntent(Context context, Class<?> page) {
        // No extras are added here; the caller attaches the picked image before starting the page.
        return new Intent(context, page);
    }

    /**
     * 启动相机
     */
    public static void startCamera(Activity activity) {
        // Removing the old file first means a cancelled capture leaves no file behind rather than
        // the previous photo.
        FileUtils2.deleteFile(userImageTmpPath);
        // The URI for the temporary file is obtained from KGPermission.getFileUri, and this same
        // URI is handed to the camera app as its output target.
        Uri uri = KGPermission.getFileUri(activity, new LocalFile(userImageTmpPath));
        // Makes sure the image folder exists, so the camera app has a place to write the file.
        ImageFolderHelper.ensureFolder(activity, StoragePaths.otherImageDir, R.integer.other_ver);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Both grant flags let the receiving camera app write to and read the URI passed in
        // EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        isCapturing = true;
        // Because EXTRA_OUTPUT is set, the photo is written to userImageTmpPath instead of coming
        // back in the result intent; the activity gets the result under request code 12.
        activity.startActivityForResult(intent, 12);
    }

    /**
     * 从相册选取图片
     *
     * @param fragment 当前fragment
     */
    public static void pickImage(Fragment fragment) {
        // With no collection and no extra parameters, the picker shows every type from
        // GalleryItem.getAllMimeTypes and returns under request code 11.
        pickImageWithPermission(fragment, null, null, 11);
    }

    /**
     * 从相册选取图片
     *
     * @param fragment 当前fragment
     */
    public static void pickImage(Fragment fragment, Collection<GalleryItem> itemCollection) {
        pickImageWithPermission(fragment, itemCollection, null, 11);
    }

    /**
     * 选择图片
     */
    public static void pickImageWithPermission(final Fragment fragment,
                                               final Collection<GalleryItem> itemCollection,
                                               final int[] extraParams,
                                               final int requestCode) {
        // The request runs asynchronously and this method returns at once. A grant opens the
        // picker through openGalleryAfterPermission; a denial goes to onFragmentPermissionDenied.
        KGPermission.with(fragment.getContext())
                .runtime()
                .permission(storagePermissions)
                .rationale(new KGCommonRational.Builder(fragment.getActivity())
                        .setTitleResId(R.string.comm_rational_storage_ask)
                        .setContentResId(R.string.comm_rational_storage_content_select_pic)
                        .setLocationResId(R.string.comm_rational_permission_location).build())
                .onGranted(permissions -> {
                    openGalleryAfterPermission(extraParams, fragment, itemCollection, requestCode, permissions);
                })
                .onDenied(permissions -> {
                    onFragmentPermissionDenied(permissions);
                }).start();
    }

    private static void onFragmentPermissionDenied(List<String> permissions) {
    }

    /**
     * Extra parameters are stored only when the fragment is a DelegateFragment; for any other
     * fragment they are dropped. Any exception while launching the picker is printed and
     * swallowed, so the caller gets neither a result nor an error.
     */
    private static void openGalleryAfterPermission(int[] extraParams, Fragment fragment, Collection itemCollection, int requestCode, List<String> permissions) {
        try {
            if (extraParams != null &&
                    fragment instanceof DelegateFragment) {
                ((DelegateFragment) fragment).setExtraParams(extraParams);
            }
            // A null collection falls back to all MIME types; a non-null collection, even an empty
            // one, is passed through unchanged.
            Collection itemList = itemCollection == null ? GalleryItem.getAllMimeTypes() : itemCollection;
            ImagePickerBuilder.from(fragment)
                    .withMimeTypes(itemList)
                    .withDefaultOptions()
                    .start(requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 从相机拍照
     *
     * @param fragment 当前fragment
     */
    public static void captureImage(Fragment fragment) {
        // A null extras array skips the DelegateFragment step and launches the camera straight
        // away.
        captureImage(fragment, null);
    }

    /**
     * 从相机拍照
     *
     * @param fragment 当前fragment
     */
    public static void captureImage(Fragment fragment, int[] extraParams) {
        // This follows the same steps as startCamera, but it launches from the fragment, so the
        // result reaches the fragment's onActivityResult with code 12. Unlike startCamera, it adds
        // no URI grant flags to the intent.
        FileUtils2.deleteFile(userImageTmpPath);
        ImageFolderHelper.ensureFolder(fragment.getContext(), StoragePaths.otherImageDir, R.integer.other_ver);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = KGPermission.getFileUri(fragment, new LocalFile(userImageTmpPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        isCapturing = true;
        try {
            // The extras are stored before the launch, so they are already on the DelegateFragment
            // when the result comes back.
            if (extraParams != null &&
                    fragment instanceof DelegateFragment) {
                ((DelegateFragment) fragment).setExtraParams(extraParams);
            }
            // If no app can handle ACTION_IMAGE_CAPTURE, startActivityForResult throws
            // ActivityNotFoundException. That exception is caught below and only printed, and
            // isCapturing is already true by then.
            fragment.startActivityForResult(intent, 12);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从相册中选取
     */
    public static void pickImageFromActivity(Activity activity) {
        // This is the activity-based counterpart of pickImageWithPermission, using the same
        // rationale texts; a grant always opens the album with no extra parameters.
        KGPermission.with(activity)
                .runtime()
                .permission(storagePermissions)
                .rationale(new KGCommonRational.Builder(activity)
                        .setTitleResId(R.string.comm_rational_storage_ask)
                        .setContentResId(R.string.comm_rational_storage_content_select_pic)
                        .setLocationResId(R.string.comm_rational_permission_location).build())
                .onGranted(permissions -> {
                    openAlbumAfterPermission(activity, permissions);
                })
                .onDenied(permissions -> {
                    onAlbumPermissionDenied(permissions);
                }).start();
    }

    private static void onAlbumPermissionDenied(List<String> permissions) {
    }

    private static void openAlbumAfterPermission(Activity activity, List<String> permissions) {
        openAlbum(activity, (int[]) null);
    }

    public static void openAlbum(Activity activity, int[] extraIntParams) {
        // The album opens with every MIME type and request code 11. It also gets a bundle built
        // from the same storage rationale string, for the picker's own permission handling.
        ImagePickerBuilder.from(activity)
                .withMimeTypes(GalleryItem.getAllMimeTypes())
                .withDefaultOptions()
                .withTitle("照片")
                .start(11,
                        KGImagePickerAlbumActivity.buildPermissionBundle(null,
                                R.string.comm_rational_storage_content_select_pic));

    }

    // 下面三个方法用于更新用户头像
    public static void updateUserImage(final Context context, final String url, final boolean isCurrentUser) {
        // Runs without a tracker or callback and with validation on; the boolean result is
        // discarded.
        updateUserImage(context, url, isCurrentUser, null);
    }

    public static boolean updateUserImage(final Context context, final String avatarUrl,
                                          final boolean isCurrentUser, final ImageLoadTracker tracker) {
        return updateUserImage(context, avatarUrl, isCurrentUser, tracker, null, false);
    }

    public static boolean updateUserImage(final Context context, final String avatarUrl,
                                          final boolean isCurrentUser, final ImageLoadTracker tracker,
                                          final UploadCallback callback) {
        return updateUserImage(context, avatarUrl, isCurrentUser, tracker, callback, false);
    }

    /**
     * 更新用户头像
     *
     * @param avatarUrl      头像地址
     * @param isCurrentUser  是否为当前用户头像，true-用户本人头像，false-非用户本人头像
     * @param tracker        用于apm统计
     * @param callback       完成后回调，用于通知
     * @param ignoreValidate 是否强制上传
     * @return 如果url为null字符串，直接返回false
     */
    public static boolean updateUserImage(final Context context, final String avatarUrl,
                                          final boolean isCurrentUser, final ImageLoadTracker tracker,
                                          final UploadCallback callback, final boolean ignoreValidate) {
        if (DebugLog.enabled) {
            DebugLog.log("img_updateUserImage", avatarUrl);
        }
        // An empty address, the literal text "null" and one fixed address are all rejected here.
        // In each of those cases the callback gets onFailure(0, null) and the method returns false
        // without loading anything.
        if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.equals("null") && !avatarUrl.equals("http://img.example/icon/165/20160113/20160113180717663307.jpg")) {
            // A download starts only for a logged-in user, unless ignoreValidate forces it.
            if (UserPrefs.hasValidUser() || ignoreValidate) {
                // 用户已登录，获取图片
                if (tracker != null) {
                    tracker.begin();
                }
                // Glide is given the application context, so the load is not tied to the lifecycle
                // of any one screen. The method returns true as soon as the load is queued; the
                // real outcome arrives only through the callback.
                com.bumptech.glide.Glide.with(KGCommonApplication.getContext())
                        .load(avatarUrl)
                        .asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        if (DebugLog.enabled) {
                            DebugLog.log("img_load", "kgImageLoader.onResponse");
                        }

                        if (tracker != null) {
                            tracker.report(true);
                        }
                        // 图片下载完成之后，保存图片
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    if (!isCurrentUser) {
                                        PreferenceManager2.getInstance().setUserImageUrl(UserPrefs.getBoundPhone());
                                    }

                                    // 判断目录是否创建，如果没有则重新创建
                                    if (!FileUtils2.exists(imageDir)) {
                                        FileUtils2.mkdirs(imageDir);
                                    }
                                    // 保存图片至本地
                                    ImageSaver.save(context, bitmap, PreferenceManager2.getInstance().getImagePath(avatarUrl));

                                    if (isCurrentUser) {
                                        AccountInfoUpdater updater = new AccountInfoUpdater();
                                        // The file just saved is submitted, together with
                                        // isCurrentUser (always true in this branch) and
                                        // ignoreValidate. The call runs synchronously on this
                                        // background thread.
                                        OperationResult result = updater.fetchUserInfoOrError(PreferenceManager2.getInstance().getImagePath(avatarUrl), isCurrentUser, ignoreValidate);
                                        if (result.success) {
                                            // 保存当前用户头像
                                            ImageSaver.save(context, bitmap, PreferenceManager2.getInstance().getUserImagePath());
                                            // 用户上传头像成功之后，记录当前用户
                                            PreferenceManager2.getInstance().saveUserImage("" + UserPrefs.getValidUserId(), avatarUrl);
                                            // 发广播，当前登录用户头像更新
                                            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_user_image_action"));
                                            if (callback != null) {
                                                callback.onSuccess();
                                            }
                                        } else {
                                            if (callback != null) {
                                                // The server's own code and message are passed
                                                // through unchanged to the caller.
                                                callback.onFailure(result.code, result.message);
                                            }
                                        }
                                    } else {
                                        // 发广播，其他用户头像更新
                                        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_user_image_action"));
                                        if (callback != null) {
                                            callback.onSuccess();
                                        }
                                    }

                                } else {
                                    if (callback != null) {
                                        // Code 0 with a retry message is used for every local
                                        // failure; the callback cannot tell these failures apart.
                                        callback.onFailure(0, "头像上传失败，请重试");
                                    }
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // This runs on Glide's callback thread, so a failure is reported on a
                        // different thread from the success path.
                        if (tracker != null) {
                            tracker.report(false);
                        }
                        if (callback != null) {
                            callback.onFailure(0, "头像上传失败，请重试");
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onFailure(0, null);
                }
                return false;
            }
        } else {
            if (callback != null) {
                callback.onFailure(0, null);
            }
            return false;
        }
        // True means only that the download was started, not that the avatar was saved or
        // accepted.
        return true;
    }

    /**
     * 创建裁剪图像的Intent
     * 图片会放大到400像素。
     */
    public static Intent createCropIntent(Context context, final Class<? extends Activity> cls) {
        // Asks for a square 1:1 crop with a 400 by 400 output, scaling allowed and face detection
        // off. These extras take effect only if the target activity reads these keys.
        Intent intent = new Intent(context, cls);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("setWallpaper", false);
        intent.putExtra("noFaceDetection", true); // 禁用人脸识别
        return intent;
    }

    /**
     * 创建裁剪图像的Intent, 添加 fixHighlightView 参数
     * 图片会放大到400像素。
     */
    public static Intent createHighlightCropIntent(Context context, final Class<? extends Activity> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("setWallpaper", false);
        intent.putExtra("noFaceDetection", true); // 禁用人脸识别
        // This is the only extra that differs from createCropIntent.
        intent.putExtra("fixHighlightView", true);
        return intent;
    }


    /**
     * 图片会放大到480像素。
     */
    public static Intent createLargeCropIntent(Context context, final Class<? extends Activity> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // This builder has the same extras as createCropIntent, with a 480 by 480 output instead
        // of 400 by 400.
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra("scale", true);
        intent.putExtra("setWallpaper", false);
        intent.putExtra("noFaceDetection", true); // 禁用人脸识别
        return intent;
    }

    /**
     * onFailure receives 0 for local failures, with a null message when the request is rejected
     * before loading. Otherwise it receives the server's code and message from OperationResult.
     */
    public interface UploadCallback {
        public void onSuccess();

        public void onFailure(int error, String errorMsg);
    }

}
