package com.zaltatro.dto.sing.opus;

import java.util.List;

/** One page of a user's opus list as the karaoke service sends it: the page's opuses and how many the user has in all. */
public class SGetOpusList_V2 {
    private List<ZoneHomeOpusInfo> opusInfo;
    private int count;

    /** Null when the page holds none. */
    public List<ZoneHomeOpusInfo> getOpusInfo() {
        return opusInfo;
    }

    public int getCount() {
        return count;
    }
}
