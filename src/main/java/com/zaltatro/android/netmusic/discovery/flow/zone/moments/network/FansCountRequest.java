package com.zaltatro.android.netmusic.discovery.flow.zone.moments.network;

import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity.FansCountInfo;
import com.zaltatro.common.userCenter.UserCenterProfile;
import com.zaltatro.common.userCenter.request.UserInfoFetcher;

/**
 * Fetches a user's fans count, blocking, through the user-info request that carries it
 * ({@link UserInfoFetcher}). Returns null when the id is no number.
 */
public class FansCountRequest {

    public FansCountInfo requestByUserId(String userId) {
        long id;
        try {
            id = Long.parseLong(userId);
        } catch (NumberFormatException e) {
            return null;
        }
        UserCenterProfile profile = new UserInfoFetcher().fetchUserInfoById(id, 0, 0);
        FansCountInfo info = new FansCountInfo();
        info.userId = id;
        info.fansCount = profile == null ? 0 : profile.getFanNum();
        return info;
    }
}
