/*
 * Callbacks fired when the filter panel opens or closes and when an option is chosen.
 */
package com.zaltatro.android.audiobook.category.filter.attrsFilter;

import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterOption;

public interface FilterChangeListener {

    void onPanelStateChanged(boolean visible);

    void onItemChanged(FilterOption item);

}
