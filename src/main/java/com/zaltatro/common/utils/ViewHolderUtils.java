package com.zaltatro.common.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a child view of a list item once and keeps it in the item's tag, so that rebinding a
 * recycled item doesn't search the tree again.
 */
public final class ViewHolderUtils {

    private ViewHolderUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View itemView, int id) {
        if (itemView == null) {
            return null;
        }
        SparseArray<View> holder;
        if (itemView.getTag() instanceof SparseArray) {
            holder = (SparseArray<View>) itemView.getTag();
        } else {
            holder = new SparseArray<>();
            if (itemView.getTag() == null) {
                itemView.setTag(holder);
            }
        }
        View child = holder.get(id);
        if (child == null) {
            child = itemView.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }

    public static <T extends View> T get(View itemView, int id) { return findView(itemView, id); }
    public static <T extends View> T find(View itemView, int id) { return findView(itemView, id); }
    public static <T extends View> T getView(View itemView, int id) { return findView(itemView, id); }
    public static <T extends View> T a(View itemView, int id) { return findView(itemView, id); }
}
