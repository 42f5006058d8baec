package com.zaltatro.ktv.android.common.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.ktv.android.protocol.PictureStreamUploadProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;

import java.io.ByteArrayOutputStream;

/**
 * Uploads a picture of the user to the sing service's picture store under a kind (type, the first
 * part of its path) and hands back the picture's path there.
 */
public class ImageUploader {
    private static final int COMPRESSED_QUALITY = 80;

    public interface UploadCallback {
        void onSuccess(String imagePath);

        void onFail(String msg, ProtocolError error);
    }

    private final Context context;
    private final String type;

    public ImageUploader(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    /** Sends bitmap as a JPEG; compress: at a lower quality, else at full quality. */
    public void upload(Bitmap bitmap, boolean compress, final UploadCallback callback) {
        if (bitmap == null || bitmap.isRecycled()) {
            if (callback != null) {
                callback.onFail("", ProtocolError.client);
            }
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? COMPRESSED_QUALITY : 100, out);
        new PictureStreamUploadProtocol(context).uploadPicture(type, "jpg", out.toByteArray(),
                new PictureStreamUploadProtocol.PictureUploadCallback() {
                    @Override
                    public void onSuccess(String url) {
                        if (callback != null) {
                            callback.onSuccess(url);
                        }
                    }

                    @Override
                    public void onError(String errMsg, ProtocolError errorType) {
                        if (callback != null) {
                            callback.onFail(errMsg, errorType);
                        }
                    }
                });
    }
}
