/*
 * Runs as a short-lived Activity that gets images from the camera, a gallery picker or a
 * downloaded URL, crops them when needed, uploads them and hands the result back to whoever
 * started it. onCreate reads the "mode", "bucket" and "file_url" extras and launches the matching
 * picker, camera or download; every one of these reports back through onActivityResult.
 * onActivityResult sends images for the "background" bucket through cropImage first, and sends the
 * rest to uploadSinglePhoto or uploadMultiplePhotos. Each upload is an RxJava chain that first
 * fetches a PhotoUploader result on the io scheduler, then uploads the file with ImageUploader,
 * then sets the result Intent, posts PhotoSelection(true) and finishes on the main thread. The
 * static showPickerDialog, startCameraActivity and showPhotoSourceDialog let a fragment open this
 * Activity with the right mode and request code. The fields haveSelectPhotoWithCamera and
 * cameraImagePath survive Activity recreation through the saved instance state.
 */
package com.zaltatro.android.userCenter.photo.upload;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentHelper2;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.asset.download.widget.ManropeBoldFontTextView;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.common.utils.upload.ImageUploader;
import com.zaltatro.framework.database.media.CursorQueryHelper;
import com.zaltatro.android.common.utils.upload.UploadParams;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.GalleryViewBinder;
import com.zaltatro.android.gallery.GalleryOptionsCreator;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.photo.event.PhotoSelection;
import com.zaltatro.android.userCenter.util.ChoiceListDialog;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.choice.BottomListDialog;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 1.图片的选取
 * 2.图片的上传
 */
public class UploadPhotoActivity extends DelegateActivity {

    // 拍照模式
    public static final int MODE_TAKE_PHOTO = 1;
    // 从图库选择
    public static final int MODE_PICK_FROM_GALLERY = 0;
    // 从图库选择
    public static final int MODE_PICK_MULTIPLE = 2;
    //发送多张图片的模式
    public static final int MODE_PICK_IMAGES_FOR_MULTI_SEND = 3;
    //下载并裁剪
    public static final int MODE_DOWNLOAD_AND_CROP = 4;
    //新图库
    public static final int MODE_SELECTOR_SINGLE_PHOTO = 5;
    /**
     * Opens the new gallery picker with the camera enabled and several file types allowed; its
     * result comes back under REQUEST_SELECT_IMAGES_CODE, so only a single Uri from data.getData()
     * is handled.
     */
    public static final int MODEL_SELECTOR_MULTI_PHOTO = 6;
    /**
     * Gallery results under this code carry one image as data.getData(); onActivityResult resolves
     * it to a path or crops it.
     */
    public static final int REQUEST_SELECT_IMAGES_CODE = 11;
    /**
     * The camera writes to cameraImagePath, so results under this code are matched against that
     * file even when the returned Intent is null.
     */
    public static final int REQUEST_TAKE_PHOTO_CODE = 12;
    /**
     * The crop screen started by cropImage returns the cropped file path in the "data" String
     * extra.
     */
    public static final int REQUEST_CUT_PHOTO_CODE = 13;
    /**
     * Used by every multi-image picker here; the chosen images come back as a list under
     * KEY_SEND_MULTI_IMAGES and are uploaded together.
     */
    public static final int REQUEST_CODE_SEND_MULTI_IMAGES = 15;
    /**
     * Extra key under which the multi-image picker returns a Serializable List of ChatImageItem.
     */
    public static final String KEY_SEND_MULTI_IMAGES = "key_send_multi_images";


    public static final String TAG = UploadPhotoActivity.class.getSimpleName();
    /**
     * Obtained through getInstance; every upload subscription made here is added to it, and
     * onDestroy calls unsubscribeAll on it.
     */
    private SubscriptionManager2 taskManager;
    /**
     * Comes from the "mode" extra and selects the branch in onCreate; -1 means the extra was
     * missing, and the Activity then finishes at once.
     */
    private int mode;
    private boolean isBackground;
    /**
     * When it equals "background", picked or captured images go through cropImage before upload;
     * uploadSinglePhoto also passes it to PhotoUploader.upload.
     */
    private String bucket;
    /**
     * Read only by MODE_DOWNLOAD_AND_CROP; an empty or missing value makes onCreate finish.
     */
    private String fileUrl;
    /**
     * Set by takePhoto before the camera starts and saved with the instance state, so a recreated
     * Activity can still find the captured file.
     */
    private String cameraImagePath;

    /**
     * Carries one finished upload from the io map step to the main-thread subscriber. fileName is
     * the string ImageUploader returns, fileUrl is the upload URL prefix joined to it, and
     * filePath is the local source file.
     */
    class UploadResult {
        String fileName;
        String fileUrl;
        String filePath;
    }


