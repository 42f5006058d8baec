/*
 * Defines the gallery's view and presenter roles: the presenter turns paging, deleting and liking
 * into PhotoManager work, and the view shows the list, messages, updates and the end of loading.
 */
package com.zaltatro.android.userCenter.photo.photogallery;

import com.zaltatro.android.app.common.mvp.BasePresenter;
import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.userCenter.photo.model.PhotoInfo;

import java.util.List;

public class PhotoGalleryContract {

    interface PhotoGalleryView extends BaseView<PhotoGalleryPresenter> {

        void showPhotos(List<PhotoInfo> photos);

        void showMessage(String message);

        void onPhotosUpdated();

        void hideLoading();
    }

    interface PhotoGalleryPresenter extends BasePresenter<PhotoGalleryView> {

        void loadPhotos(long userId);

        void loadMoreIfNeeded(long userId, int position);

        void deletePhoto(int position);

        void toggleLike(long userId, int position);

    }
}
