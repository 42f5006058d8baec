package com.zaltatro.framework.lyric.info;

import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What is kept about the lyric of a song (by its hash) beside its lines: the lyric's type (1: the
 * lyric of a karaoke song, whose authors hold its copyright) and the users who made it.
 */
public class LyricInfo {
    private String hash;
    private int type;
    private List<LyricAuthorBean> authors = new ArrayList<LyricAuthorBean>();

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<LyricAuthorBean> getAuthors() {
        return authors;
    }

    public void setAuthors(List<LyricAuthorBean> authors) {
        this.authors = authors;
    }

    /** The authors' names joined by ";"; empty without authors. */
    public String getAuthorNames() {
        StringBuilder names = new StringBuilder();
        if (authors != null) {
            for (LyricAuthorBean author : authors) {
                if (author == null || author.getNickname() == null || author.getNickname().length() == 0) {
                    continue;
                }
                if (names.length() > 0) {
                    names.append(';');
                }
                names.append(author.getNickname());
            }
        }
        return names.toString();
    }
}