    /**
     * Restores the saved flags first and then dispatches on mode. The flag decides whether the
     * camera or selector has already been launched, so reading it after the dispatch would open a
     * second camera or picker when the Activity is recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskManager = SubscriptionManager2.getInstance();
        Intent i = getIntent();
        mode = i.getIntExtra("mode", -1);
        isBackground = i.getBooleanExtra("is_background", false);
        bucket = i.getStringExtra("bucket");
        fileUrl = i.getStringExtra("file_url");
        // savedInstanceState is non-null only after recreation, for example when the system kills
        // this Activity while the camera app is in front.
        if (savedInstanceState != null) {
            haveSelectPhotoWithCamera = savedInstanceState.getBoolean(extraKeySelectPhotoWithCamera, false);
            cameraImagePath = savedInstanceState.getString(extraKeyCameraImagePath);
        }
        if (mode == -1) {
            finish();
        } else if (mode == MODE_PICK_FROM_GALLERY) {
            pickPhotoFromGallery();
        } else if (mode == MODE_TAKE_PHOTO) {
            // If the camera was already started before recreation, its result still arrives in
            // onActivityResult, so launching it again is skipped.
            if (!haveSelectPhotoWithCamera) {
                takePhoto();
            }
        } else if (mode == MODE_PICK_MULTIPLE) {
            pickMultiplePhotos();
        } else if (mode == MODE_PICK_IMAGES_FOR_MULTI_SEND) {
            pickImagesForMultiSend();
        } else if (mode == MODE_SELECTOR_SINGLE_PHOTO) {
            if (!haveSelectPhotoWithCamera) {
                openImagePicker();
                // The flag is set right after launch, for the same reason as in the camera branch:
                // a recreated Activity must not open the picker twice.
                haveSelectPhotoWithCamera = true;
            }
        } else if (mode == MODEL_SELECTOR_MULTI_PHOTO) {
            if (!haveSelectPhotoWithCamera) {
                // withMediaType(1) and the camera option are passed through to the picker; the
                // result comes back under REQUEST_SELECT_IMAGES_CODE, like openGallery.
                ImagePickerBuilder.from(this)
                        .withMimeTypes(GalleryItem.getAllMimeTypes()).withMediaType(1)
                        .withConfirmText(getString(com.zaltatro.common.R.string.ku_confirm))
                        .withTitle(getString(R.string.b38))
                        .withCameraEnabled(true)
                        .start(REQUEST_SELECT_IMAGES_CODE);
                haveSelectPhotoWithCamera = true;
            }
        } else if (mode == MODE_DOWNLOAD_AND_CROP) {
            // Without a URL there is nothing to download, so the Activity closes with no result
            // set.
            if (TextUtils.isEmpty(fileUrl)) {
                finish();
            } else {
                downloadAndCrop(fileUrl);
            }
        }

    }

    /**
     * Despite its name, this flag also records that the single or multi selector was launched, not
     * only the camera.
     */
    private boolean haveSelectPhotoWithCamera = false;
    /**
     * Bundle keys for the two values kept across recreation; onCreate reads them back with
     * defaults of false and null.
     */
    private final String extraKeySelectPhotoWithCamera = "extra_key_have_select_photo_with_camera";
    private final String extraKeyCameraImagePath = "extra_key_camera_image_path";

