/*
 * A single-row item holding BookItemDisplay data with view type 5, which CategoryRecAdapter maps
 * to BookActionHolder.
 */
package com.zaltatro.android.audiobook.categoryRec.adapter;

import com.zaltatro.android.audiobook.SingleRowItem;
import com.zaltatro.android.audiobook.categoryRec.adapter.contract.BookItemDisplay;

public class BookActionItem extends SingleRowItem<BookItemDisplay> {

    public BookActionItem() {
        setSingleRow(true);
    }

    @Override
    public int getViewType() {
        return 5;
    }

}
