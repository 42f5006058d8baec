package com.zaltatro.android.userCenter.newest.task;

import com.zaltatro.android.userCenter.newest.entity.BackgroundListResult;
import com.zaltatro.android.userCenter.photo.request.BackgroundUploader;

/** The page that picks the user center's background picture, and what drives it. */
public interface BackgroundContract {

    interface BackgroundView {
        void setPresenter(BackgroundPresenter presenter);

        void showLoading();

        /** The backgrounds offered (or the failed answer). */
        void showBackgrounds(BackgroundListResult result);

        /** The chosen background is in place: the page closes. */
        void exitPage();

        /** Setting the background failed; null when there was no answer. */
        void showUploadResult(BackgroundUploader.UploadResult uploadResult);
    }

    interface BackgroundPresenter {
        void attachView(BackgroundView view);

        /** Loads the offered backgrounds into the view. */
        void loadBackgrounds();

        /** Makes the picture at url (named name) the user's background. */
        void selectBackground(String name, String url);

        /** Drops the view and any load still running. */
        void release();
    }
}
