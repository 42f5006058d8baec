/*
 * Mutable data holder for one group of status entries and its items; every field is public and set
 * by callers, and an item can carry a callback for an action.
 */
package com.zaltatro.android.userCenter.newest.entity;

import java.util.List;

/**
 * 动态分组类
 */
public class StatusGroup {

    public int groupType;
    public String groupName;
    public String groupId;
    public long groupTime;
    public String groupDesc;
    public String groupTag;
    public String groupIcon;
    public String groupUrl;
    public String groupExtra;
    public String groupOwner;
    public List<StatusGroupItem> groupItems;
    /**
     * Groups start collapsed.
     */
    public boolean expanded = false;

    public static class StatusGroupItem {
        public int itemType;
        public int itemOrder;
        public String itemLabel;
        /**
         * Items start visible and unselected.
         */
        public boolean visible = true;
        public boolean selected;

        public ActionCallback callback;

        public void setCallback(ActionCallback callback) {
            this.callback = callback;
        }

        /**
         * A single hook with no arguments; the item only stores it, so whoever holds the item
         * decides when onAction runs.
         */
        public interface ActionCallback {
            void onAction();
        }
    }

}
