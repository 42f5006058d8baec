/*
 * Passes its arguments unchanged to RequestPacket.getVisitors and FriendStatusChecker.isFriend;
 * the presenter calls both off the main thread on the io scheduler.
 */
package com.zaltatro.android.userCenter.visitors.data;

import com.zaltatro.common.userCenter.UserListResult;
import com.zaltatro.common.userCenter.request.FriendStatusChecker;
import com.zaltatro.common.userCenter.request.RequestPacket;

public class VisitorsRemoteDataSource implements VisitorsDataSource {
    @Override
    public UserListResult fetchVisitors(int page, long guestId) {
        return RequestPacket.getVisitors(page, guestId);
    }

    @Override
    public boolean deleteVisitor(long id, boolean isMine) {
        return FriendStatusChecker.isFriend(id, isMine);
    }
}
