package com.zaltatro.android.userCenter.newest;

import android.content.Context;

import com.zaltatro.android.userCenter.newest.entity.ZoneListState;
import com.zaltatro.android.userCenter.photo.request.BackgroundUploader;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;

/**
 * The user page as its presenter drives it: the loading state, the viewed user's info, the zone
 * list, and the upload of a new background photo.
 */
public interface UserCenterView {
    Context getContext();

    void onLoading();

    void setGuestUserInfo(GuestUserInfoEntity info);

    void showZoneList(ZoneListState state);

    /** No usable answer and no cache: the page shows what it has. */
    void showFallbackState();

    /** The viewed user's page may not be shown. */
    void showBlockedState();

    void onUploadStart();

    void onUploadFinished();

    void onPhotoAlbumUpdated();

    void onPhotoAlbumReloaded();

    void showUploadFailure(BackgroundUploader.UploadResult result);
}
