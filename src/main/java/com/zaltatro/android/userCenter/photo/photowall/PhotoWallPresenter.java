/*
 * Connects a photo wall view to the shared PhotoManager singleton. View requests to reload, load
 * the next page, delete or upload are passed to the manager, most of them only after
 * checkNetworkAndOnline succeeds. The manager answers through the PhotoListener callbacks, which
 * redraw the view from the manager's current photo list. attachView has to run first, because it
 * stores the view that nearly every method dereferences and registers this presenter with the
 * manager. detachView resets the manager's state.
 */
package com.zaltatro.android.userCenter.photo.photowall;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.photo.model.PhotoListener;
import com.zaltatro.android.userCenter.photo.model.PhotoManager;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

public class PhotoWallPresenter implements PhotoListener, PhotoWallContract.Presenter {
    private PhotoWallContract.WallView view;
    private long userId;

    public PhotoWallPresenter(long userId) {
        this.userId = userId;
    }

    @Override
    public void attachView(PhotoWallContract.WallView view) {
        this.view = view;
        PhotoManager.getInstance().addListener(this);
    }

    @Override
    public void detachView() {
        PhotoManager.getInstance().reset();
    }

    @Override
    public void loadPhotos(boolean force) {
        if (!checkNetworkAndOnline()) {
            return;
        }

        // The full loading state is shown only for a forced reload or an empty wall, so a
        // background refresh keeps the existing photos on screen.
        if (force || view.isEmpty()) {
            view.showLoading();
        }

        PhotoManager.getInstance().refresh(userId);
    }

    @Override
    public void refreshPhotos() {
        if (!checkNetworkAndOnline()) {
            view.hideLoadingFooter();
            return;
        }

        view.showLoadingFooter();

        // When the manager reports load state 2, the footer stays visible and no second loadMore
        // is issued.
        if (PhotoManager.getInstance().getLoadState() == 2) {
            return;
        }

        PhotoManager.getInstance().loadMore(userId);
    }

    @Override
    public void deletePhoto(int pos) {
        PhotoManager.getInstance().deletePhoto(pos);
    }

    @Override
    public void savePhotos(final String managerId,
                              final String baseUploadUrl, final ArrayList<ChatImageItem> selectedItems) {

        if (!checkNetworkAndOnline()) {
            return;
        }

        PhotoManager.getInstance().uploadPhotos(managerId, baseUploadUrl, selectedItems);
    }

    /**
     * Two failures both return false. Without a network, a toast and the error page are shown.
     * When EnvManager reports offline, the login screen opens and the error page appears only if
     * the manager holds no photos.
     */
    protected boolean checkNetworkAndOnline() {
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            view.showToastRes(R.string.c2a);
            view.showError();
            return false;
        }

        if (!EnvManager.isOnline()) {
            view.openLogin();
            if (PhotoManager.getInstance().getPhotos().isEmpty()) {
                view.showError();
            }
            return false;
        }

        return true;
    }

    @Override
    public void onReloadSuccess() {
        view.showPhotos(PhotoManager.getInstance().getPhotos());
    }

    @Override
    public void onReloadError(final String msg) {
        view.showToastRes(R.string.c2a);

        // The error page replaces the wall only when nothing is shown; otherwise the manager's
        // cached list is redrawn.
        if (view.isEmpty()) {
            view.hideLoadingFooter();
            view.showError();
        } else {
            view.showPhotos(PhotoManager.getInstance().getPhotos());
        }
    }

    @Override
    public void onLoadMoreSuccess() {
        view.hideLoadingFooter();
        view.showPhotos(PhotoManager.getInstance().getPhotos());

        // Once the manager reports no further pages, scroll-triggered loading is turned off.
        if (!PhotoManager.getInstance().hasMore()) {
            view.disableScrollLoad();
        }
    }

    @Override
    public void onLoadMoreError(final String msg) {
        view.hideLoadingFooter();
        view.showToastRes(R.string.c2a);
    }

    @Override
    public void onItemRemoved(int position) {
        view.hideProgress();
        view.onItemRemoved(position);
    }

    @Override
    public void onDeleteError() {
        view.hideProgress();
    }

    @Override
    public void onUploadSuccess(String managerId, String baseUploadUrl, ArrayList<ChatImageItem> models) {
        view.hideProgress();

        // Without a base URL or any returned item, the wall falls back to a non-forced reload.
        // Otherwise only the first returned item is inserted as a pending photo, so three returned
        // items insert just models.get(0).
        if (TextUtils.isEmpty(baseUploadUrl) || models == null || models.size() == 0) {
            loadPhotos(false);
            return;
        }

        PhotoManager.getInstance().insertPendingPhoto(models.get(0));

        view.showPhotos(PhotoManager.getInstance().getPhotos());
    }

    @Override
    public void onUploadError(String msg) {
        view.hideProgress();
    }
}