    /**
     * Saves the launch flag and the pending camera file path so that onCreate can skip a second
     * launch and onActivityResult can locate the photo.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(extraKeySelectPhotoWithCamera, haveSelectPhotoWithCamera);
        outState.putString(extraKeyCameraImagePath, cameraImagePath);
        if (DebugLog.isLogEnabled()) {
            DebugLog.log(TAG, "outState.putBoolean(EXTRA_KEY_HAVE_SELECT_PHOTO_WITH_CAMERA， haveSelectPhotoWithCamera:" + haveSelectPhotoWithCamera);
        }
    }

    /**
     * Unsubscribing every upload here keeps a late result from calling setResult or finish on a
     * destroyed Activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        taskManager.unsubscribeAll();
    }

    /**
     * Routes each returned result to crop or upload. A null Intent is handled first because a
     * camera that wrote to EXTRA_OUTPUT can return no data. After that, RESULT_OK selects the
     * per-request handling, and any other result code logs and finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On this branch resultCode is not read; for the camera request, the existence of the file
        // at cameraImagePath alone decides between crop or upload and finish.
        if (data == null) {
            if (requestCode == REQUEST_TAKE_PHOTO_CODE && FileUtils2.isFileExists(cameraImagePath)) {
                if (TextUtils.equals(bucket, "background")) {
                    cropImage(Uri.fromFile(new LocalFile(cameraImagePath)));
                } else {
                    uploadSinglePhoto(new LocalFile(cameraImagePath).getPath());
                    if (DebugLog.DEBUG) {
                        DebugLog.log(TAG, "拍照成功1：" + cameraImagePath);
                    }
                }
            } else {
                if (DebugLog.DEBUG) {
                    DebugLog.log(TAG, "返回失败");
                }
                finish();
            }
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_IMAGES_CODE:
                    // The gallery picker delivers the chosen image as a content Uri.
                    Uri tempUri = data.getData();
                    if (tempUri == null) {
                        return;
                    }
                    // Background images are cropped first; the crop result comes back later as
                    // REQUEST_CUT_PHOTO_CODE and is uploaded there.
                    if (TextUtils.equals(bucket, "background")) {
                        cropImage(data.getData());
                    } else {
                        // The uploader works on a file path, so the content Uri is turned into a
                        // path through a media query.
                        String picPath  = CursorQueryHelper.queryPathByUri(this, data.getData());
                        uploadSinglePhoto(picPath);
                        if (DebugLog.DEBUG) {
                            DebugLog.log(TAG, "选择图片成功：" + picPath);
                        }
                    }
                    break;
                case REQUEST_TAKE_PHOTO_CODE:

                    // Background photos are cropped from the file written to cameraImagePath, not
                    // from the returned Uri.
                    if (TextUtils.equals(bucket, "background")) {
                        if (FileUtils2.isFileExists(cameraImagePath)) {
                            cropImage(Uri.fromFile(new LocalFile(cameraImagePath)));
                        } else {
                            finish();
                        }
                    } else {
                        // A Uri path returned by the camera is preferred; otherwise the method
                        // falls back to the EXTRA_OUTPUT file, and finishes only when neither
                        // exists.
                        if (data.getData() != null && !TextUtils.isEmpty(data.getData().getPath())) {
                            DebugLog.log(TAG, "拍照成功2：" + data.getData().getPath());
                            uploadSinglePhoto(data.getData().getPath());
                        } else {
                            if (FileUtils2.isFileExists(cameraImagePath)) {
                                if (DebugLog.DEBUG) {
                                    DebugLog.log(TAG, "拍照成功2：" + cameraImagePath);
                                }
                                uploadSinglePhoto(new LocalFile(cameraImagePath).getPath());
                            } else {
                                if (DebugLog.DEBUG) {
                                    DebugLog.log(TAG, "拍照失败2");
                                }
                                finish();
                            }
                        }
                    }
                    break;
                case REQUEST_CUT_PHOTO_CODE:
                    // The crop screen passes the path of the cropped file, which is uploaded like
                    // any other single photo.
                    uploadSinglePhoto(data.getStringExtra("data"));
                    break;
                case REQUEST_CODE_SEND_MULTI_IMAGES:
                    // The extra is read as Serializable and cast through a raw List to
                    // ChatImageItem elements.
                    List<ChatImageItem> list = (List) data.getSerializableExtra(KEY_SEND_MULTI_IMAGES);
                    if (!CollectionUtils.isEmpty(list)) {
                        uploadMultiplePhotos(list);
                    }
                    break;
            }
        } else {
            // Any result other than RESULT_OK logs for the known request codes and then always
            // finishes, including for REQUEST_CODE_SEND_MULTI_IMAGES, which has no case of its
            // own.
            switch (requestCode) {
                case REQUEST_SELECT_IMAGES_CODE:
                    if (DebugLog.DEBUG) {
                        DebugLog.log(TAG, "选择图片失败");
                    }
                    break;
                case REQUEST_TAKE_PHOTO_CODE:
                    if (DebugLog.DEBUG) {
                        DebugLog.log(TAG, "拍照失败3");
                    }
                    break;
                case REQUEST_CUT_PHOTO_CODE:
                    if (DebugLog.DEBUG) {
                        DebugLog.log(TAG, "裁剪图片失败");
                    }
                    break;
            }
            finish();
        }
    }

    /**
     * Opens the crop screen for a square 1:1 crop with an 800 by 800 output and moduleId 1, and
     * waits for REQUEST_CUT_PHOTO_CODE. Callers are the background branches of onActivityResult
     * and the downloaded image from downloadAndCrop.
     */
    private void cropImage(Uri photoUri) {
        Intent intent = ImageUploadHelper.createHighlightCropIntent(this, CropImage.class);
        intent.putExtra("moduleId", 1);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.setData(photoUri);
        // A downloaded image for another bucket reaches this method without the "user_background"
        // extra; only the background bucket sets it, to false.
        if (TextUtils.equals(bucket, "background")) {
            intent.putExtra("user_background", false);
        }
        startActivityForResult(intent, REQUEST_CUT_PHOTO_CODE);
    }

