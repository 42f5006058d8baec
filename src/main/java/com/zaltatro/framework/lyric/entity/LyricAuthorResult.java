package com.zaltatro.framework.lyric.entity;

import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;

import java.util.ArrayList;

/** The authors of the lyric kept for a song, with that lyric's id. */
public class LyricAuthorResult {
    private final long lyricId;
    private final ArrayList<LyricAuthorBean> authorList;

    public LyricAuthorResult(long lyricId, ArrayList<LyricAuthorBean> authorList) {
        this.lyricId = lyricId;
        this.authorList = authorList == null ? new ArrayList<LyricAuthorBean>() : authorList;
    }

    public long getLyricId() {
        return lyricId;
    }

    public ArrayList<LyricAuthorBean> getAuthorList() {
        return authorList;
    }
}
