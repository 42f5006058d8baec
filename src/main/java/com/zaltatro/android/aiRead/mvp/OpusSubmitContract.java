package com.zaltatro.android.aiRead.mvp;

import com.zaltatro.android.aiRead.entity.ModifyOpusCommModel;
import com.zaltatro.android.aiRead.entity.UploadResult;
import com.zaltatro.android.aiRead.upload.UploadImgResultModel;
import com.zaltatro.android.audiobook.entity.AIReadRadioUserListBean;

/** The page that makes a new work step by step and submits it, and lists the user's radios to put it in. */
public interface OpusSubmitContract {

    interface OpusSubmitView {
        void showLoading();

        void hideLoading();

        /** The radios of the first page, replacing the list. */
        void showList(AIReadRadioUserListBean data);

        /** The radios of a refresh, replacing the list. */
        void updateList(AIReadRadioUserListBean data);

        /** The radios of the next page, added at the end. */
        void appendList(AIReadRadioUserListBean data);

        void showFooter(int state, String text);

        void updateFooter(boolean loading, boolean hasMore);

        void showError(String message);

        /** The read-aloud of the text (the audio's path). */
        void showMessage(String message);

        /** The uploaded cover; null when the upload failed. */
        void showCover(UploadImgResultModel cover);

        /** The uploaded pictures; null when the upload failed. */
        void showImages(UploadResult images);

        /** The uploaded audio; null when the upload failed. */
        void showAudio(UploadImgResultModel audio);

        /** The answer to the submit; null when it failed. */
        void showSubmitResult(ModifyOpusCommModel result);
    }
}
