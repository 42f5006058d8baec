/*
 * Groups LyricLine items under a string key, with selection, expansion, sort order and a type,
 * creating the item list lazily so getItems never returns null.
 */
package com.zaltatro.common.userCenter;

import android.text.TextUtils;

import java.util.ArrayList;

public class LyricGroup {
    private String key;
    private boolean selected;
    private boolean expanded;
    private int sortOrder;
    private int type;
    private ArrayList<LyricLine> items;

    public LyricGroup(String group, int type) {
        this.key = group;
        this.type = type;
    }

    /**
     * False when either key is null or empty, so two groups without keys never match each other.
     */
    public boolean matchesKey(String key) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(this.key)) {
            return key.equals(this.key);
        } else {
            return false;
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean isExpandedStatus) {
        expanded = isExpandedStatus;
    }

    public boolean isTypeOne() {
        return this.type == 1;
    }

    /**
     * True only for a type 1 group with no items; getItems creates the list on first call, so this
     * works before any addItem.
     */
    public boolean isEmptyGroup(){
        return isTypeOne()&&getItems().size()==0;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public ArrayList<LyricLine> getItems() {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        return this.items;
    }

    public void addItem(LyricLine lyricLine) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        this.items.add(lyricLine);
    }

    /**
     * Gives false for a null group rather than throwing.
     */
    public static boolean isOrderOne(LyricGroup lyricGroup) {
        return lyricGroup != null && lyricGroup.getSortOrder() == 1;
    }
}
