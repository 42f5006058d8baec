package com.zaltatro.android.app.minigame.home.tab.msglist.adapter;

import static org.junit.Assert.assertEquals;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.minigame.home.tab.msglist.entity.MsgEntity;
import com.zaltatro.common.userCenter.RoomUser;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game centre's conversation list, whose unfollowed partners' messages count down to deletion. */
@RunWith(RobolectricTestRunner.class)
public class MsgListAdapterTest {

    /** A partner the user follows after the list loaded counts as followed again, so no countdown deletes the talk. */
    @Test
    public void aPartnerFollowedLaterCountsAsFollowed() throws Exception {
        AppLaunch.start();
        MsgListAdapter adapter = new MsgListAdapter();
        MsgEntity talk = new MsgEntity();
        talk.settUid(5);
        adapter.setItems(new ArrayList<>(Collections.singletonList(talk)));

        adapter.setFollowedUsers(users(6));
        adapter.setFollowedUsers(users(6, 5));

        assertEquals(1, talk.gettFollowed());
    }

    private static ArrayList<RoomUser> users(long... ids) {
        ArrayList<RoomUser> users = new ArrayList<>();
        for (long id : ids) {
            RoomUser user = new RoomUser();
            user.setUserIdNum(id);
            users.add(user);
        }
        return users;
    }
}
