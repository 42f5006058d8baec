/*
 * Pairs the photo-wall presenter with its view: the presenter loads, pages, deletes and saves
 * photos, and the view switches between loading, error and list states, manages the paging footer
 * and reports removals and emptiness back.
 */
package com.zaltatro.android.userCenter.photo.photowall;

import com.zaltatro.android.app.common.mvp.BasePresenter;
import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.userCenter.photo.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class PhotoWallContract {

    interface Presenter extends BasePresenter<WallView> {
        void loadPhotos(boolean forceReload);

        void deletePhoto(int position);

        void refreshPhotos();

        void savePhotos(String fileName, String fileUrl, ArrayList<ChatImageItem> imageList);
    }

    interface WallView extends BaseView<Presenter> {

        void showPhotos(List<PhotoInfo> photos);

        void showLoading();

        void showError();

        void showToastRes(int msgResId);

        void showLoadingFooter();

        void hideLoadingFooter();

        void disableScrollLoad();

        void openLogin();

        void onItemRemoved(int pos);

        void hideProgress();

        boolean isEmpty();
    }
}
