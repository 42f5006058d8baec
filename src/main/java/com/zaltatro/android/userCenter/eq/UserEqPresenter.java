package com.zaltatro.android.userCenter.eq;

/** Loads a user's sound effects, thirty a page, for a UserEqView. */
public interface UserEqPresenter {

    /** Loads the page (1 is the first). */
    void loadPage(int page);

    /** Drops the loads still on their way; the view is going away. */
    void cancel();
}
