package com.zaltatro.android.app.player.rightpage.card;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.zaltatro.android.app.player.rightpage.RightPageCards;
import com.zaltatro.android.app.player.rightpage.adapter.RecommendListener;
import com.zaltatro.android.app.player.rightpage.adapter.SingerAlbumAdapter;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * The card of the popular albums that hold the playing song: the first three in a row, the count
 * of all of them in the header; tapping one opens its album page.
 */
public class SingerAlbumCard extends RelatedBaseHolder implements CardRefreshable<SingerAlbum> {

    private SingerAlbumAdapter adapter;
    private List<SingerAlbum> albums;

    public SingerAlbumCard(View itemView, Context context, RecommendListener listener) {
        super(itemView, context, listener);
    }

    @Override
    public void refresh(Object obj, int position) {
        bind((RightPageCards.RecommendHeader) obj, position);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(getAdapter());
        moreButton.setVisibility(View.GONE);
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable ignored) {
                    // collecting must never break the click
                }
                SingerAlbum album = adapter.getItem(position);
                if (album != null) {
                    openAlbum(album);
                }
            }
        });
    }

    @Override
    public void bind(RightPageCards.RecommendHeader header, int position) {
        super.bind(header, position);
        ArrayList<SingerAlbum> shown = getAdapter().getDatas();
        setHasData(CollectionUtils.isNotEmpty(shown));
        int count = Math.max(albums != null ? albums.size() : 0, totalCount);
        if (count > 0) {
            countView.setText(formatCount(count));
        }
    }

    private void openAlbum(SingerAlbum album) {
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", (int) album.getAlbumId());
        bundle.putString("time", album.getPublishTime());
        bundle.putString("singer", album.getSingerName());
        bundle.putString("mTitle", album.getAlbumName());
        bundle.putString("mTitleClass", album.getAlbumName());
        bundle.putInt("singerid", album.getSingerId());
        FragmentLauncher.startFragment(AlbumDetailFragment.class, bundle);
    }

    public SingerAlbumAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SingerAlbumAdapter(context);
        }
        return adapter;
    }

    @Override
    public void clear() {
        totalCount = 0;
        albums = null;
        if (adapter != null) {
            adapter.clearData();
            adapter.notifyDataSetChanged();
        }
    }

    /** Keeps the whole list for the count; the row shows its first three. */
    @Override
    public void setItems(List<SingerAlbum> items, int count) {
        totalCount = count;
        albums = items;
        List<SingerAlbum> shown = items != null && items.size() > 3 ? new ArrayList<>(items.subList(0, 3)) : items;
        getAdapter().setData(shown);
        adapter.notifyDataSetChanged();
    }
}
