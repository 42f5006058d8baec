/*
 * Adapts a VIP album and the VIP album list into an album item. Its navigation item carries the
 * album id, the category name and the album's 1-based rank, and a showRank flag lets the row hide
 * that rank.
 */
package com.zaltatro.android.audiobook.widget;

import com.zaltatro.android.audiobook.AbstractAlbumItem;
import com.zaltatro.android.audiobook.entity.AlbumsVipBean;
import com.zaltatro.android.audiobook.mainv2.navigation.ItemProvider;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

public class AlbumsVipListAdapter extends AbstractAlbumItem<AlbumsVipBean> implements ItemProvider {

    public AlbumsVipListAdapter(AlbumsVipBean value, List<AlbumsVipBean> albums) {
        setValue(value);
        setVipAlbums(albums);
    }

    @Override
    public NavItem getItem() {
        return new NavItem(getValue().getAlbum_id(), getCategoryName2(), getRank());
    }

    /**
     * Rank is the list position plus one. An album missing from a non-empty list gives 0, and a
     * null or empty list gives 1.
     */
    public int getRank() {
        if (CollectionUtils.isNotEmpty(vipAlbums)) {
            return vipAlbums.indexOf(getValue()) + 1;
        }
        return 1;
    }

    /** Whether the row shows its rank; the builder turns it off for the one section style that has none. */
    private boolean showRank;

    public boolean isShowRank() {
        return showRank;
    }

    public void setShowRank(boolean showRank) {
        this.showRank = showRank;
    }

    /**
     * Returns an empty string rather than null when no album is held.
     */
    public String getCategoryName2() {
        if (getValue() != null) {
            return getValue().getCategoryName();
        }
        return "";
    }

}
