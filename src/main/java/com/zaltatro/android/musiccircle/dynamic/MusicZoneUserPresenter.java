/*
 * Presenter contract for a paged user list: checking whether more can load, requesting a page,
 * setting the current user, and releasing.
 */
package com.zaltatro.android.musiccircle.dynamic;

import com.zaltatro.android.musiccircle.bean.MusicZoneUserBean;

public interface MusicZoneUserPresenter {
    public boolean canLoadMore();


    public void requestUserList(final long kugouId, final String userName, final int from);
    public void release();

    void setCurrentUser(MusicZoneUserBean currentUser);
}
