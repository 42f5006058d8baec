/*
 * Declares the two blocking calls the user-center presenter relies on: a paged fetch of contacts
 * the user doesn't follow, and a follow request for one user id.
 */
package com.zaltatro.android.userCenter.data;

import com.zaltatro.android.userCenter.contacts.NotFollowContactProtocol;
import com.zaltatro.common.userCenter.FollowResult2;

public interface UserDataSource {

    public NotFollowContactProtocol.NotFollowContactResult fetchItems(int page, int pageSize);

    public FollowResult2 requestFollow(int type, long userId);
}
