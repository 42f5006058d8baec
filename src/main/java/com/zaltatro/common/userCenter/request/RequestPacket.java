package com.zaltatro.common.userCenter.request;

import com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity.VisitorsEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity.VisitorsListEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.network.VisitorsApi;
import com.zaltatro.common.userCenter.UserListResult;
import com.zaltatro.common.userCenter.UserStatsEntity;

import java.util.ArrayList;

/** The user centre's list requests. */
public class RequestPacket {

    /**
     * One page (from 1) of the visitors of the user's page, newest first, through the visitors
     * API. Status 1 when the page came back whole; each row holds the visitor's id (start time),
     * name (title), picture (subtitle), gender (score), visit time in ms (end time) and the three
     * VIP marks (like total, fans total, rank count) with the SVIP info. Blocks on the network.
     */
    public static UserListResult getVisitors(int page, long guestId) {
        UserListResult result = new UserListResult();
        VisitorsListEntity entity = VisitorsApi.fetchVisitors(page, guestId);
        if (entity == null || entity.getTotalCount() != 1) {
            return result;
        }
        ArrayList<UserStatsEntity> rows = new ArrayList<>();
        if (entity.getRecentVisitors() != null) {
            for (VisitorsEntity visitor : entity.getRecentVisitors()) {
                UserStatsEntity row = new UserStatsEntity();
                row.setStartTime(visitor.getTimestamp());
                row.setTitle(visitor.getNickname());
                row.setSubtitle(visitor.getAvatarUrl());
                row.setScore(visitor.getAge());
                row.setEndTime(visitor.getLastVisitTime());
                row.setLikeTotal(visitor.getGender());
                row.setFansTotal(visitor.getVisitCount());
                row.setRankCount(visitor.getLevel());
                row.setSvipType(visitor.getSvipType());
                row.setSvipLevel(visitor.getSvipLevel());
                row.setSvipScore(visitor.getSvipScore());
                rows.add(row);
            }
        }
        result.setList(rows);
        result.setHasMore(entity.isHasMore());
        result.setTotal(entity.getErrorCode());
        result.setStatus(1);
        return result;
    }
}
