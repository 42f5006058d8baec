package com.zaltatro.android.netmusic.search.protocol;

import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.app.player.entity.PlaySource;
import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;
import com.zaltatro.android.app.player.toppop.TopPopQueryHelper;

/**
 * The live entry of a song search: the live room that sings what the user searched for, asked of
 * the live-room query (TopPopQueryHelper) with the keyword as the song's name. The call blocks, so
 * the search page runs it on its work thread.
 */
public class SearchSongResult {

    /** The live room for the keyword, asked from the given page; an entry without a room when none sings it. */
    public SearchSongItem2 getLiveEntry(String keyword, PlaySource source) {
        FanxingQueryEntity query = new FanxingQueryEntity();
        query.songName = keyword;
        query.entry = source == null ? null : source.getEntry();
        FanxingQueryV3Result result = TopPopQueryHelper.getInstance().queryPopDialog(query);
        SearchSongItem2 item = new SearchSongItem2();
        item.searchKeyword = keyword;
        item.querySuccess = result != null && result.isQuerySuc();
        FanxingValidResult live = result == null ? null : result.getValidOneResult();
        if (live != null) {
            item.tag = result.getRequestId();
            item.roomId = live.roomId;
            item.userId = live.userId;
            item.liveMode = live.liveMode;
            item.sourceType = live.sourceType;
            item.songId = String.valueOf(live.songId);
            item.songName = live.songName;
            item.singerName = live.nickName;
            item.imageUrl = live.imageUrl;
            item.coverUrl = live.coverUrl;
            item.remark = live.remark;
            item.playbackName = live.playbackTag;
            item.enterExtra = live.extraInfo;
        }
        return item;
    }

    /** One live room found for a search: where to enter it, and what its reports name. */
    public static class SearchSongItem2 {
        public String roomId;
        public long userId;
        /** 1: a room broadcast from a computer; else from a phone. */
        public int liveMode;
        public int sourceType;
        public long playbackId;
        public String playbackName;
        public int playbackRoomType;
        /** The keyword the room was asked for. */
        public String searchKeyword;
        public String songId;
        public String songName;
        public String imageUrl;
        public String coverUrl;
        public String remark;
        private String singerName;
        private String tag;
        private String requestId;
        private String pageKey;
        private boolean querySuccess;
        private String enterExtra;

        /** The query's id, which the exposure reports name. */
        public String getTag() {
            return tag;
        }

        /** The star who sings in the room. */
        public String getSingerName() {
            return singerName;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }

        public void setPageKey(String pageKey) {
            this.pageKey = pageKey;
        }

        public String getPageKey() {
            return pageKey;
        }

        /** Whether the query for the room was answered (the request report's success mark). */
        public boolean getReportTag() {
            return querySuccess;
        }

        /** What the room's entry hands on to the live room. */
        public String getEnterExtra() {
            return enterExtra;
        }
    }
}
