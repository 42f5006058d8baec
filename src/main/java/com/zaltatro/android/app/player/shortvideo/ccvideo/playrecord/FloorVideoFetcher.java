/*
 * Contract for writing floor videos into segment videos from a cache that fetches more pages when
 * short, returning the ids placed; reset drops the cache and restarts paging.
 */
package com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord;

import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.entity.AdRequest;

import java.util.HashSet;
import java.util.List;

public interface FloorVideoFetcher {

    /**
     * 筛选出来需要插入楼层的视频，缓存不足时请求更多的楼层视频
     *
     * @param adRequest      基础请求
     * @param needFloorVideo 待插入楼层视频的列表
     * @param shownVideoIds  已经播放过的视频
     * @return 当前插入了楼层的视频
     */
    HashSet<String> filterFloorVideos(
            AdRequest adRequest,
            List<SvCCSegmentVideoInfo> needFloorVideo,
            HashSet<String> shownVideoIds
    );

    /**
     * 重置楼层视频缓存和分页状态
     */
    void reset();
}
