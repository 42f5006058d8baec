package com.zaltatro.fanxing.ums.tag;

import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;

import java.util.List;
import java.util.Map;

/**
 * Adds a live-room card's labels to the parameters of its exposure and click events: the ids and
 * names of its music tags, comma separated, and the card's label text.
 */
public class MusicTagReportHelper {

    public static void appendTagParams(Map<String, String> params, List<FAMusicTagEntity> tags,
            String tagName) {
        if (params == null) {
            return;
        }
        if (tags != null && !tags.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            StringBuilder names = new StringBuilder();
            for (FAMusicTagEntity tag : tags) {
                if (tag == null) {
                    continue;
                }
                if (ids.length() > 0) {
                    ids.append(',');
                    names.append(',');
                }
                ids.append(tag.tagId);
                names.append(tag.tagName == null ? "" : tag.tagName);
            }
            params.put("tag_id", ids.toString());
            params.put("tag", names.toString());
        }
        if (!TextUtils.isEmpty(tagName)) {
            params.put("tag_name", tagName);
        }
    }
}
