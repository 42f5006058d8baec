/*
 * Lets Flutter pick, crop and upload a cover image, answering one MethodChannel result with a
 * serialized UploadSpecialCoverResponse. pickCoverImage opens a JPEG/PNG picker with camera
 * enabled under request 11. onActivityResult sends the picked Uri (11) or the captured temp file
 * (12) to cropImage, whose crop comes back as request 13. That result is decoded to a Bitmap and,
 * after a network check, handed to uploadCover. Each reply nulls result, and onActivityResult acts
 * only while it is non-null.
 */
package com.zaltatro.android.app.remixflutter.bridge;

import android.app.Activity;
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
import com.zaltatro.android.app.remixflutter.bridge2.MusicProtoConverter;
import com.zaltatro.android.app.remixflutter.channel.proto.Music;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.albums.KGImagePickerAlbumActivity;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.musiczone.protocol.ImageUploadProtocol;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.BitmapDecoder;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.ToastUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CoverUploadDelegate extends FlutterPageBase {

    /**
     * Non-null means a reply is still owed to Flutter; every reply path sets it to null after
     * answering.
     */
    private MethodChannel.Result result;
    private MethodCall call;

    public CoverUploadDelegate(FlutterContainerFragment fragment, MethodCall call, MethodChannel.Result result) {
        super(fragment);
        this.result = result;
        this.call = call;
    }

    public void pickCoverImage() {
        final Bundle permissionBundle =
                KGImagePickerAlbumActivity.buildPermissionBundle(
                        null, R.string.o7);

        // The picker reports back through onActivityResult with request code 11.
        ImagePickerBuilder.from(fragmentRef.get())
                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                .addFilter(MinSizeFilter.create())
                .withCameraEnabled(true)
                .withDefaultOptions()
                .start(11, permissionBundle);
    }

    /**
     * 裁剪封面图
     */
    private void cropImage(Uri uri) {
        // Asks for an 800x800 crop with moduleId 1; the cropped image returns as request 13. With
        // no fragment nothing starts and result stays pending.
        Intent intent = ImageUploadHelper.createHighlightCropIntent(getContext(),
                CropImage.class);
        intent.putExtra("moduleId", 1);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.setData(uri);
        if (getFragment() != null) {
            getFragment().startActivityForResult(intent, 13);
        }
    }

    private void uploadCover(Bitmap bitmap) {
        // A null bitmap returns here without replying, leaving result pending.
        if (bitmap == null)
            return;
        reloadFragment();
        // The map step runs on the io scheduler because of subscribeOn; the reply handlers run on
        // the main thread because of observeOn.
        Subscription subscription = Single.just(bitmap)
                .map(new Func1<Bitmap, String>() {
                    @Override
                    public String call(Bitmap bitmap) {
                        return uploadBitmap(bitmap);
                    }

                    public String uploadBitmap(Bitmap bitmap) {
                        // Every upload writes to the same fixed path, replacing the previous cover
                        // file.
                        String path = ImageUploadHelper.mixesCoverImagePath;
                        FileUtils2.prepareFile(new File(path));
                        BitmapUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
                        // The bitmap is recycled once saved and must not be used after this point.
                        BitmapUtils.recycle(bitmap);

                        ImageUploadProtocol imageUploadProtocol = new ImageUploadProtocol();
                        // The returned string is the upload key that buildCoverUrl turns into a
                        // URL.
                        String singRequest = imageUploadProtocol.upload(path, "custom");
                        return singRequest;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber() {
                    @Override
                    public void onSuccess(Object o) {
                        handleUploadResult((String) o);
                    }

                    public void handleUploadResult(String key) {
                        // An empty key only shows a toast; the reply below is still sent with the
                        // default base and an empty cover, since buildCoverUrl returns "" for it.
                        if (TextUtils.isEmpty(key)) {
                            ToastUtils.show(KGApplication.getContext(), "上传图片失败");
                        }
                        dismissProgress();
                        String cover = buildCoverUrl(key);
                        Music.UploadSpecialCoverResponse.Builder builder = Music.UploadSpecialCoverResponse.newBuilder();
                        builder.setCover(cover);
                        builder.setBase(MusicProtoConverter.buildDefaultResponseBase());

                        result.success(builder.build().toByteArray());
                        result = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(KGApplication.getContext(), "上传图片失败");
                        dismissProgress();
                        // Errors are answered through the result with base code -1 and the error's
                        // message.
                        replyUploadError(e.getLocalizedMessage());
                    }
                });
        // The subscription is held by the inherited requestManager.
        requestManager.add(subscription);
    }

    /**
     * Replies success at the channel level but carries failure in the response base as code -1 and
     * errMsg, with no cover set.
     */
    private void replyUploadError(String errMsg) {
        Music.UploadSpecialCoverResponse.Builder builder = Music.UploadSpecialCoverResponse.newBuilder();
        builder.setBase(MusicProtoConverter.buildResponseBase(-1, errMsg));
        result.success(builder.build().toByteArray());
        result = null;
    }

    private String buildCoverUrl(String key) {
        // Keys that are empty or shorter than 8 characters give "". For key "abcdefgh12", the
        // result is ".../custom/{size}/abcdefgh/abcdefgh12"; {size} is left as a literal
        // placeholder.
        if (TextUtils.isEmpty(key) || key.length() < 8) return "";
        String output = "http://c1.images.example/custom/{size}/%s/%s";
        return String.format(output, key.substring(0, 8), key);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are handled with RESULT_OK, non-null data and a pending result. A cancelled
        // pick, capture or crop is answered with an error reply.
        if (resultCode == Activity.RESULT_CANCELED && result != null
                && (requestCode == 11 || requestCode == 12 || requestCode == 13)) {
            replyUploadError("cancel");
        } else if (resultCode == Activity.RESULT_OK && data != null && result != null) {

            switch (requestCode) {
                // The picked image's Uri goes straight to cropping.
                case 11:
                    Uri uri = data.getData();
                    cropImage(uri);
                    break;
                case 12:
                    // Crop starts only when a capture is flagged and its temp file exists; the
                    // flag is then cleared. Otherwise nothing is replied.
                    if (ImageUploadHelper.isCapturing
                            && FileUtils2.isFileExist(ImageUploadHelper.userImageTmpPath)) {
                        cropImage(Uri.fromFile(new LocalFile(
                                ImageUploadHelper.userImageTmpPath)));
                        ImageUploadHelper.isCapturing = false;
                    }
                    break;
                case 13:
                    if (DebugLog.isDebug) {
                        DebugLog.debug("crop image ","result path: " + data.getStringExtra("data"));
                    }
                    Intent intent = data;
                    Bitmap bitmap = null;
                    String action = intent.getAction();
                    // For "inline-data", the "data" extra is a file path decoded directly; an
                    // empty path leaves bitmap null.
                    if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
                        String path = intent.getStringExtra("data");
                        if (!TextUtils.isEmpty(path)) {
                            bitmap = BitmapDecoder.decodeFile(path);
                        }
                    } else {
                        // For any other action, the action string itself is parsed as a Uri and
                        // read through the content resolver.
                        Uri dataUri = Uri.parse(action);
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(fragmentRef.get().getActivity().getContentResolver(), dataUri);
                        } catch (IOException e) {
                            if (DebugLog.isDebug) {
                                DebugLog.log(e.getMessage());
                            }
                            replyUploadError(e.getMessage());
                            return;
                        }
                    }
                    // 检查网络
                    if (!DisplayUtils.isNetworkAvailable(fragmentRef.get().getActivity())) {
                        ToastUtils.showRes(KGApplication.getContext(), R.string.c2a);
                        replyUploadError("未找到可用的网络连接");
                        return;
                    }
                    uploadCover(bitmap);
                    break;

            }
        }
    }

    /**
     * This hook and the lifecycle hooks below are empty; only onActivityResult does work here.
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
    public void showProgress() {

    }
}
