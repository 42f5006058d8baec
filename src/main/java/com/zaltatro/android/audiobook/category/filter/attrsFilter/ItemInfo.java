package com.zaltatro.android.audiobook.category.filter.attrsFilter;

import android.util.SparseArray;

import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterOption;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterSelection;

/**
 * The filter state of a category page: its tag, and at most one chosen option per sortOrder.
 * Putting a second option into a slot replaces the first. It is handed on as the FilterSelection
 * that the filter requests read.
 */
public class ItemInfo extends FilterSelection {
    private SparseArray<FilterOption> itemsByKey = new SparseArray<>();

    public int tagId;

    public FilterOption getItem(int sortOrder) {
        return itemsByKey.get(sortOrder);
    }

    public void putItem(int sortOrder, FilterOption data) {
        itemsByKey.put(sortOrder, data);
    }

    public static boolean isChecked(FilterOption itemData) {
        if (itemData == null) {
            return false;
        }
        return itemData.isSelected();
    }

    /**
     * A null option yields -1 here and 0 in getIdOrZero. Pick whichever value callers treat as
     * "none".
     */
    public static int getIdOrNegative(FilterOption info) {
        return info != null ? info.getTagId() : -1;
    }

    public static int getIdOrZero(FilterOption info) {
        return info != null ? info.getTagId() : 0;
    }

}
