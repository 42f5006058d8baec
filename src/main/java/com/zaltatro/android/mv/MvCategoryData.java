package com.zaltatro.android.mv;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The video and playlist categories the server lists: groups (MvCategory) of tags. status is 1
 * for a good answer.
 */
public class MvCategoryData {
    public int status;
    public List<MvCategory> categories = new ArrayList<>();
    /** The tags recommended to the user, where the answer brings them. */
    public List<CategoryTag> tagList;

    /** One tag: its id and name (tagId and tagName where the answer names them so). */
    public static class CategoryTag {
        public int id;
        public String name;
        public int tagId;
        public String tagName;
        /** How many tags the tag's group holds, and the tag's place in it. */
        public int count;
        public int index;

        public int getId() {
            return id != 0 ? id : tagId;
        }

        public String getName() {
            return !TextUtils.isEmpty(name) ? name : tagName;
        }

        /** Tags are the same tag when their id and name match. */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CategoryTag)) {
                return false;
            }
            CategoryTag other = (CategoryTag) o;
            return getId() == other.getId() && TextUtils.equals(getName(), other.getName());
        }

        @Override
        public int hashCode() {
            String n = getName();
            return 31 * getId() + (n == null ? 0 : n.hashCode());
        }
    }

    /** A group of tags with its own id and name. */
    public static class MvCategory {
        public int id;
        public String name;
        public List<CategoryGroupItem> items;

        /** A tag within a group. */
        public static class CategoryGroupItem extends CategoryTag {
            /** The name of the group that holds the tag; may be null. */
            public String group;

            public CategoryGroupItem(String name, String group) {
                this.name = name;
                this.tagName = name;
                this.group = group;
            }

            /** The tag as a cell of its group's grid: count tags in the group, this one at index. */
            public CategoryTag toTag(int count, int index) {
                this.count = count;
                this.index = index;
                return this;
            }
        }
    }
}
