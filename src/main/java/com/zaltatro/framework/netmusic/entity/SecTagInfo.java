package com.zaltatro.framework.netmusic.entity;

import java.util.ArrayList;

/** The tags that narrow a song search (shown above the results), and the one picked. */
public class SecTagInfo {
    private ArrayList<SecTagItem> tags = new ArrayList<>();
    private String selectedTag;

    public ArrayList<SecTagItem> getTags() {
        return tags;
    }

    public void setTags(ArrayList<SecTagItem> tags) {
        this.tags = tags != null ? tags : new ArrayList<SecTagItem>();
    }

    /** Whether the reply brought tags to narrow the search by. */
    public boolean isEnabled() {
        return !tags.isEmpty();
    }

    /** The tag that the results are narrowed to; empty for all of them. */
    public String getSelectedTag() {
        return selectedTag;
    }

    public void setSelectedTag(String selectedTag) {
        this.selectedTag = selectedTag;
    }

    public static class SecTagItem {
        private String name;

        public SecTagItem(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
