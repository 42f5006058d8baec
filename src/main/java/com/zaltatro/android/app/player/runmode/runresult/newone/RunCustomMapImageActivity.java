/*
 * Gets an image from the gallery (mode 0) or the camera (mode 1), sends it to a crop screen at
 * 800x800, and returns the crop result to the caller. onCreate dispatches on the "mode" extra. A
 * result under code 11 carries a content URI, while code 12 is treated as a capture written to
 * ImageUploadHelper.userImageTmpPath. Either path calls startCrop, which launches CropImage under
 * code 13, and that result is passed back with RESULT_OK. A missing mode, failed launch, denied
 * permission or non-OK result finishes without setting a result.
 */
package com.zaltatro.android.app.player.runmode.runresult.newone;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.LocalFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class RunCustomMapImageActivity extends DelegateActivity implements DialogInterface.OnDismissListener {

    /**
     * Created in onCreate and released in onDestroy.
     */
    private SubscriptionManager2 cameraHelper;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraHelper = SubscriptionManager2.create();
        // A missing extra defaults to -1, which closes the activity at once.
        mode = getIntent().getIntExtra("mode", -1);
        if (mode == -1) {
            finish();
        } else if (mode == 0) {
            openGallery();
        } else if (mode == 1) {
            requestCameraPermission();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraHelper.release();
    }

    private void openGallery() {
        // Any exception while starting the picker closes the activity.
        try {
            ImageUploadHelper.pickImageFromActivity(this);
        } catch (Exception e) {
            finish();

        }
    }

    private void requestCameraPermission() {
        // If the permission is already granted, the request flow is skipped.
        if (KGPermission.hasPermissions(this, Manifest.permission.CAMERA)) {
            startCamera();
        } else {
            // Cancelling or dismissing the rationale dialog finishes the activity; denial and
            // grant go to the two handlers below.
            RunCustomMapImageActivity activity = this;
            KGPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.CAMERA)
                    .rationale(new KGCommonRational.Builder(this)
                            .setTitleResId(R.string.n4)
                            .setContentResId(com.zaltatro.common.R.string.comm_rational_camera_content_run_mode)
                            .setLocationResId(R.string.no)
                            .setCancelRequestListener(this::finish)
                            .setDismissRequestListener(this::finish)
                            .build())
                    .onDenied(list -> activity.onCameraPermissionDenied(list))
                    .onGranted(list -> activity.onCameraPermissionGranted(list))
                    .start();
        }
    }

    private void onCameraPermissionDenied(List list) {
        // Shows the same toast text as the camera-launch failures, then closes.
        ToastUtils.showToast(RunCustomMapImageActivity.this, false, "相机启动失败，稍后重试，或检测SD卡是否可用");
        finish();
    }

    private void onCameraPermissionGranted(List list) {
        startCamera();
    }

    private void startCamera() {
        // The camera starts only when the storage check passes; otherwise the same failure toast
        // is shown and the activity closes.
        if (DisplayUtil.isSdCardAvailable(RunCustomMapImageActivity.this)) {
            try {
                ImageUploadHelper.startCamera(RunCustomMapImageActivity.this);
            } catch (ActivityNotFoundException e) {
                if (DebugLog.DEBUG) {
                    DebugLog.printThrowable(e);
                }
                ToastUtils.showToast(RunCustomMapImageActivity.this, false, "相机启动失败，稍后重试，或检测SD卡是否可用");
                finish();
            }
        } else {
            ToastUtils.showToast(RunCustomMapImageActivity.this, false, "相机启动失败，稍后重试，或检测SD卡是否可用");
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With no result Intent, a code-12 result still counts as a capture when the temp file
        // exists; every other null-data case finishes.
        if (data == null) {
            if (requestCode == 12 && FileUtils2.fileExists(ImageUploadHelper.userImageTmpPath)) {
                Uri uri = Uri.fromFile(new LocalFile(ImageUploadHelper.userImageTmpPath));
                startCrop(uri);
                // Clearing the flag makes any later code-12 result that arrives with data finish
                // instead of cropping again.
                ImageUploadHelper.isCapturing = false;
            } else {
                finish();
            }
            return;
        }


        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                    try {
                        // The stream is decoded only to log its MIME type in debug builds; the
                        // bitmap is discarded, and an IOException here still falls through to
                        // cropping.
                        Rect rect = new Rect();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        InputStream is = getContentResolver().openInputStream(data.getData());
                        BitmapFactory.decodeStream(is, rect, options);
                        if (is != null) {
                            is.close();
                        }
                        if (DebugLog.DEBUG) {
                            DebugLog.d("crop image ", "result options.outMimeType: " + options.outMimeType);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Cropping always works from the original picked URI.
                    startCrop(data.getData());
                    break;
                case 12:
                    // Cropping requires both the capture flag and the temp file; missing either
                    // closes the activity.
                    if (ImageUploadHelper.isCapturing) {
                        if (FileUtils2.fileExists(ImageUploadHelper.userImageTmpPath)) {
                            Uri uri = Uri.fromFile(new LocalFile(ImageUploadHelper.userImageTmpPath));
                            startCrop(uri);
                            ImageUploadHelper.isCapturing = false;
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }

                    break;
                case 13:
                    // The crop screen's Intent is forwarded unchanged to the caller.
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            // Any non-OK result that carries data finishes without setting a result.
            finish();
        }
    }


    private void startCrop(Uri uri) {
        Intent intent = ImageUploadHelper.createHighlightCropIntent(this, CropImage.class);
        // The crop screen receives these as the requested output width and height in pixels.
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);

        intent.setData(uri);
        startActivityForResult(intent, 13);

    }


    @Override
    public void onDismiss(DialogInterface di) {
        // Closes the activity when a dialog is dismissed, unless it is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }
}
