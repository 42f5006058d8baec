package com.zaltatro.android.mv;

/** A part of the MV page with a presenter of its own; the page keeps a list of them. */
public interface MvModule {

    /** The follow state of the MV's singer or user. */
    interface FollowPresenter extends MvModule {
        void updateFollowState(boolean followed);
    }

    /** The signed-in user's state on the page. */
    interface UserPresenter extends MvModule {
        void refreshUserState();
    }
}
