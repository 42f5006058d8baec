/*
 * Adapts a recommended album and its category list into an album item. It also supplies a
 * navigation item for statistics, made from the album id, the category name and the album's
 * 1-based rank in the list.
 */
package com.zaltatro.android.audiobook.widget;

import com.zaltatro.android.audiobook.AbstractAlbumItem;
import com.zaltatro.android.audiobook.entity.AudioFreeClassifyRecEntity;
import com.zaltatro.android.audiobook.mainv2.navigation.ItemProvider;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

public class AlbumsRecListAdapter extends
        AbstractAlbumItem<AudioFreeClassifyRecEntity.DataBean.AlbumsBean> implements ItemProvider {

    public AlbumsRecListAdapter(AudioFreeClassifyRecEntity.DataBean.AlbumsBean value,
                                List<AudioFreeClassifyRecEntity.DataBean.AlbumsBean> albums) {
        setValue(value);
        setAlbums(albums);
    }

    @Override
    public NavItem getItem() {
        return new NavItem(getValue().getAlbum_id(), getCategoryName(), getRank());
    }

    /**
     * Rank is the list position plus one, so the third album gives 3. An album missing from a
     * non-empty list gives 0, and a null or empty list gives 1.
     */
    public int getRank() {
        if (CollectionUtils.isNotEmpty(albums)) {
            return albums.indexOf(getValue()) + 1;
        }
        return 1;
    }

    public String getCategoryName() {
        if (getValue() != null) {
            return getValue().getCategary_name();
        }
        return "";
    }

}
