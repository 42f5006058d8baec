package com.zaltatro.android.netmusic.search.adapter;

import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

/**
 * The album rows of the mixed search list: the rows of SingerAlbumAdapter, bound by position.
 */
public class AlbumAdapter extends SingerAlbumAdapter {
    private boolean fromAll;

    public AlbumAdapter(DelegateFragment fragment) {
        super(fragment, null);
    }

    /** Whether the rows stand in the list of all kinds of results. */
    public void setFromAll(boolean fromAll) {
        this.fromAll = fromAll;
    }

    public View bindView(int position, View convertView, SingerAlbum album) {
        return bindView(position, convertView, (android.view.ViewGroup) null);
    }
}
