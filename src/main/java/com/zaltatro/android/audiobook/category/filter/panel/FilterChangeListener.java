package com.zaltatro.android.audiobook.category.filter.panel;

/**
 * 筛选变更回调
 */
public interface FilterChangeListener {
    /**
     * 筛选条件变化
     *
     * @param selectedItem 选中的项
     */
    void onFilterChanged(FilterItem selectedItem, int itemCount);
}
