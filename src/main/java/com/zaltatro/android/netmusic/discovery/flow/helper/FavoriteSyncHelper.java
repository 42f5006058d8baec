package com.zaltatro.android.netmusic.discovery.flow.helper;

import android.util.SparseBooleanArray;

import com.zaltatro.android.netmusic.discovery.flow.adapter.DiscoveryFlowAdapter;
import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.android.netmusic.discovery.flow.banner.lifecycle.PageListener;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.AlbumBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;

/**
 * Keeps the feed's albums in step with the user's favourites: when an album is added to or
 * removed from them elsewhere, its state is kept and the feed's list redraws if it shows that album.
 */
public class FavoriteSyncHelper implements AdProcessReleasable {
    private PageListener page;
    private final SparseBooleanArray albumFavs = new SparseBooleanArray();

    public FavoriteSyncHelper(PageListener page) {
        this.page = page;
    }

    public void updateAlbumFav(int albumId, boolean fav) {
        if (albumId <= 0) {
            return;
        }
        albumFavs.put(albumId, fav);
        DiscoveryFlowAdapter adapter = page != null ? page.getFlowAdapter() : null;
        if (adapter == null) {
            return;
        }
        for (BaseFlowBean bean : adapter.getAllFlowBeans()) {
            if (bean instanceof AlbumBean && ((AlbumBean) bean).albumId == albumId) {
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /** Whether the album was last seen added to the favourites (false when not seen). */
    public boolean isAlbumFav(int albumId) {
        return albumFavs.get(albumId);
    }

    @Override
    public void release() {
        page = null;
    }
}
