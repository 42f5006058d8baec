/*
 * Contract for a paged category list: trigger a reload, then read the current page index, whether
 * more pages remain, and the category data.
 */
package com.zaltatro.android.app.fanxing.category.classify;

import com.zaltatro.fanxing.category.entity.LoadCategoryBO;

interface CategoryListSource {

    /**
     * 准备加载分类数据
     */
    void refresh();

    /**
     * 数据列表的当前页码
     */
    int getPageIndex();

    /**
     * 列表是否有更多
     */
    boolean hasMore();

    /**
     * 当前分类的信息
     */
    LoadCategoryBO getCategoryData();

}
