package com.zaltatro.android.mymusic;

import com.zaltatro.android.app.remixflutter.follow.FollowProtocolV2;
import com.zaltatro.android.app.remixflutter.follow.FollowRelationManager;
import com.zaltatro.android.app.remixflutter.follow.data.AllFollowListData;
import com.zaltatro.android.app.remixflutter.follow.data.UserInfo;
import com.zaltatro.android.userCenter.FollowSyncResult;
import com.zaltatro.android.userCenter.FollowedSingerResult;
import com.zaltatro.common.userCenter.FollowedSingerInfo;

import java.util.ArrayList;

/**
 * Brings the accounts the user follows in line with the relation service, for the my-music pages
 * and the follow lists. Each call makes its requests on the calling thread (callers run it off the
 * main thread). The singers are the followed entries that carry a singer id.
 */
public class MyMusicSyncHelper {

    /** The kind of followed account queryFollowedSingers keeps: 0, the singers; any other, all. */
    private int category;

    public MyMusicSyncHelper setCategory(int category) {
        this.category = category;
        return this;
    }

    /** Has the stored follow list synced with the service again, in the background. */
    public void sync(int type) {
        FollowRelationManager.syncFollowList();
    }

    /** After a follow or unfollow: the stored follow list is synced again, as sync does. */
    public void refresh(int type) {
        sync(type);
    }

    /** The followed accounts of the category set, from the service; null when it can't be asked. */
    public ArrayList<FollowedSingerInfo> queryFollowedSingers() {
        AllFollowListData data = new FollowProtocolV2().fetchMyFollowList(true);
        if (data == null || data.status != 1) {
            return null;
        }
        return toSingers(data.getUserSaveInfos(), category == 0);
    }

    /**
     * The followed singers against the list version the caller holds: status 1 when the service
     * answered, then update flag 0 when its version equals listVersion (above 0) or 1 with the
     * service's whole list. Null when the service could not be asked.
     */
    public FollowedSingerResult fetchFollowedSingers(int listVersion) {
        FollowProtocolV2 protocol = new FollowProtocolV2();
        AllFollowListData first = protocol.fetchMyFollowList(false);
        if (first == null) {
            return null;
        }
        FollowedSingerResult result = new FollowedSingerResult();
        result.setStatus(first.status);
        if (first.status != 1) {
            return result;
        }
        if (listVersion > 0 && first.getListVer() == listVersion) {
            result.setUpdateFlag(0);
            return result;
        }
        AllFollowListData all = protocol.fetchMyFollowList(true);
        if (all == null || all.status != 1) {
            result.setStatus(all == null ? 0 : all.status);
            return result;
        }
        result.setUpdateFlag(1);
        result.setSingers(toSingers(all.getUserSaveInfos(), true));
        return result;
    }

    /** The followed singers synced against the version held, as fetchFollowedSingers gives them. */
    public FollowedSingerResult syncFollowedSingers(int listVersion) {
        return fetchFollowedSingers(listVersion);
    }

    /**
     * The followed singers against the number the caller holds: result code 1 when the service
     * answered, then status 0 when it counts as many, or status 1 with its whole list.
     */
    public FollowSyncResult syncFollows(int storedCount) {
        FollowSyncResult result = new FollowSyncResult();
        AllFollowListData data = new FollowProtocolV2().fetchMyFollowList(true);
        if (data == null) {
            return result;
        }
        result.setResultCode(1);
        if (data.status != 1) {
            return result;
        }
        ArrayList<FollowedSingerInfo> singers = toSingers(data.getUserSaveInfos(), true);
        if (singers.size() == storedCount) {
            result.setStatus(0);
        } else {
            result.setStatus(1);
            result.setFollowList(singers);
        }
        return result;
    }

    private static ArrayList<FollowedSingerInfo> toSingers(ArrayList<UserInfo> users, boolean singersOnly) {
        ArrayList<FollowedSingerInfo> singers = new ArrayList<>();
        if (users == null) {
            return singers;
        }
        for (UserInfo user : users) {
            if (singersOnly && user.getSingerid() <= 0) {
                continue;
            }
            FollowedSingerInfo singer = new FollowedSingerInfo();
            singer.setSingerId(user.getSingerid());
            singer.setSingerName(user.getNickname());
            singer.setSingerPic(user.getPic());
            singer.setSingerUserId((int) user.getUserid());
            singers.add(singer);
        }
        return singers;
    }
}
