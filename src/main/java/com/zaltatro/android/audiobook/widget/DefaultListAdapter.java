/*
 * An album item with no data of its own that starts expanded.
 */
package com.zaltatro.android.audiobook.widget;

import com.zaltatro.android.audiobook.AbstractAlbumItem;

public class DefaultListAdapter extends AbstractAlbumItem {

    public DefaultListAdapter() {
        setExpanded(true);
    }
}
