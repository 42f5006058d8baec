package com.zaltatro.android.netmusic.discovery;

import com.zaltatro.common.apm.data.record.ApmRecord;

import java.util.ArrayList;
import java.util.List;

/** The playlists related to a playlist (shown under its songs), with the tags they share. */
public class DiscoverySpecialData {

    public List<SpecialItem> items = new ArrayList<>();
    public List<SpecialTag> tags = new ArrayList<>();
    /** The server's status: 1 when the answer holds the playlists. */
    public int status;
    /** The load's record for the page-speed report; the page sets its outcome. */
    public ApmRecord statusReporter = new ApmRecord();

    public boolean isEmpty() {
        return (items == null || items.isEmpty()) && (tags == null || tags.isEmpty());
    }

    /** A related playlist: the same fields as a category's playlist. */
    public static class SpecialItem extends CategorySpecialResult.SpecialItem {
    }

    /** A tag that opens the playlists carrying it. */
    public static class SpecialTag {
        public int id;
        public String name;

        public SpecialTag(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