    /**
     * Checks run in a fixed order: device network, then EnvManager online state, then a non-empty
     * path. Each failure finishes without a result, and only after all three pass does the
     * progress dialog appear.
     */
    private void uploadSinglePhoto(final String filePath) {
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            KGApplication.showMsg(getString(R.string.c2a));
            finish();
            return;
        }

        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(getActivity());
            finish();
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            finish();
            return;
        }
        showProgressDialog();
        // The first map ignores the emitted path and only fetches the PhotoUploader result for the
        // bucket. Throwing on a null or failed result sends the chain to the error callback, which
        // shows a toast and finishes.
        Subscription subscription = rx.Observable.just(filePath).observeOn(Schedulers.io()).map(new Func1<Object, PhotoUploader.UploadResult>() {
            @Override
            public PhotoUploader.UploadResult call(Object o) {
                PhotoUploader.UploadResult result = PhotoUploader.upload(bucket);
                if (result == null || !result.isSuccess()) {
                    throw new RuntimeException();
                }
                return result;
            }
        }).map(new Func1<PhotoUploader.UploadResult, UploadResult>() {
            @Override
            public UploadResult call(PhotoUploader.UploadResult uploadResult) {
                // The upload base URL from the first step and the tag "UPLOAD_PHOTO" form the
                // parameters for the file upload.
                UploadParams params = new UploadParams(uploadResult.getUploadBaseUrl(), "UPLOAD_PHOTO");
                // Blocks on the io thread, passing 1024 * 1024 = 1048576 along with the download
                // URL from the first step; a null return means the upload produced no name.
                String url = ImageUploader.uploadFile(filePath, 1024 * 1024, uploadResult.getDownloadUrl(), params);
                // Emitting null is allowed in this RxJava version; the subscriber treats a null
                // item as a failure and shows a toast instead of setting a result.
                if (url == null) {
                    return null;
                }
                UploadResult res = new UploadResult();
                res.fileName = url;
                // The public URL is the upload URL prefix joined to the returned name, so a prefix
                // "U/" and a name "p.jpg" give "U/p.jpg".
                res.fileUrl = uploadResult.getUploadUrl() + url;
                res.filePath = filePath;
                return res;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UploadResult>() {
                                            @Override
                                            public void call(UploadResult uploadResult) {
                                                // The result carries the flat extras and also a
                                                // one-element ChatImageItem list under
                                                // "file_image_entity", so callers can read single
                                                // and multi uploads through the same key.
                                                if (uploadResult != null) {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("file_name", uploadResult.fileName);
                                                    intent.putExtra("file_url", uploadResult.fileUrl);
                                                    intent.putExtra("file_path", uploadResult.filePath);
                                                    ArrayList<ChatImageItem> images = new ArrayList<ChatImageItem>();
                                                    ChatImageItem chatImage = new ChatImageItem();
                                                    chatImage.fileName = uploadResult.fileName;
                                                    chatImage.url = uploadResult.fileUrl;
                                                    chatImage.setPath(uploadResult.filePath);
                                                    images.add(chatImage);
                                                    intent.putParcelableArrayListExtra("file_image_entity", images);
                                                    setResult(Activity.RESULT_OK, intent);
                                                    // Listeners on the default EventBus learn that a
                                                    // photo was chosen and uploaded, in addition to the
                                                    // caller's onActivityResult.
                                                    EventBus.getDefault().post(new PhotoSelection(true));
                                                } else {
                                                    ToastUtils.show(getApplicationContext(), R.string.c1h);
                                                }
                                                // Reached after success and after a null result, so
                                                // the Activity always closes here, with RESULT_OK
                                                // set only on success.
                                                finish();
                                            }
                                        }
                , new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Reached on a network error or a failed PhotoUploader result; the dialog
                        // is dismissed before finishing and a generic failure toast is shown.
                        dismissProgressDialog();
                        finish();
                        ToastUtils.show(getApplicationContext(), R.string.c1h);
                    }
                });
        taskManager.add(subscription);
    }

    /**
     * Has the same pre-checks and chain shape as uploadSinglePhoto, but always fetches with bucket
     * "userphoto" and uploads every item in the list before emitting. The items in the caller's
     * list are changed in place and returned as the result.
     */
    private void uploadMultiplePhotos(final List<ChatImageItem> images) {
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(getString(R.string.c2a));
            finish();
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(getActivity());
            finish();
            return;
        }

        if (CollectionUtils.isEmpty(images)) {
            finish();
            return;
        }
        showProgressDialog();
        // The list is cast to Object so that the first Func1, which takes Object, can accept it;
        // its value is not read there.
        Subscription subscription = rx.Observable.just((Object) images).observeOn(Schedulers.io()).map(new Func1<Object, PhotoUploader.UploadResult>() {
            @Override
            public PhotoUploader.UploadResult call(Object o) {
                // "userphoto" is used here whatever the bucket extra says, so multi uploads never
                // take the background path.
                PhotoUploader.UploadResult result = PhotoUploader.upload("userphoto");
                if (result == null || !result.isSuccess()) {
                    throw new RuntimeException();
                }
                return result;
            }
        }).map(new Func1<PhotoUploader.UploadResult, List<ChatImageItem>>() {
            @Override
            public List<ChatImageItem> call(PhotoUploader.UploadResult uploadResult) {
                UploadParams params = new UploadParams(uploadResult.getUploadBaseUrl(), "UPLOAD_PHOTO");
                // One credential fetch serves every image. The loop stops at the first file that
                // fails and returns null, but earlier items in the caller's list already hold
                // their new fileName and url, because they are changed in place.
                for (ChatImageItem image : images) {
                    String url = ImageUploader.uploadFile(image.getPath(), 1024 * 1024, uploadResult.getDownloadUrl(), params);
                    if (url == null) {
                        return null;
                    }
                    image.fileName = url;
                    image.url = uploadResult.getUploadUrl() + url;
                }
                return images;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<ChatImageItem>>() {
                                            @Override
                                            public void call(List<ChatImageItem> chatImageItems) {
                                                // A null from the upload loop lands here as an empty
                                                // case, so a failure partway through shows a toast
                                                // instead of returning partial results.
                                                if (!CollectionUtils.isEmpty(chatImageItems)) {
                                                    List<ChatImageItem> resultImages = new ArrayList<>();
                                                    String fileNames = "";
                                                    for (ChatImageItem image : chatImageItems) {
                                                        resultImages.add(image);
                                                        fileNames = fileNames + image.fileName + ",";
                                                    }
                                                    // Joins the names with commas and removes the
                                                    // trailing one, so "a" and "b" become "a,b," and
                                                    // then "a,b"; the list is non-empty here, so there
                                                    // is always a comma to remove.
                                                    fileNames = fileNames.substring(0, fileNames.length() - 1);
                                                    Intent intent = new Intent();
                                                    intent.putExtra("file_name", fileNames);
                                                    // The cast holds because resultImages was created as
                                                    // an ArrayList just above.
                                                    intent.putParcelableArrayListExtra("file_image_entity", (ArrayList<? extends Parcelable>) resultImages);
                                                    // Multi uploads leave "file_url" empty; each item's
                                                    // own url field carries its address.
                                                    intent.putExtra("file_url", "");
                                                    setResult(Activity.RESULT_OK, intent);
                                                    EventBus.getDefault().post(new PhotoSelection(true));
                                                    finish();
                                                } else {
                                                    dismissProgressDialog();
                                                    finish();
                                                    ToastUtils.show(getApplicationContext(), R.string.c1h);
                                                }
                                            }
                                        }
                , new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgressDialog();
                        finish();
                        ToastUtils.show(getApplicationContext(), R.string.c1h);
                    }
                });
        taskManager.add(subscription);
    }

    /**
     * Asks for storage permission with a rationale before opening the two-image picker. Cancelling
     * or dismissing the rationale finishes the Activity, and so does denial, through
     * onMultiPickDenied.
     */
    public void pickImagesForMultiSend() {
        KGPermission.with(this)
                .runtime()
                .permission(ImageUploadHelper.storagePermissions)
                .rationale(new KGCommonRational.Builder(this)
                        .setTitleResId(R.string.ny)
                        .setContentResId(R.string.o7)
                        .setLocationResId(R.string.no)
                        .setCancelRequestListener(() -> finish())
                        .setDismissRequestListener(() -> finish())
                        .build())
                .onGranted(permissions -> launchMultiPicker(permissions))
                .onDenied(permissions -> onMultiPickDenied(permissions))
                .start();
    }

    /**
     * Allows at most 2 images of any supported type; the chosen images return under
     * REQUEST_CODE_SEND_MULTI_IMAGES and go to uploadMultiplePhotos.
     */
    private void launchMultiPicker(List<String> permissions) {
        GalleryOptionsCreator builder = ImagePickerBuilder.from(this)
                .withMimeTypes(GalleryItem.getAllMimeTypes())
                .withLimit(2)
                .withConfirmText("确定");
        builder.start(REQUEST_CODE_SEND_MULTI_IMAGES);
    }

    private void onMultiPickDenied(List<String> permissions) {
        finish();
    }

    /**
     * Opens the picker with a custom bottom bar for the original-photo option, allowing up to 9
     * JPEG or PNG images and the camera. Results come back under REQUEST_CODE_SEND_MULTI_IMAGES,
     * so even MODE_SELECTOR_SINGLE_PHOTO uploads through uploadMultiplePhotos.
     */
    public void openImagePicker() {

        GalleryViewBinder viewBinder = new GalleryViewBinder() {
            @Override
            public int getLayoutId() {
                // The bar fills the parent height, takes its content width and is centred
                // vertically inside the picker's FrameLayout.
                return R.layout.cqs;
            }

            @Override
            public FrameLayout.LayoutParams getLayoutParams() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                return params;
            }

            @Override
            public int[] getClickableIds() {
                // No ids are registered and the click listener is empty; all the bar's behaviour
                // is wired in onViewInflated once the layout exists.
                return new int[0];
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                };
            }
        };

        // Runs after the picker inflates the bar, which is the first point where its child views
        // can be found and bound.
        viewBinder.setListener(new GalleryViewBinder.ViewInflatedListener() {
            @Override
            public void onViewInflated(View view) {
                final CheckBox originPhotoCheckbox = view.findViewById(R.id.ml5);
                final TextView originPhotoTip = view.findViewById(R.id.ml6);
                final TextView originTipText = view.findViewById(R.id.ml8);
                final View helpBtn = view.findViewById(R.id.ml7);
                final ManropeBoldFontTextView confirmText = view.findViewById(R.id.mni);
                // Text colours come from the current skin, with primary text drawn at 0.9 alpha.
                originPhotoTip.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                originTipText.setTextColor(SkinManager2.getInstance().getColorWithAlpha(SkinColorType.PRIMARY_TEXT, 0.9f));
                confirmText.setTextColor(SkinManager2.getInstance().getColorWithAlpha(SkinColorType.PRIMARY_TEXT, 0.9f));
                // The checkbox starts from the stored save-original preference, and every change
                // writes back to it, so the choice carries over to the next time the picker opens.
                originPhotoCheckbox.setChecked(PreferenceManager2.getInstance().isSaveOriginal());
                originPhotoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Analytics logging is wrapped so that any failure in it never stops the
                        // preference from being saved.
                        try {
                            DataCollector.getCheckLogger().logCheck(buttonView, isChecked);
                        } catch (Throwable e) {
                        }
                        persistChecked(buttonView, isChecked);
                    }

                    public void persistChecked(CompoundButton buttonView, boolean isChecked) {
                        PreferenceManager2.getInstance().setSaveOriginal(isChecked);
                    }
                });
                ((View) originPhotoCheckbox.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getClickLogger().logClick(v);
                        } catch (Throwable e) {
                        }
                        toggleCheckBox(v);
                    }
                    public void toggleCheckBox(View v) {
                        originPhotoCheckbox.setChecked(!originPhotoCheckbox.isChecked());
                    }
                });
                // The help button opens the help URL from CommentHelper2 in a web page with an
                // empty title.
                helpBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getClickLogger().logClick(v);
                        } catch (Throwable e) {
                        }
                        openHelpPage(v);
                    }
                    public void openHelpPage(View v) {
                        KugouWebUtils.startWebActivity(getActivity(), "",
                                CommentHelper2.getInstance().getHelpUrl());
                    }
                });
            }
        });

        GalleryOptionsCreator builder = ImagePickerBuilder.from(this)
                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                .withLimit(9)
                .withPicker(viewBinder)
                .withConfirmText("上传")
                .withCameraEnabled(true);

        builder.start(REQUEST_CODE_SEND_MULTI_IMAGES);

    }

    /**
     * Uses the same permission rationale as pickImagesForMultiSend, then opens a picker for up to
     * 9 JPEG or PNG images without the camera; denial or cancelling the rationale finishes.
     */
    public void pickMultiplePhotos() {
        KGPermission.with(this)
                .runtime()
                .permission(ImageUploadHelper.storagePermissions)
                .rationale(new KGCommonRational.Builder(this)
                        .setTitleResId(R.string.ny)
                        .setContentResId(R.string.o7)
                        .setLocationResId(R.string.no)
                        .setCancelRequestListener(() -> finish())
                        .setDismissRequestListener(() -> finish())
                        .build())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        GalleryOptionsCreator builder = ImagePickerBuilder.from(UploadPhotoActivity.this)
                                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                                .withLimit(9)
                                .withConfirmText("上传");
                        builder.start(REQUEST_CODE_SEND_MULTI_IMAGES);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        finish();
                    }
                })
                .start();
    }

    /**
     * Opens the picker with withMediaType(1) and all file types; the pick returns under
     * REQUEST_SELECT_IMAGES_CODE as one Uri.
     */
    public void openGallery() {
        GalleryOptionsCreator builder = ImagePickerBuilder.from(UploadPhotoActivity.this)
                .withMimeTypes(GalleryItem.getAllMimeTypes())
                .withMediaType(1)
                .withConfirmText("确定")
                .withTitle("照片");
        builder.start(REQUEST_SELECT_IMAGES_CODE);
    }

    /**
     * Opens the gallery only after storage permission is granted; unlike the other permission
     * requests here, the rationale has no cancel or dismiss listeners.
     */
    public void pickPhotoFromGallery() {
        KGPermission.with(this)
                .runtime()
                .permission(ImageUploadHelper.storagePermissions)
                .rationale(new KGCommonRational.Builder(this)
                        .setTitleResId(R.string.ny)
                        .setContentResId(R.string.o7)
                        .setLocationResId(R.string.no)
                        .build())
                .onGranted(permissions -> openGallery())
                .onDenied(permissions -> onPermissionIgnored(permissions))
                .start();
    }

    /**
     * Requests camera permission and, when storage is available, starts the system camera writing
     * to a new file path. A denied permission, missing storage or any exception during launch
     * shows a toast or prints the error, then finishes.
     */
    public void takePhoto() {
        PermissionHandler.requestPermission(this, Manifest.permission.CAMERA, R.string.ald, new Runnable() {
            @Override
            public void run() {
                if (DisplayUtil.isSdCardAvailable(UploadPhotoActivity.this)) {
                    try {
                        // The path is stored before the camera starts, because onActivityResult
                        // checks this field to find the photo. It is saved with the instance state.
                        cameraImagePath = createImageFile();
                        // The file is exposed through a Uri from KGPermission.getFileUri, and the
                        // read and write grant flags let the camera app write to it.
                        Uri uri = KGPermission.getFileUri(UploadPhotoActivity.this, new LocalFile(cameraImagePath));
                        Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
                        it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(it, REQUEST_TAKE_PHOTO_CODE);
                        // Set only after the camera intent has been started, so onCreate on
                        // recreation will not launch it again.
                        haveSelectPhotoWithCamera = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    ToastUtils.showMessage(UploadPhotoActivity.this, getString(R.string.ald));
                    finish();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                ToastUtils.showMessage(UploadPhotoActivity.this, getString(R.string.ald));
                finish();
            }
        });
    }

    /**
     * Downloads the URL into a local file with Glide while a progress dialog shows, then crops
     * that file. A failed load shows a busy-network toast and finishes.
     */
    private void downloadAndCrop(String url) {
        showProgressDefaultDialog();
        com.bumptech.glide.Glide.with(this).load(url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                dismissProgressDialog();
                // Cropping starts only when Glide produced a file that exists on disk.
                if (resource != null && FileUtils2.isFileExists(resource.getAbsolutePath())) {
                    cropImage(Uri.fromFile(new LocalFile(resource.getAbsolutePath())));
                }

            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                showToast("网络繁忙，请稍后重试");
                dismissProgressDialog();
                finish();
            }
        });

    }

    /**
     * Builds a path in the chat camera directory from the current time in yyyyMMddHHmmss form plus
     * ".jpg"; the path is only built here, and the camera app creates the file.
     */
    private String createImageFile() {
        Date date = new Date(System.currentTimeMillis());
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(date) + ".jpg";
        String imagePath = StoragePaths.resolveExternalPath(StoragePaths.msgChatCameraDir) + fileName;
        return imagePath;
    }

    /**
     * Builds a two-item dialog whose index 0 opens the camera and index 1 opens the gallery, both
     * by starting this Activity from the fragment. isNewStyl picks ChoiceListDialog over
     * BottomListDialog, changes the gallery mode to 2, and sends results to the parent fragment
     * when one exists.
     */
    public static BottomListDialog showPickerDialog(final AbsFrameworkFragment fragment, String title,
                                                    final String bucket,
                                                    final boolean isBackground, final int requestCode,
                                                    final boolean isNewStyl) {
        final BottomListDialog dialog;
        if (isNewStyl) {
            dialog = new ChoiceListDialog(fragment.getActivity(), new CharSequence[]{"拍照", "相册"},
                    new CharSequence[]{"0", "1"}, -1);
        } else {
            dialog = new BottomListDialog(fragment.getActivity(), new CharSequence[]{"拍照", "相册"},
                    new CharSequence[]{"0", "1"}, -1);
        }

        dialog.setTitle(title);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                try {
                    DataCollector.getClickLogger().logItemClick(adapterView, view, i, l);
                } catch (Throwable e) {
                }
                handleItemClick(adapterView, view, i, l);
            }

            // Called when the runtime request for the camera is refused; it only shows a toast,
            // and the dialog has already been dismissed.
            private void onCameraPermissionDenied(AbsFrameworkFragment fragment, List<String> permissions) {
                ToastUtils.showToast(fragment.getActivity().getApplicationContext(), false, fragment.getActivity().getString(R.string.ald));
            }

            // Follows the same steps as startCameraActivity: mode 1 is MODE_TAKE_PHOTO, and with
            // isNewStyle set and a parent fragment present, the result is delivered to the parent.
            private void onCameraPermissionGranted(AbsFrameworkFragment fragment, String bucket, boolean isBackground, int requestCode, boolean isNewStyle, List<String> permissions) {
                if (DisplayUtil.isSdCardAvailable(fragment.getActivity().getApplicationContext())) {
                    try {
                        Intent intent = new Intent();
                        intent.setClass(fragment.getActivity(), UploadPhotoActivity.class);
                        intent.putExtra("mode", 1);
                        intent.putExtra("is_background", isBackground);
                        intent.putExtra("bucket", bucket);
                        if (fragment.getParentFragment() != null && isNewStyle) {
                            fragment.getParentFragment().startActivityForResult(intent, requestCode);
                        } else {
                            fragment.startActivityForResult(intent, requestCode);
                        }
                    } catch (ActivityNotFoundException e) {
                        if (DebugLog.DEBUG) {
                            DebugLog.printException(e);
                        }
                        ToastUtils.showToast(fragment.getActivity().getApplicationContext(), false, "相机启动失败，稍后重试，或检测SD卡是否可用");
                    }
                } else {
                    ToastUtils.showToast(fragment.getActivity().getApplicationContext(), false, fragment.getActivity().getString(R.string.ald));
                }
            }

            private void handleItemClick(AdapterView adapterView, View view, int which, long id) {
                // Index 0 is the camera. fragment.isAdded guards every getActivity call; with the
                // permission already held the camera starts directly, otherwise the runtime
                // request shows its own rationale first.
                if (which == 0) {
                    if (fragment.isAdded()) {
                        if (KGPermission.hasPermissions(fragment.getActivity(), Manifest.permission.CAMERA)) {
                            startCameraActivity(fragment, bucket, isBackground, requestCode, isNewStyl);
                        } else {
                            KGPermission.with(fragment.getActivity())
                                    .runtime()
                                    .permission(Manifest.permission.CAMERA)
                                    .rationale(new KGCommonRational.Builder(fragment.getActivity())
                                            .setTitleResId(R.string.n4)
                                            .setContentResId(R.string.nc)
                                            .setLocationResId(R.string.no)
                                            .build())
                                    .onDenied(permissions -> onCameraPermissionDenied(fragment, permissions))
                                    .onGranted(permissions -> onCameraPermissionGranted(fragment, bucket, isBackground, requestCode, isNewStyl, permissions))
                                    .start();
                        }
                    }
                } else if (which == 1) {
                    // Index 1 is the gallery and starts as mode 0, MODE_PICK_FROM_GALLERY. With
                    // isNewStyl it switches to mode 2, MODE_PICK_MULTIPLE, and uses the fixed
                    // request codes 115 for a parent fragment or 111 otherwise instead of
                    // requestCode.
                    if (fragment.isAdded()) {
                        Intent intent = new Intent();
                        intent.setClass(fragment.getActivity(), UploadPhotoActivity.class);
                        intent.putExtra("mode", 0);
                        intent.putExtra("bucket", bucket);
                        if (isNewStyl) {
                            intent.putExtra("mode", 2);
                            if (fragment.getParentFragment() != null) {
                                fragment.getParentFragment().startActivityForResult(intent, 115);
                            } else {
                                fragment.startActivityForResult(intent, 111);
                            }
                        } else {
                            fragment.startActivityForResult(intent, requestCode);
                        }
                    }
                }
                // The dialog closes after any click, including one on an index other than 0 or 1.
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Starts this Activity in mode 1, MODE_TAKE_PHOTO, passing the bucket and background flag. The
     * parent fragment receives the result only when isNewStyl is set and a parent exists; missing
     * storage or ActivityNotFoundException shows a toast instead.
     */
    public static void startCameraActivity(AbsFrameworkFragment fragment, String bucket, boolean isBackground, int requestCode, boolean isNewStyl) {
        if (DisplayUtil.isSdCardAvailable(fragment.getActivity().getApplicationContext())) {
            try {
                Intent intent = new Intent();
                intent.setClass(fragment.getActivity(), UploadPhotoActivity.class);
                intent.putExtra("mode", 1);
                intent.putExtra("is_background", isBackground);
                intent.putExtra("bucket", bucket);
                if (fragment.getParentFragment() != null && isNewStyl) {
                    fragment.getParentFragment().startActivityForResult(intent, requestCode);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } catch (ActivityNotFoundException e) {
                if (DebugLog.DEBUG) {
                    DebugLog.printException(e);
                }
                ToastUtils.showToast(fragment.getActivity().getApplicationContext(), false, "相机启动失败，稍后重试，或检测SD卡是否可用");
            }
        } else {
            ToastUtils.showToast(fragment.getActivity().getApplicationContext(), false, fragment.getActivity().getString(R.string.ald));
        }
    }

    /**
     * Works like showPickerDialog, except that isRichStyle alone picks the dialog class and
     * isNewStyl only turns gallery picks into mode 2. Results always go to the fragment itself
     * with the given requestCode, and the camera path asks for permission through
     * PermissionHandler.
     */
    public static BottomListDialog showPhotoSourceDialog(final AbsFrameworkFragment fragment, String title,
                                                         final String bucket, final boolean isBackground, final int requestCode,
                                                         final boolean isNewStyl, final boolean isRichStyle) {
        final BottomListDialog dialog;

        if (isRichStyle) {
            dialog = new ChoiceListDialog(fragment.getActivity(), new CharSequence[]{"拍照", "相册"},
                    new CharSequence[]{"0", "1"}, -1);
        } else {
            dialog = new BottomListDialog(fragment.getActivity(), new CharSequence[]{"拍照", "相册"},
                    new CharSequence[]{"0", "1"}, -1);
        }

        dialog.setTitle(title);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                try {
                    DataCollector.getClickLogger().logItemClick(adapterView, view, i, l);
                } catch (Throwable e) {
                }
                handleItemClick(adapterView, view, i, l);
            }

            private void handleItemClick(AdapterView adapterView, View view, int which, long id) {
                if (which == 0) {
                    if (fragment.isAdded()) {
                        // The granted Runnable repeats the storage check and starts mode 1; the
                        // denied Runnable shows the same toast used for missing storage.
                        PermissionHandler.requestPermission(fragment.getHostActivity(), Manifest.permission.CAMERA, R.string.b7m, new Runnable() {
                            @Override
                            public void run() {
                                if (DisplayUtil.isSdCardAvailable(fragment.getActivity().getApplicationContext())) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setClass(fragment.getActivity(), UploadPhotoActivity.class);
                                        intent.putExtra("mode", 1);
                                        intent.putExtra("is_background", isBackground);
                                        intent.putExtra("bucket", bucket);
                                        fragment.startActivityForResult(intent, requestCode);
                                    } catch (ActivityNotFoundException e) {
                                        if (DebugLog.DEBUG) {
                                            DebugLog.printException(e);
                                        }
                                        ToastUtils.showToast(fragment.getActivity().getApplicationContext(), false, "相机启动失败，稍后重试，或检测SD卡是否可用");
                                    }
                                } else {
                                    ToastUtils.showToast(fragment.getActivity().getApplicationContext(), false,
                                            fragment.getActivity().getString(R.string.ald));
                                }
                            }
                        }, new Runnable() {

                            @Override
                            public void run() {
                                ToastUtils.showToast(fragment.getActivity().getApplicationContext(), false,
                                        fragment.getActivity().getString(R.string.ald));
                            }
                        });
                    }
                } else if (which == 1) {

                    if (fragment.isAdded()) {
                        Intent intent = new Intent();
                        intent.setClass(fragment.getActivity(), UploadPhotoActivity.class);
                        intent.putExtra("mode", 0);
                        intent.putExtra("bucket", bucket);

                        // Mode 2 makes onCreate call pickMultiplePhotos, so the gallery returns up
                        // to 9 images instead of one.
                        if (isNewStyl) {
                            intent.putExtra("mode", 2);
                        }
                        fragment.startActivityForResult(intent, requestCode);
                    }
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    private static void onPermissionIgnored(List<String> permissions) {
    }


}
