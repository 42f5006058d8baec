package com.zaltatro.android.app.minelist.entity;

/**
 * A playlist row of the "mine" list as PlaylistViewHolder binds it: the list's numbers (its song
 * count, its id and its place in the user's order) and whether the row is shown.
 */
public class PlaylistItem {

    /** The numbers of one playlist. */
    public static class Info {
        private final int count;
        private final int listId;
        private final int orderId;

        public Info(int count, int listId, int orderId) {
            this.count = count;
            this.listId = listId;
            this.orderId = orderId;
        }

        public int getCount() {
            return count;
        }

        public int getListId() {
            return listId;
        }

        public int getOrderId() {
            return orderId;
        }
    }

    public Info info;
    public boolean visible;

    public PlaylistItem(Info info, boolean visible) {
        this.info = info;
        this.visible = visible;
    }
}
