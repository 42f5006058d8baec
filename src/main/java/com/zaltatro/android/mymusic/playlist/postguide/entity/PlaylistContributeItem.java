/*
 * Guide section typed TYPE_POST_GUIDE carrying contribution articles; the parser adds it only when
 * at least one article parses.
 */
package com.zaltatro.android.mymusic.playlist.postguide.entity;

import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.ContributeArticle;

import java.util.List;

/**
 * 投稿最强攻略模块
 */

public class PlaylistContributeItem extends PostGuideItem {

    @Override
    public String getType() {
        return "TYPE_POST_GUIDE";
    }

    public List<ContributeArticle> articles;
}
