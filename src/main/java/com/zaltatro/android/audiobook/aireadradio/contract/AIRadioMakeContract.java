/*
 * Declares the callback that AIRadioSubmitPresenter uses to report cover uploads, the program
 * creation result and the saved cover path. Errors arrive as null, and a failed cover save arrives
 * as null or an empty string.
 */
package com.zaltatro.android.audiobook.aireadradio.contract;

import com.zaltatro.android.aiRead.entity.AIRadioMakeModel;
import com.zaltatro.android.aiRead.entity.UploadResult;
import com.zaltatro.android.aiRead.upload.UploadImgResultModel;

public interface AIRadioMakeContract {
    interface Callback {
        /**
         * 封面图片结果回调
         */
        void onImageUploaded(UploadImgResultModel uploadImgResult);

        /**
         * 创建结果回调
         */
        void onSubmitResult(AIRadioMakeModel aiRadioNewEntity);

        /**
         * 封面图片结果回调
         */
        void onCoverResolved(UploadResult uploadResult);

        /**
         * 封面图片保存到本地后的路径回调
         */
        void onCoverPathSaved(String description);
    }

}
