/*
 * Holds the parameters of one follow-list request: user, page, request type and flags.
 * getRequestGroup sorts the TYPE_ constants into group 1, group 2 or none. The constants are
 * public static ints that can be reassigned.
 */
package com.zaltatro.common.fxdialog.model;

public class FollowRequestParams {
    /**
     * 普通tab请求
     */
    public static int TYPE_DEFAULT = 0;

    public static int TYPE_GROUP_ONE = 1;

    public static int TYPE_GROUP_TWO_C = 2;

    public static int TYPE_GROUP_TWO_D = 3;

    public static int TYPE_GROUP_TWO_E = 4;

    public static int TYPE_GROUP_ONE_F = 5;

    public static int TYPE_SPECIAL = 6;

    public static int TYPE_GROUP_ONE_H = 7;

    public static int TYPE_GROUP_TWO_N = 8;

    public static int TYPE_GROUP_ONE_P = 9;

    /**
     * 请求类型
     */
    public int requestType = TYPE_DEFAULT;
    /**
     * 用户id
     */
    public long userId;

    /**
     * 当前页码
     */
    public int page = 1;
    /**
     * 是否重新刷新歌曲名
     */
    public boolean isRefreshSongName = true;

    public boolean isAssociatedNav = false;

    public boolean isFirstLoad = false;

    public FollowRequestParams(long userId, int requestType) {
        this.userId = userId;
        this.requestType = requestType;
    }

    /**
     * Pages start at 1, the default value of page.
     */
    public boolean isFirstPage() {
        return this.page == 1;
    }

    public boolean isSpecialType() {
        return this.requestType == TYPE_SPECIAL;
    }

    /**
     * 当前要请求的是第几组
     */
    public int getRequestGroup() {
        // Types 1, 5, 6, 7 and 9 belong to group 1.
        if (requestType == TYPE_GROUP_ONE
                || requestType == TYPE_SPECIAL
                || requestType == TYPE_GROUP_ONE_H
                || requestType == TYPE_GROUP_ONE_F
                || requestType == TYPE_GROUP_ONE_P
        ) {
            return 1;
        } else if (requestType ==TYPE_GROUP_TWO_D
                || requestType ==TYPE_GROUP_TWO_E
                || requestType ==TYPE_GROUP_TWO_C
                || requestType ==TYPE_GROUP_TWO_N
        ) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override public String toString() {
        return "FollowRequestParams{" +
                "mRequestType=" + requestType +
                ", mUserId=" + userId +
                ", mPage=" + page +
                ", isRefreshSongName=" + isRefreshSongName +
                ", isAssociatedNav=" + isAssociatedNav +
                '}';
    }
}
