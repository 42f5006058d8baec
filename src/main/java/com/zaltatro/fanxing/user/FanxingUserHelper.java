package com.zaltatro.fanxing.user;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.fanxing.pro.imp.picture.FxPictureUploadEntity;
import com.zaltatro.fanxing.pro.imp.picture.FxPictureUploader;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.ResponseListener;

import de.greenrobot.event.EventBus;

/**
 * The user's live-service account: uploadIcon sends a new avatar picture to the live service's
 * user logo store and answers with a {@link ModifyUserIconResultEvent} on the EventBus.
 */
public class FanxingUserHelper {
    private static final String USER_LOGO_BUCKET = "fxuserlogo";

    private FanxingUserHelper() {
    }

    public static void uploadIcon(Context context, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            EventBus.getDefault().post(new ModifyUserIconResultEvent(false, null));
            return;
        }
        new FxPictureUploader(context, USER_LOGO_BUCKET).upload(bitmap, new ResponseListener<FxPictureUploadEntity>() {
            @Override
            public void success(FxPictureUploadEntity entity) {
                boolean done = entity != null && entity.filename != null;
                EventBus.getDefault().post(new ModifyUserIconResultEvent(done, done ? entity.filename : null));
            }

            @Override
            public void fail(int errorCode, String errorMsg, ErrorType errorType) {
                EventBus.getDefault().post(new ModifyUserIconResultEvent(false, null));
            }
        });
    }
}
