/*
 * Binds a public list of ScenePlaylist items to ScenePlaylistHolder rows and gives each holder the
 * hosting fragment and the theme model. Callers fill playlists directly, and getCount follows its
 * size.
 */
package com.zaltatro.android.app.tabting.adapter2;

import android.view.ViewGroup;

import com.zaltatro.android.app.tabting.feed.model.ThemePlaylistModel;
import com.zaltatro.android.app.tabting.holder.ScenePlaylistHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ScenePlaylistAdapter extends KGRecyclerView.Adapter {

    public List<ScenePlaylist> playlists = new ArrayList<>();
    private ThemePlaylistModel model;
    DelegateFragment fragment;

    public ScenePlaylistAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The model is handed over when the holder is created, so holders made before setModel keep
     * the earlier value, which is null at first.
     */
    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int i) {
        return new ScenePlaylistHolder(fragment, fragment.getLayoutInflater().inflate(R.layout.bmk,
                viewGroup, false), model);
    }

    /**
     * Positions past the end of the list are refreshed with a null playlist.
     */
    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder viewHolder, int i) {
        viewHolder.refresh(i < playlists.size() ? playlists.get(i) : null, i);
    }

    @Override
    public int getCount() {
        return playlists.size();
    }

    public void setModel(ThemePlaylistModel model) {
        this.model = model;
    }

    /**
     * Returns null for any index at or past the end of the list.
     */
    public ScenePlaylist getPlaylist(int index) {
        if (playlists == null || index >= playlists.size()) return null;
        return playlists.get(index);
    }
}
