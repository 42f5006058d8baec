package com.zaltatro.android.musiccircle.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of the music circle's feed. A tab is the title that the tab bar shows, so it is a
 * CharSequence, and it carries the count that the bar shows beside it.
 */
public class MZTabEntity {

    private final List<Tab> tabs = new ArrayList<>();

    public List<Tab> getTabs() {
        return tabs;
    }

    /** The feed's tabs when the server names none: one untitled tab. */
    public static MZTabEntity createDefault() {
        MZTabEntity entity = new MZTabEntity();
        entity.tabs.add(createTab("", null, null));
        return entity;
    }

    public static Tab createTab(String title, String id, Integer count) {
        return new Tab(title, id, count == null ? 0 : count);
    }

    public static class Tab implements CharSequence {
        private final String title;
        private final String id;
        private final int count;

        public Tab(String title, String id, int count) {
            this.title = title == null ? "" : title;
            this.id = id;
            this.count = count;
        }

        public String getId() {
            return id;
        }

        public int getCount() {
            return count;
        }

        @Override
        public int length() {
            return title.length();
        }

        @Override
        public char charAt(int index) {
            return title.charAt(index);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return title.subSequence(start, end);
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
