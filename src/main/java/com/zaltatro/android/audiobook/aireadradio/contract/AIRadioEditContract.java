/*
 * Declares the callback through which AIRadioMakePresenter reports results on the main thread:
 * loading program categories, creating or editing a program, and uploading a cover file or cover
 * bytes. That presenter passes null to each of these methods when the request fails or errors.
 */
package com.zaltatro.android.audiobook.aireadradio.contract;

import com.zaltatro.android.aiRead.entity.AIRadioEditModel;
import com.zaltatro.android.aiRead.entity.AIRadioMakeModel;
import com.zaltatro.android.aiRead.entity.UploadResult;
import com.zaltatro.android.aiRead.upload.UploadImgResultModel;
import com.zaltatro.android.audiobook.entity.AIRadioTypeEntity;

/**
 * 创建节目相关回调
 */
public interface AIRadioEditContract {
    interface Callback {
        /**
         * 获取AI朗读节目分类回调
         */
        void onTypesLoaded(AIRadioTypeEntity aiRadioTypeEntity);

        /**
         * 创建结果回调
         */
        void onMakeLoaded(AIRadioMakeModel aiRadioNewEntity);

        /**
         * 编辑结果回调
         */
        void onEditLoaded(AIRadioEditModel aiReadMakeEntity);

        /**
         * 封面图片结果回调
         */
        void onCoverLoaded(UploadResult uploadResult);

        /**
         * 封面图片上传结果回调
         */
        void onImageUploaded(UploadImgResultModel uploadImgResult);
    }
}
