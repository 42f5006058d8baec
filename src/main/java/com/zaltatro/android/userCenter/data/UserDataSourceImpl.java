/*
 * Implements the data source by creating a fresh protocol or follow manager on each call and
 * returning its result unchanged. Both calls block on whatever thread invokes them, so
 * UserPresenterImpl runs them on the I/O scheduler.
 */
package com.zaltatro.android.userCenter.data;

import com.zaltatro.android.userCenter.contacts.NotFollowContactProtocol;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.request.UserFollowManager;

public class UserDataSourceImpl implements UserDataSource {

    @Override
    public NotFollowContactProtocol.NotFollowContactResult fetchItems(int page, int pageSize) {
        // A new protocol per call, so nothing is kept between pages.
        NotFollowContactProtocol protocol = new NotFollowContactProtocol();
        return protocol.requestContacts(page, pageSize);
    }

    @Override
    public FollowResult2 requestFollow(int type, long userId) {
        UserFollowManager followManager = new UserFollowManager();
        return followManager.follow(type, userId);
    }
}
