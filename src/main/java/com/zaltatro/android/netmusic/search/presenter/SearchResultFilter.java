/*
 * Builds a new SearchPresenterState from an existing one: the song list is copied and cut down to
 * matching songs, and the concert and banner data are carried over only for type 1.
 */
package com.zaltatro.android.netmusic.search.presenter;

import com.zaltatro.framework.netmusic.entity.PlayStat;
import com.zaltatro.framework.netmusic.entity.SongInfo3;

import java.util.ArrayList;

public class SearchResultFilter {
    /**
     * 按 type 过滤：只保留标记包含 type 或已付费的歌曲；type 为 1 时同时保留其余信息
     *
     * @param rawState raw
     * @param type     过滤类型
     * @return searchPresenterState
     */
    public static SearchPresenterState filter(SearchPresenterState rawState, int type) {
        SearchPresenterState result = new SearchPresenterState();
        // If the song list or its events are null, the result has no song list at all rather than
        // an empty one.
        if (rawState.getSongList() != null && rawState.getSongList().getEvents() != null) {
            // copyOf carries over the rest of the PlayStat; its events are then replaced by a new
            // list, so this method does not modify the raw events list.
            PlayStat songList = PlayStat.copyOf(rawState.getSongList());
            ArrayList<SongInfo3> rawSongs = rawState.getSongList().getEvents();
            ArrayList<SongInfo3> songList2 = new ArrayList<>();
            for (SongInfo3 songInfo3 : rawSongs) {
                // 对于付费歌曲不做处理
                if (songInfo3.getFlags().contains(type) || songInfo3.isPaid()) {
                    songList2.add(songInfo3);
                }
            }
            songList.setEvents(songList2);
            result.setSongList(songList);
        }
        // For any other type, both values stay null in the result; the loaded flag is never copied
        // and stays false.
        if(type == 1){
            result.setCountersignInfo(rawState.getCountersignInfo());
            result.setConcertInfo(rawState.getConcertInfo());
        }
        return result;
    }
}
