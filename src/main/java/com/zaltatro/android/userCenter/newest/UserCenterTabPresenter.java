package com.zaltatro.android.userCenter.newest;

import com.zaltatro.android.userCenter.newest.entity.StatusGroup;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;

/**
 * The presenter that the user page drives its header and tabs through: it takes the profile that
 * the header loads (HeaderPresenter), the tab to open, the page's scroll, menu, skin and back key.
 * A presenter leaves alone what it doesn't show.
 */
public interface UserCenterTabPresenter extends HeaderPresenter {

    /** Runs once, before the page shows the header. */
    void init();

    /** Opens the tab at position (none when negative); smooth scrolls there. */
    void setJumpPosition(int position, boolean smooth);

    void onScroll(int scrollY);

    /** Whether the back key went to the presenter (it closed something). */
    boolean onBackPressed();

    void onSkinChanged();

    void hideGuide();

    void release();

    /** The tabs take the place of the title while the page is scrolled past it. */
    default void setTabVisible(boolean visible) {
    }

    default void setTabEnabled(boolean enabled) {
    }

    default void onMenuShowChanged(boolean showing) {
    }

    /** The playlist tab's filter changed to mode. */
    default void setPlaylistMode(int mode) {
    }

    default void refreshReminder() {
    }

    @Override
    default void setHeaderInfo(StatusGroup headerInfo) {
    }

    @Override
    default void updateBaseInfo(GuestUserInfoEntity guestInfo) {
    }

    @Override
    default void updateDetailInfo(GuestUserInfoEntity guestInfo) {
    }

    @Override
    default void setAvatarDefault(boolean isDefault) {
    }

    /** Shows the user's avatar from this address. */
    default void setAvatarUrl(String avatarUrl) {
    }
}
