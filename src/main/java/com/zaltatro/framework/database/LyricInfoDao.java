package com.zaltatro.framework.database;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltatro.framework.lyric.info.LyricInfo;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What is known about the lyric kept for a song's hash beside its lines: the makers that the
 * lyric file names in its "[by:...]" tags (as editors).
 */
public class LyricInfoDao {

    private static final String MAKER_TAG = "[by:";

    /** The lyric's info for the hash, or null when no lyric is kept for it. */
    public static LyricInfo queryByHash(String hash) {
        com.zaltatro.framework.lyric.entity.LyricInfo lyric = LyricDao.queryByHash(hash);
        if (lyric == null) {
            return null;
        }
        LyricInfo info = new LyricInfo();
        info.setHash(hash);
        List<LyricAuthorBean> authors = new ArrayList<LyricAuthorBean>();
        Gson gson = new Gson();
        if (lyric.getLines() != null) {
            for (String line : lyric.getLines()) {
                String trimmed = line == null ? "" : line.trim();
                if (!trimmed.startsWith(MAKER_TAG) || !trimmed.endsWith("]")) {
                    continue;
                }
                String name = trimmed.substring(MAKER_TAG.length(), trimmed.length() - 1).trim();
                if (name.length() == 0) {
                    continue;
                }
                JsonObject author = new JsonObject();
                author.addProperty("nickname", name);
                author.addProperty("authorType", 0);
                authors.add(gson.fromJson(author, LyricAuthorBean.class));
            }
        }
        info.setAuthors(authors);
        return info;
    }
}
