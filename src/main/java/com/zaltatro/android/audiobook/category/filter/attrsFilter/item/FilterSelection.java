package com.zaltatro.android.audiobook.category.filter.attrsFilter.item;

import android.util.SparseArray;

import com.zaltatro.android.audiobook.category.filter.attrsFilter.ItemInfo;

/**
 * 筛选条件选中状态
 */
public class FilterSelection {

    /**
     * 是否可以点击
     */
    public boolean enabled = false;
    /**
     * 是否被选中
     */
    public boolean checked = false;
    /**
     * 当前选中项下标
     */
    public int index = 0;


    /**
     * Default state: not clickable, not checked, index 0.
     */
    public FilterSelection() {
    }

    /**
     * Leaves checked false; use setChecked, which returns this for chaining.
     */
    public FilterSelection(boolean enabled, int index) {
        this.enabled = enabled;
        this.index = index;
    }



    public FilterSelection setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    /** The chosen option of each filter row (sort, tag, status, pay), by row; a second put replaces the first. */
    private final SparseArray<FilterOption> items = new SparseArray<>();

    public FilterOption getItem(int row) {
        return items.get(row);
    }

    public void putItem(int row, FilterOption option) {
        items.put(row, option);
    }

    public static int getIdOrZero(FilterOption option) {
        return ItemInfo.getIdOrZero(option);
    }


}
