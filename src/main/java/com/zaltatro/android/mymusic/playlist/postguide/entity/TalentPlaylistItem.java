/*
 * Guide section typed TYPE_TALENT_PLAYLIST with talent profiles and a fixed prompt message; it
 * needs at least five raw entries in the reply.
 */
package com.zaltatro.android.mymusic.playlist.postguide.entity;

import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.TalentInfo;

import java.util.List;

/**
 * 跟达人学做歌单模块
 */

public class TalentPlaylistItem extends PostGuideItem {

    @Override
    public String getType() {
        return "TYPE_TALENT_PLAYLIST";
    }

    public List<TalentInfo> talents;
    public String message;
}
