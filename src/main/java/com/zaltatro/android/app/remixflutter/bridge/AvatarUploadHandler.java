/*
 * Lets a Flutter page change the user's avatar through a pick, crop and upload chain driven by
 * activity results. pickImage starts the gallery picker under request code 11, and code 12 covers
 * a camera capture written to a temporary file. onActivityResult sends either image to cropImage,
 * which launches the crop screen under code 13. When the crop returns, the bitmap is decoded,
 * checked and handed to uploadAvatar. That method saves it and reports the outcome on the main
 * thread with toasts, broadcasts and a Flutter event.
 */
package com.zaltatro.android.app.remixflutter.bridge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.remixflutter.channel.handler.AccountHandler;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.albums.KGImagePickerAlbumActivity;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.api.AccountInfoUpdater;
import com.zaltatro.common.useraccount.entity.OperationResult;
import com.zaltatro.common.useraccount.entity.UserAccountEntity;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.BitmapUtils;

import de.greenrobot.event.EventBus;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.FileNotFoundException;
import java.io.IOException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Handles picking, cropping and uploading the user's avatar for a Flutter page.
 */
public class AvatarUploadHandler extends FlutterPageBase {

    /**
     * Only checked for null in onActivityResult: while it is null, every activity result is
     * ignored.
     */
    private MethodChannel.Result result;
    private MethodCall call;

    public AvatarUploadHandler(FlutterContainerFragment fragment, MethodCall call, MethodChannel.Result result) {
        super(fragment);
        this.result = result;
        this.call = call;
    }

