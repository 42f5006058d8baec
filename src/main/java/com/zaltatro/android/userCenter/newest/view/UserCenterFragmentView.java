package com.zaltatro.android.userCenter.newest.view;

import android.widget.RelativeLayout;

import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.userCenter.guesthead.GuestHeadController;
import com.zaltatro.android.userCenter.guesthead.GuestHeadView;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;

/**
 * The user page as its header presenter sees it: whose page it is, its user, and the views that
 * the header fills (the root, the sticky layout, the title bar, the header and its share popup).
 */
public interface UserCenterFragmentView {

    boolean isGuestPage();

    boolean isSelfPage();

    GuestUserInfoEntity getUserInfo();

    String getNickName();

    long getUserId();

    boolean isVip();

    String getSourcePage();

    /** The id of the place the page was opened from. */
    int getSource();

    void updateShortcutEntryVisibility(boolean visible);

    GuestHeadView getGuestHeadPopup();

    RelativeLayout getRootLayout();

    GuestHeadController getHeaderDelegate();

    StickyNavLayout getStickyLayout();

    TitleDelegate getTitleDelegate();

    NewestUserCenterMainFragment getFragment();
}
