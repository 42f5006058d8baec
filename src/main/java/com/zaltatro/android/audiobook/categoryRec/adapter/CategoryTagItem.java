/*
 * A single-row item holding BookItemData that turns its data into a NavItem. getItem returns null
 * until data is set, and uses whatever tagId setTagId last stored.
 */
package com.zaltatro.android.audiobook.categoryRec.adapter;

import com.zaltatro.android.audiobook.SingleRowItem;
import com.zaltatro.android.audiobook.categoryRec.adapter.contract.BookItemData;
import com.zaltatro.android.audiobook.mainv2.navigation.ItemProvider;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;

public class CategoryTagItem extends SingleRowItem<BookItemData> implements ItemProvider {

    private String tagId;

    @Override
    public int getViewType() {
        return super.getViewType();
    }

    @Override
    public int getSpanSize() {
        return super.getSpanSize();
    }


    @Override
    public NavItem getItem() {
        // The third argument is categoryId plus one: a categoryId of 2 gives 3.
        return getData() != null ? new NavItem(getData().getItemId(), tagId, getData().getCategoryId() + 1) : null;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }
}
