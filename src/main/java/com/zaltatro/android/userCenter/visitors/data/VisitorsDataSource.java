/*
 * The two remote calls the presenter needs: fetch one page of visitors for a guest id, and delete
 * one visitor.
 */
package com.zaltatro.android.userCenter.visitors.data;

import com.zaltatro.common.userCenter.UserListResult;

public interface VisitorsDataSource {
    UserListResult fetchVisitors(int page, long guestId);

    boolean deleteVisitor(long id, boolean isMine);
}
