package com.zaltatro.android.userCenter.newest;

import com.zaltatro.android.userCenter.newest.entity.StatusGroup;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;

/**
 * The part of the user page that the header hands its profile to: the header's shared state, the
 * profile once loaded (base info first, then the details), and whether the avatar is the default.
 */
public interface HeaderPresenter {

    void setHeaderInfo(StatusGroup headerInfo);

    void updateBaseInfo(GuestUserInfoEntity guestInfo);

    void updateDetailInfo(GuestUserInfoEntity guestInfo);

    void setAvatarDefault(boolean isDefault);
}
