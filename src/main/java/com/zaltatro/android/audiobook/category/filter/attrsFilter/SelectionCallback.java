/*
 * Given to each FilterListView: reports a chosen option, tells whether an option already fills its
 * slot, and whether filtering is enabled.
 */
package com.zaltatro.android.audiobook.category.filter.attrsFilter;

import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterOption;

public interface SelectionCallback {

    void onItemSelected(FilterOption item);

    boolean isCurrentSelection(FilterOption oldItem);

    boolean isFilterEnabled();

}
