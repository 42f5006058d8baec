/*
 * Wraps a NewSongAdapter that holds the songs and the layout inflater, and exposes them through a
 * KGRecyclerView. setPresenter must be called before anything else, because holder creation, the
 * count, data changes and statistics all go through it. Rows are NewSongAdapter.SongViewHolder
 * instances bound with the song at their position and then re-skinned.
 */
package com.zaltatro.android.app.tabting.adapter2;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.tabting.recommend.adapter.NewSongAdapter;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;

public class RecommendSongAdapter extends KGRecyclerView.Adapter {
    private DelegateFragment fragment;
    /**
     * Holds all the song data; this adapter keeps no list of its own.
     */
    private NewSongAdapter recommendPresenter;

    public void setPresenter(NewSongAdapter presenter) {
        recommendPresenter = presenter;
    }

    public RecommendSongAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int position) {
        // Inflated without being attached to a parent; the parent is passed to the holder instead.
        View tmpView = recommendPresenter.getLayoutInflater()
                .inflate(recommendPresenter.getItemLayoutId(), null, false);
        KGRecyclerView.ViewHolder holder = new NewSongAdapter.SongViewHolder(tmpView, parent, recommendPresenter);
        return holder;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are skipped, so they are not bound.
        if (holder == null || !(holder instanceof NewSongAdapter.SongViewHolder))
            return;
        NewSongAdapter.SongViewHolder vHolder = (NewSongAdapter.SongViewHolder) holder;
        vHolder.bindSong(getSong(position), position);
        // The skin is applied after binding, on every bind.
        vHolder.applySkin();
    }

    @Override
    public int getCount() {
        return recommendPresenter.getCount();
    }

    /**
     * 设置数据源
     */
    public void setDataSource(TabModel dataSource) {
        // Only passes the model on for statistics; the song list is not changed and no refresh is
        // sent.
        recommendPresenter.setStatsParam(dataSource);
    }

    public void setSongs(KGSong[] array) {
        // Replaces the data only; call refresh to update the views.
        recommendPresenter.setData(array);
    }

    public KGSong getSong(int position) {
        return recommendPresenter.getSongAt(position);
    }

    public void removeSong(KGSong song) {
        // Changes the data only; call refresh to update the views.
        recommendPresenter.removeData(song);
    }

    public void refresh() {
        // Both the wrapped adapter and this one report the change, so anything watching either of
        // them is refreshed.
        recommendPresenter.notifyDataSetChanged();
        notifyDataSetChanged();
    }

    public ArrayList<KGSong> getSongs() {
        // Returns whatever list the wrapped adapter hands back.
        return recommendPresenter.getDatas();
    }
}