    /**
     * The lifecycle callbacks below are empty, so the handler does work only when pickImage is
     * called or an activity result arrives.
     */
    @Override
    public void onAttach(Activity activity) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results count only when they are RESULT_OK, carry an Intent and a channel result exists;
        // a cancelled picker or crop ends the flow silently.
        if (resultCode == Activity.RESULT_OK && data != null && result != null) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 11:
                        cropImage(data.getData());
                        break;
                    case 12:
                        // The capture flag is cleared only after a crop is started; if the
                        // temporary file is missing, the flag stays set and nothing happens.
                        if (ImageUploadHelper.isCapturing && FileUtils2.isFileExist(ImageUploadHelper.userImageTmpPath)) {
                            cropImage(Uri.fromFile(new LocalFile(ImageUploadHelper.userImageTmpPath)));
                            ImageUploadHelper.isCapturing = false;
                        }
                        break;
                    case 13:// crop over
                        if (DebugLog.enabled) {
                            DebugLog.debug("crop image ", "result path: " + data.getStringExtra("data"));
                        }
                        Bitmap bitmap;
                        String action = data.getAction();
                        // The crop screen returns in one of two forms: action "inline-data" with a
                        // file path in the "data" extra, or any other action string, which is
                        // parsed as a content Uri and decoded through MediaStore.
                        if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
                            String path = data.getStringExtra("data");
                            if (!TextUtils.isEmpty(path)) {
                                bitmap = BitmapUtils.decodeFile(path);
                            } else {
                                bitmap = null;
                            }
                        } else {
                            // A null or empty action also reaches this branch, where Uri.parse or
                            // getBitmap fails; only FileNotFoundException and IOException are
                            // caught and turned into a null bitmap.
                            Uri uri = Uri.parse(action);
                            try {
                                bitmap = MediaStore.Images.Media.
                                        getBitmap(fragmentRef.get().getActivity().getContentResolver(), uri);
                            } catch (FileNotFoundException e) {
                                if (DebugLog.enabled) {
                                    DebugLog.log(e.getMessage());
                                }
                                bitmap = null;
                            } catch (IOException e) {
                                if (DebugLog.enabled) {
                                    DebugLog.log(e.getMessage());
                                }
                                bitmap = null;
                            }
                        }
                        // Checks run in a fixed order: an invalid activity, then no network, then
                        // a failed decode. Each one stops the upload, so a missing bitmap is
                        // reported only when the activity is valid and the network is up. The
                        // toast uses the application context because the activity may be unusable.
                        if (!DisplayUtils.isActivityValid(fragmentRef.get().getActivity())) {
                            ToastUtils.showToast(KGApplication.getContext(), R.string.c2a);
                            break;
                        }
                        if (!UserPrefs.isNetworkReady()) {
                            // The dismiss listener is empty, so after the dialog the user must
                            // start the pick again.
                            DisplayUtils.showNetworkErrorDialog(fragmentRef.get().getActivity(), null, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                            break;
                        }
                        if (bitmap == null) {
                            ToastUtils.showToast(KGApplication.getContext(), R.string.c1h);
                            break;
                        }
                        uploadAvatar(bitmap);
                        break;
                }
            }
        }
    }

    @Override
    public void showProgress() {

    }

    /**
     * Only JPEG and PNG images that pass MinSizeFilter are offered, and the camera is enabled. The
     * request code 11 must match the first case in onActivityResult.
     */
    public void pickImage() {
        ImagePickerBuilder.from(fragmentRef.get())
                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                .addFilter(MinSizeFilter.create())
                .withCameraEnabled(true)
                .withTitle("选择照片")
                .start(11,
                        KGImagePickerAlbumActivity.buildPermissionBundle(null, R.string.o7));
    }

    /**
     * Asks for an 800 by 800 output. The result comes back as request code 13; if the fragment is
     * gone, nothing is launched and the flow ends.
     */
    private void cropImage(Uri photoUri) {
        Intent intent = ImageUploadHelper.createHighlightCropIntent(this.getContext(), CropImage.class);
        intent.putExtra("moduleId", 1);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.setData(photoUri);
        if (getFragment() != null) {
            getFragment().startActivityForResult(intent, 13);
        }
    }

    /**
     * Runs as a two-stage Rx chain. Saving and the account call run on the io scheduler, and
     * handling the result runs on the main thread. An exception at any stage skips the second map
     * and goes to the error callback. dismissProgress is reached in exactly one of these paths.
     */
    public void uploadAvatar(Bitmap bitmap) {
        reloadFragment();
        Subscription upload = Observable.just(bitmap).subscribeOn(Schedulers.io()).map(new Func1() {
            public OperationResult saveAndUpload(Bitmap bm) {
                // The previous file at userUploadImagePath is deleted before the new JPEG is
                // written. The return value is whatever OperationResult
                // AccountInfoUpdater.fetchUserInfo() yields.
                FileUtils2.deleteFile(ImageUploadHelper.userUploadImagePath);
                BitmapUtil.saveBitmap(bm, ImageUploadHelper.userUploadImagePath, Bitmap.CompressFormat.JPEG);
                AccountInfoUpdater updater = new AccountInfoUpdater();
                return updater.fetchUserInfo();
            }

            @Override
            public Object call(Object t) {
                return saveAndUpload((Bitmap) t);
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1() {
            public String handleUploadResult(OperationResult result) {
                dismissProgress();
                // On success the fragment shows a toast if it still exists. The avatar-update
                // broadcast and the UserAccountEntity(1) event are always sent, and 300 ms later
                // the Flutter side is told that user info changed.
                if (result.success) {
                    if (getFragment() != null){
                        getFragment().showSuccessedToast(getFragment().getString(com.zaltatro.common.R.string.upload_image_success));
                    }
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.user_avatar_update"));
                    EventBus.getDefault().post(new UserAccountEntity(1));
                    ThreadUtils.postToMainThreadDelayed(() -> notifyUserInfoChanged(), 300L);
                } else {
                    // 20018 and 20017 mean the login token is no longer valid
                    if (result.code == 20018
                            || result.code == 20017) {
                        // Broadcasts the token_illegal action and closes the fragment instead of
                        // showing the server message.
                        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.token_illegal"));
                        if (getFragment() != null) {
                            getFragment().finish();
                        }
                    } else {
                        // A message that is empty or the literal text "null" falls back to the
                        // generic c1h string.
                        if (TextUtils.isEmpty(result.message) || "null".equals(result.message)) {
                            ToastUtils.showToast(getActivity(), R.string.c1h);
                        } else {
                            ToastUtils.showToast(getActivity(), result.message);
                        }
                    }
                }
                // Returns null because the subscriber ignores its values; the map exists only to
                // run the handling on the main thread.
                return null;
            }

            private void notifyUserInfoChanged() {
                 // Sends the "userInfoChange" event with the map from
                 // AccountHandler.getUserInfoMap() as its payload.
                 com.idlefish.flutterboost.c_2.do__3().new__2().do__7("userInfoChange", AccountHandler.getUserInfoMap());
            }

            @Override
            public Object call(Object t) {
                return handleUploadResult((OperationResult) t);
            }
        }).subscribe(o -> {
        }, e -> {
            // Any error in saving, the account call or the result handling ends here, with the
            // same generic toast as a failed decode.
            dismissProgress();
            ToastUtils.showToast(KGApplication.getContext(), R.string.c1h);
        });

        // The subscription is registered with requestManager from the base class instead of being
        // kept in a field.
        requestManager.add(upload);
    }
}
