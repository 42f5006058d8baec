/*
 * Two delegates: one adds a category id to the category view, the other adds nothing to
 * TagFilterCallback.
 */
package com.zaltatro.android.audiobook.contract;

public class TagFilterContracts {

    public interface CategoryDelegate extends CategoryContract.CategoryView {
        int getCategoryId();
    }

    public interface TagFilterDelegate extends CategoryContract.TagFilterCallback {
    }
}
