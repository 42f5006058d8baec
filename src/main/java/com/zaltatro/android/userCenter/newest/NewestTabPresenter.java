package com.zaltatro.android.userCenter.newest;

import com.zaltatro.android.userCenter.newest.entity.StatusGroup;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;

/**
 * The header of the newest user centre as its page drives it: the user's data and badges, the
 * tag, tip, banners and backgrounds that it shows or hides, the master-rank strip and the avatar,
 * and the page's scroll.
 */
public interface NewestTabPresenter {

    void setUserCenterEntity(StatusGroup entity);

    /** Makes the layout params of the views added later; runs before any of them shows. */
    void initLayoutParams();

    /** The tag beside the name, shown on other users' pages only. */
    void setTagVisible(boolean visible);

    void refreshTagTint();

    void release();

    /** visible: the playing bar shows; false puts the unlock banner in its place. */
    void setUnlockBannerVisible(boolean visible);

    void clearBackground();

    /** Hides the tip; true when one was showing. */
    boolean dismissTip();

    void loadAvatar(String userHeadUrl);

    void saveCoverImages();

    void setBottomStubVisible(boolean visible);

    void bindAuthTags(GuestUserInfoEntity entity);

    void bindUserInfo(GuestUserInfoEntity userInfo);

    void setVipBgVisible(boolean visible);

    void setMasterRankConfig(int rankType, boolean hasRank);

    void onScrollChanged(int scrollY);

    void setLikeWidth(int likeWidth);
}
