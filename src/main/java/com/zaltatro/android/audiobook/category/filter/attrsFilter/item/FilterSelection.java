package com.zaltatro.android.audiobook.category.filter.attrsFilter.item;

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


}
