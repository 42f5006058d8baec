package com.zaltatro.android.musiccircle.adapter2;

import static org.junit.Assert.assertEquals;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The follow list puts the followed stars who are live at its front, as special follows. */
@RunWith(RobolectricTestRunner.class)
public class FollowListAdapterTest {

    @Test
    public void theStarWhoIsLiveLeadsTheListNotTheOneWithALiveNotice() {
        FriendListResult follows = new FriendListResult();
        // As the follow list's parser fills a star: is_star, live_status and live_notice.
        follows.addUser(star(101L, 1, 0));
        follows.addUser(star(102L, 0, 1));

        FollowListAdapter adapter = new FollowListAdapter(new DelegateFragment());
        adapter.setFollowData(follows);

        assertEquals(1, adapter.getSpecialList().size());
        assertEquals(101L, adapter.getSpecialList().get(0).getOwnerId());
    }

    private static RoomUser star(long userId, int liveStatus, int liveNotice) {
        RoomUser user = new RoomUser();
        user.setUserIdNum(userId);
        user.setRoomRole(1);
        user.setSongCount(liveStatus);
        user.setFollowerCount(liveNotice);
        return user;
    }
}
