/*
 * Mutable holder for one page of a paged status listing: counts, paging cursor and more-flag,
 * title and update time, plus lists of flow beans, user details and status entities.
 */
package com.zaltatro.android.userCenter.newest.entity;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;

import java.util.ArrayList;
import java.util.List;

public class StatusPage {

    public int totalCount;

    public int pageSize;

    public int pageIndex;

    public String nextCursor;

    public int hasMore;

    public int flags;

    public String pageTitle;

    public long updateTime;

    public List<BaseFlowBean> flowBeans;

    public ArrayList<UserInfoDetail> groups;

    public ArrayList<UCenterStatusEntity> statuses;
    public String message;

}
