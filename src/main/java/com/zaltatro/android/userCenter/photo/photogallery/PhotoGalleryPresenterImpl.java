/*
 * Connects the gallery view to the shared PhotoManager singleton, which holds the photo list, and
 * listens to it for results. Requests from the view become PhotoManager calls. Delete and
 * load-more results come back through the listener methods, which refresh or close the view. Likes
 * are changed locally first, then broadcast, sent in the background and reported to statistics.
 */
package com.zaltatro.android.userCenter.photo.photogallery;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.userCenter.photo.model.PhotoInfo;
import com.zaltatro.android.userCenter.photo.model.PhotoListener;
import com.zaltatro.android.userCenter.photo.model.PhotoManager;
import com.zaltatro.android.userCenter.photo.event.PhotoChangeEvent;
import com.zaltatro.android.userCenter.photo.request.PhotoLikeComment;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PhotoGalleryPresenterImpl implements PhotoListener, PhotoGalleryContract.PhotoGalleryPresenter {

    private PhotoGalleryContract.PhotoGalleryView view;

    @Override
    public void attachView(PhotoGalleryContract.PhotoGalleryView view) {
        this.view = view;
        // Registers with the singleton, so detachView must be called to stop callbacks; the view
        // reference itself is kept.
        PhotoManager.getInstance().addListener(this);
    }

    @Override
    public void detachView() {
        PhotoManager.getInstance().removeListener(this);
    }

    @Override
    public void loadPhotos(long userId) {
        // Ignores userId and shows whatever list PhotoManager holds right now.
        view.showPhotos(PhotoManager.getInstance().getPhotos());
    }

    @Override
    public void loadMoreIfNeeded(long userId, int position) {
        if (canLoadMore(position)) {
            if (DebugLog.isDebug) {
                DebugLog.debug("photo gallery", "hhhh 能够加载更多");
            }
            PhotoManager.getInstance().loadMore(userId);
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debug("photo gallery", "hhhh 不能够加载更多");
            }
        }
    }

    // 滑到倒数三张以内、还有更多数据且加载状态为 1 时才加载更多
    private boolean canLoadMore(int position) {
        // Near the end means within the last three positions: with 10 photos, positions 7 to 9 can
        // trigger load-more.
        return position >= PhotoManager.getInstance().getPhotos().size() - 3
                && PhotoManager.getInstance().hasMore()
                && PhotoManager.getInstance().getLoadState() == 1;
    }

    @Override
    public void deletePhoto(int position) {
        PhotoManager.getInstance().deletePhoto(position);
    }

    @Override
    public void toggleLike(long userId, int position) {
        if (!UserPrefs.hasValidUser())
            return;
        PhotoInfo photo = PhotoManager.getInstance().getPhoto(position);
        if (photo == null)
            return;

        // The count is adjusted from the old liked state before it is flipped, e.g. liked with 5
        // becomes unliked with 4.
        photo.setLikeCount(photo.isLiked() ? photo.getLikeCount() - 1 : photo.getLikeCount() + 1);
        photo.setLiked(!photo.isLiked());

        // Without a like id the local change stays, but no event, server call or statistics
        // follow.
        if (TextUtils.isEmpty(photo.getLikeId()))
            return;

        EventBus.getDefault().post(new PhotoChangeEvent(photo.getLikeId(), photo.isLiked(), photo.getLikeCount()));

        // The server call runs on the background executor; the change has already been applied
        // locally by the time it runs.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new PhotoLikeComment().submitLike(photo, userId);
            }
        });

        // The label depends on whether the gallery owner is the logged-in user.
        String source = userId == UserPrefs.getValidUserId() ? "主态" : "客态";

        StatisticsEvent task = new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.PHOTO_LIKE).setSvar1(photo.isLiked() ? "点赞" : "取消点赞").setSvar2(source).setAbsSvar3("" + userId);
        StatisticsReporter.report(task);
    }



    @Override
    public void onUploadSuccess(String extra, String fileURL, ArrayList<ChatImageItem> chatImageItems) {

    }

    @Override
    public void onReloadError(String message) {

    }

    @Override
    public void onReloadSuccess() {

    }

    @Override
    public void onItemRemoved(int position) {
        // A successful delete hides the progress dialog, refreshes the pages, and may close the
        // gallery.
        view.hideLoading();
        view.onPhotosUpdated();
    }

    @Override
    public void onLoadMoreSuccess() {
        // The view already has its adapter by then, so this call only refreshes the pages.
        view.showPhotos(PhotoManager.getInstance().getPhotos());
    }

    @Override
    public void onUploadError(String message) {

    }

    @Override
    public void onLoadMoreError(String message) {
        view.showMessage(message);
    }

    @Override
    public void onDeleteError() {
        // A failed delete only hides the progress dialog; the list and pages stay unchanged.
        view.hideLoading();
    }
}
