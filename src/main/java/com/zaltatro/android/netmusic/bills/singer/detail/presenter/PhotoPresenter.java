/*
 * Builds and keeps current the photo album section of a profile page: a titled header plus a photo
 * grid, shown or removed together. Photo lists come from a cached JSON copy (only for the
 * signed-in user's own profile), from the network on refresh or after an upload, or when a
 * PhotoChangedEvent arrives. Each path runs its fetch on the io scheduler and hands the result to
 * updatePhotoList on the main thread. The instance subscribes to the default EventBus when built
 * and unsubscribes in unsubscribeAll, which must run to stop event delivery. Uploads start from
 * the grid's more action through a photo source dialog and return through onActivityResult with
 * the same request code.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqTitleItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.PhotoListInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.PhotoGridHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.useraccount.error.AccountErrorMapper;
import com.zaltatro.android.userCenter.collect.AlbumListResult;
import com.zaltatro.android.userCenter.collect.PhotoListManager;
import com.zaltatro.android.userCenter.newest.event.UserCenterPhotoUploadedEvent;
import com.zaltatro.android.userCenter.photo.event.PhotoChangeEvent;
import com.zaltatro.android.userCenter.photo.model.PhotoChangedEvent;
import com.zaltatro.android.userCenter.photo.model.PhotoInfo;
import com.zaltatro.android.userCenter.photo.model.PhotoManager;
import com.zaltatro.android.userCenter.photo.photogallery.PhotoGalleryActivity;
import com.zaltatro.android.userCenter.photo.request.PhotoUploader;
import com.zaltatro.android.userCenter.photo.upload.UploadPhotoActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhotoPresenter extends SingerBasePresenter implements PhotoGridHolder.PhotoActionListener {

    /**
     * Header shown above the grid; its count and more listener are set only in updatePhotoList.
     */
    private EqTitleItem albumHeader;
    /**
     * Grid item holding the current AlbumListResult; onEventMainThread edits that data in place.
     */
    private PhotoListInfo photoAdapter;

    public PhotoPresenter(DelegateFragment fragment) {
        super(fragment);
        setPageType(21);

        photoAdapter = new PhotoListInfo();
        photoAdapter.setListener(this);

        albumHeader = new EqTitleItem();
        albumHeader.setTitle("相册");

        // Registered here and unregistered in unsubscribeAll, so both event handlers below stay
        // live from construction until then.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setUser(long userId, String userName) {
        super.setUser(userId, userName);
        // The grid gets the user id as well, alongside the field kept by the base class.
        photoAdapter.setUserId(userId);
    }

    public void loadCachedPhotos() {
        // observeOn before map puts the cache read and the JSON parse on the io scheduler; the
        // subscriber then runs on the main thread.
        Subscription subscription = Observable.just(Long.valueOf(userId))
                .observeOn(Schedulers.io())
                .map(new Func1<Long, AlbumListResult>() {
                    @Override
                    public AlbumListResult call(Long userId) {
                        AlbumListResult result = new AlbumListResult();

                        // The lambda parameter shadows the field. The cache is read only when it
                        // matches the signed-in id; otherwise an unfilled result goes to
                        // updatePhotoList.
                        if (UserPrefs.getValidUserId() == userId) {
                            String rawJson = getKeyValue("UserCenterPhotos", "" + userId);
                            if (!TextUtils.isEmpty(rawJson)) {
                                PhotoListManager.parsePhotoList(result, rawJson);
                            }
                        }

                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlbumListResult>() {
                    @Override
                    public void call(AlbumListResult result) {
                        updatePhotoList(result);
                    }
                });

        // Kept in subscriptions alongside the presenter's other asynchronous work.
        subscriptions.add(subscription);
    }

    public void refreshPhotos() {
        // On the signed-in user's own profile the cached copy is shown first while the network
        // fetch below runs.
        if (userId == UserPrefs.getValidUserId()) {
            loadCachedPhotos();
        }

        Subscription subscription = Observable.just(Long.valueOf(userId))
                .observeOn(Schedulers.io())
                .map(new Func1<Long, AlbumListResult>() {
                    @Override
                    public AlbumListResult call(Long userId) {
                        return PhotoListManager.fetchPhotoList(userId);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlbumListResult>() {
                    @Override
                    public void call(AlbumListResult result) {
                        // Only a status of 1 updates the section. Any other status, or a null
                        // result, leaves the current section as it is, unlike updatePhotoList,
                        // which would remove it.
                        if (result != null && result.getStatus() == 1) {
                            updatePhotoList(result);
                            if (UserPrefs.getValidUserId() == userId) {
                                // The raw JSON is cached under the signed-in id, the same key that
                                // loadCachedPhotos reads.
                                saveKeyValue("UserCenterPhotos", "" + UserPrefs.getValidUserId(), result.rawJson);
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void unsubscribeAll() {
        super.unsubscribeAll();
        // After this, no PhotoChangeEvent or PhotoChangedEvent reaches this instance.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(PhotoChangeEvent event) {
        AlbumListResult result = photoAdapter.getData();
        if (result != null && result.getPhotos() != null) {
            for (PhotoInfo photo : result.getPhotos()) {
                // Every photo whose like id matches is updated, so duplicate entries all change;
                // nothing is re-fetched here.
                if (TextUtils.equals(photo.getLikeId(), event.likeId)) {
                    photo.setLiked(event.liked);
                    photo.setLikeCount(event.likeCount);
                }
            }
        }
    }

    private void updatePhotoList(AlbumListResult result) {
        // The section is removed when the result is null, its status is not 1, or shouldRefresh()
        // is true and the photo list is empty. With shouldRefresh() false, an empty list still
        // shows the section.
        if (result == null || result.getStatus() != 1 || (shouldRefresh() && CollectionUtils.isEmpty(result.getPhotos()))) {
            removeFromList(albumHeader);
            removeFromList(photoAdapter);
            notifyListener();
            return;
        }

        photoAdapter.setData(result);

        // Both items are removed and then added back in header-then-grid order, so repeated
        // updates re-place the pair.
        removeFromList(albumHeader);
        removeFromList(photoAdapter);

        addToList(albumHeader);
        addToList(photoAdapter);

        // The header count comes from getTotal rather than from the size of the photo list, and
        // the more action opens the album through openAlbum.
        if (!CollectionUtils.isEmpty(result.getPhotos()) || !shouldRefresh()) {
            albumHeader.setCount(result.getTotal());

            albumHeader.setMoreListener(new View.OnClickListener() {
                public void onAlbumClick(View v) {
                    openAlbum();
                }

                @Override
                public void onClick(View v) {
                    // Tracking errors are swallowed so the album still opens.
                    try {
                        com.zaltatro.common.datacollect.DataCollector.getInstance().track(v);
                    } catch (Throwable e) {
                        // tracking failures are ignored
                    }
                    onAlbumClick(v);
                }
            });
        }

        notifyListener();
    }

    public void openAlbum() {
        NavigationUtils.startUserPhotoFragment(fragment, userId);
        reportItemClick(albumHeader, true);
    }

    @Override
    public void onPhotoClick(int position, AlbumListResult result) {
        // The photo list is handed to the PhotoManager singleton before launch, and the gallery
        // opens at the tapped position.
        PhotoManager.getInstance().setPhotos(result.getPhotos());

        Intent intent = new Intent(fragment.getActivity(), PhotoGalleryActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("mode", true);
        intent.putExtra("position", position);
        intent.putExtra("without_options", false);

        fragment.startActivity(intent);

        // Falls back to an empty like id when the list is null, the position is past its end, or
        // the entry is null; for example, position 5 in a three-photo list reports an empty id.
        String likeId = result.getPhotos() != null && position < result.getPhotos().size() &&
                result.getPhotos().get(position) != null ? result.getPhotos().get(position).getLikeId() : "";

        reportItemClick(albumHeader, likeId);
    }

    @Override
    public void onMoreClick() {
        // Request code 2626 here must match the check in onActivityResult, or the picked file is
        // never uploaded.
        UploadPhotoActivity.showPhotoSourceDialog(fragment,
                "上传照片", "userphoto", false, 2626, true, true).show();

        reportEvent(EasyTraceKeys.CLICK_UPLOAD_PHOTO);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this presenter's own request is handled. The picked file
        // path comes from the file_name extra, and an empty one is ignored.
        if (requestCode == 2626 && resultCode == Activity.RESULT_OK) {
            String fileUrl = data.getStringExtra("file_name");
            data.getStringExtra("file_url");
            if (!TextUtils.isEmpty(fileUrl)) {
                uploadPhoto(fileUrl);
            }
        }
    }

    private void uploadPhoto(final String fileUrl) {
        // subscribeOn starts the chain on the io scheduler, so the upload and the follow-up list
        // fetch both run off the main thread; observeOn then moves the last step to the main
        // thread.
        Subscription subscription = Observable.just(fileUrl).subscribeOn(Schedulers.io())
                .map(new Func1<String, PhotoUploader.PhotoUpdateResult>() {
                    @Override
                    public PhotoUploader.PhotoUpdateResult call(String fileUrl) {
                        PhotoUploader uploader = new PhotoUploader();
                        return uploader.upload(fileUrl, PreferenceManager2.getInstance().getPhotoUploadSetting());
                    }
                })
                .map(new Func1<PhotoUploader.PhotoUpdateResult, AlbumListResult>() {
                    @Override
                    public AlbumListResult call(PhotoUploader.PhotoUpdateResult result) {
                        // On success it posts the upload event and re-fetches the full list. On
                        // failure it shows a message and passes null on, which the last step
                        // treats as no update.
                        if (result.isSuccess()) {
                            ToastUtils.showToast(getContext(), "上传成功");
                            EventBus.getDefault().post(new UserCenterPhotoUploadedEvent());
                            return PhotoListManager.fetchPhotoList(userId);
                        } else {
                            // Codes 31725 and 31727 get their own messages. Any other code goes to
                            // AccountErrorMapper, falling back to a generic string resource when
                            // the mapper returns nothing.
                            if (result.getErrorCode() == 31725) {
                                ToastUtils.showToast(getContext(), "上传照片超过限制");
                            } else if (result.getErrorCode() == 31727) {
                                ToastUtils.showToast(getContext(), "您已上传过这张照片");
                            } else {
                                String msg = AccountErrorMapper.getErrorMessage(result.getErrorCode());
                                if (TextUtils.isEmpty(msg)) {
                                    msg = KGCommonApplication.getContext().getString(R.string.c1h);
                                }

                                ToastUtils.showToast(getContext(), msg);
                            }
                        }

                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<AlbumListResult, Object>() {
                    @Override
                    public Object call(final AlbumListResult result) {
                        // The loading indicator is hidden whether or not the upload succeeded.
                        fragment.hideLoading();

                        if (result != null && result.getStatus() == 1) {
                            // Here the cache write depends on shouldRefresh() being false, is
                            // keyed by the profile's userId, and runs on a background executor
                            // rather than in the io chain.
                            if (!shouldRefresh()) {
                                BackgroundExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        KeyValueStore.open(fragment.getActivity(), "UserCenterPhotos")
                                                .put("" + userId, result.rawJson);
                                    }
                                });
                            }

                            // Only a fetched list with status 1 refreshes the section.
                            updatePhotoList(result);
                        }

                        return null;
                    }
                })
                .subscribe();

        subscriptions.add(subscription);
    }

    public void onEvent(PhotoChangedEvent event) {
        // Every PhotoChangedEvent triggers a full network reload; onEvent is delivered on the
        // posting thread, and the fetch itself moves to io.
        reloadPhotos();
    }

    private void reloadPhotos() {
        // Unlike refreshPhotos, this neither reads nor writes the cache, and any result, even a
        // failed or null one, goes to updatePhotoList, which may remove the section.
        Subscription subscription = Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, AlbumListResult>() {
                    @Override
                    public AlbumListResult call(Object o) {
                        return PhotoListManager.fetchPhotoList(userId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<AlbumListResult, Object>() {
                    @Override
                    public Object call(AlbumListResult result) {
                        updatePhotoList(result);
                        return null;
                    }
                }).subscribe();

        subscriptions.add(subscription);
    }
}
