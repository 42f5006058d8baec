/*
 * Contracts for the category page: a view that shows the category list or one category's detail,
 * and a tag-filter callback that selects, toggles, clears and confirms tags with a
 * FilterSelection.
 */
package com.zaltatro.android.audiobook.contract;

import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterSelection;
import com.zaltatro.android.audiobook.entity.AudiobookCategoryModel;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;

public class CategoryContract {

    public interface BaseView {
        void showLoading();
    }

    /**
     * Combines four contracts; showLoading comes from both BaseView and LifecycleView, and a
     * single implementation covers both.
     */
    public interface CategoryView extends BaseView, ViewContract.RetryView, ViewContract.StatusView, ViewContract.TipsView {
        void showCategories(AudiobookCategoryModel audiobookCategoryModel);

        void showCategoryDetail(AudiobookCategoryModel audiobookCategoryModel);
    }

    public interface TagFilterCallback {
        void clearSelection();

        boolean hasSelection();

        void onConfirm();

        void onTagSelected(ProgramPartitionsContentBean.ProgramTagsBean programTagsBean, FilterSelection filterSelection);

        void onTagToggled(ProgramPartitionsContentBean.ProgramTagsBean programTagsBean, FilterSelection filterSelection, boolean z);
    }
}
