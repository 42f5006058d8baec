/*
 * Holds a list of filter items plus a flag saying whether more items follow. Each item is a type
 * with a count and an optional RecommendFriendInfo.
 */
package com.zaltatro.common.msgcenter.entity;

import java.util.ArrayList;

public class MsgFilterConfig {
    /**
     * Null until setItems is called. The getter hands back this same list, not a copy.
     */
    private ArrayList<MsgFilterItem> items;
    /**
     * Defaults to false, so a config that never had it set reads as having no more items.
     */
    private boolean hasMore = false;

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public ArrayList<MsgFilterItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<MsgFilterItem> items) {
        this.items = items;
    }

    public static class MsgFilterItem {
        private int type;
        private int count;
        private RecommendFriendInfo next;

        public MsgFilterItem() {
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public RecommendFriendInfo getNext() {
            return next;
        }

        public void setNext(RecommendFriendInfo next) {
            this.next = next;
        }
    }
}
