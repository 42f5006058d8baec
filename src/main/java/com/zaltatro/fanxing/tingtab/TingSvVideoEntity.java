package com.zaltatro.fanxing.tingtab;

import android.text.TextUtils;

import com.zaltatro.fanxing.entity.OpusInfo;

import java.util.List;

/**
 * One cell of the listen tab's short-video list, parsed from the recommend list's JSON: a video,
 * or an operate cell (action_type above 0) that opens a themed list and shows title1, title2,
 * cover_text and the first index video's gif. Two cells are equal when they carry the same id,
 * which the list uses to drop repeats.
 */
public class TingSvVideoEntity extends OpusInfo {

    /** 0 for a video; 1 and 2 followed lists, 3 same city, 4 other operate cells. */
    public int action_type;
    public String title1;
    public String title2;
    public String cover_text;
    public int index;
    public List<TingSvVideoIndex> videos;
    public String videoFrom;
    public String recommendId;

    public boolean isOperateType() {
        return action_type > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TingSvVideoEntity)) {
            return false;
        }
        TingSvVideoEntity other = (TingSvVideoEntity) o;
        return action_type == other.action_type && TextUtils.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return 31 * action_type + (id == null ? 0 : id.hashCode());
    }

    /** A video that an operate cell previews: its animated cover. */
    public static class TingSvVideoIndex {
        public String gif;
    }
}
