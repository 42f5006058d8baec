package com.zaltatro.common.module.ringtone;

import com.zaltatro.common.module.ringtone.model.VideoShow;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the ringtone videos a list showed to the ringtone module's video detail screen, which
 * pages on from them: the list page sets them before it opens the screen, the screen takes them.
 */
public final class RingtoneListHolder {
    private static List<VideoShow> list = new ArrayList<>();

    private RingtoneListHolder() {
    }

    /** A copy of the videos is kept, so later changes to the page's list don't show through. */
    public static synchronized void setList(List<VideoShow> videos) {
        list = videos == null ? new ArrayList<VideoShow>() : new ArrayList<VideoShow>(videos);
    }

    public static synchronized List<VideoShow> getList() {
        return new ArrayList<VideoShow>(list);
    }
}
