package com.zaltatro.fanxing.pro.imp.picture;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.fanxing.pro.imp.FeedContract;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.ResponseListener;

/**
 * Uploads a picture to the live service's storage, into the given bucket. Stand-in for the live
 * service, which this build does not reach: every upload answers that the user is not signed in.
 */
public class FxPictureUploader {

    public FxPictureUploader(Context context, String bucket) {
    }

    public void upload(Bitmap bitmap, ResponseListener<FxPictureUploadEntity> listener) {
        listener.fail(FeedContract.NOT_SIGNED_IN, "not signed in to the live service", ErrorType.client);
    }
}
