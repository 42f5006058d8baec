package com.zaltatro.android.app.player.rightpage.card;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.zaltatro.android.app.player.rightpage.RightPageCards;
import com.zaltatro.android.app.player.rightpage.adapter.RecommendListener;
import com.zaltatro.android.app.player.rightpage.adapter.RelatedChuanSvAdapter;
import com.zaltatro.android.app.player.rightpage.entity.RelatedChuanSvEntity;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The card of the vertical MV videos made to the playing song: one row per uploader (the adapter
 * shows the uploader's videos side by side), the count of all rows in the header.
 */
public class RelatedChuanSvCard extends RelatedBaseHolder implements CardRefreshable<RelatedChuanSvEntity.DataBean> {

    private RelatedChuanSvAdapter adapter;
    private List<RelatedChuanSvEntity.DataBean> videos;

    public RelatedChuanSvCard(View itemView, Context context, RecommendListener listener) {
        super(itemView, context, listener);
    }

    @Override
    public void refresh(Object obj, int position) {
        bind((RightPageCards.RecommendHeader) obj, position);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(getAdapter());
        moreButton.setVisibility(View.GONE);
    }

    @Override
    public void bind(RightPageCards.RecommendHeader header, int position) {
        super.bind(header, position);
        setHasData(CollectionUtils.isNotEmpty(getAdapter().getDatas()));
        int count = Math.max(videos != null ? videos.size() : 0, totalCount);
        if (count > 0) {
            countView.setText(formatCount(count));
        }
    }

    public RelatedChuanSvAdapter getAdapter() {
        if (adapter == null) {
            adapter = new RelatedChuanSvAdapter(context);
        }
        return adapter;
    }

    @Override
    public void clear() {
        totalCount = 0;
        videos = null;
        if (adapter != null) {
            adapter.clearData();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setItems(List<RelatedChuanSvEntity.DataBean> items, int count) {
        totalCount = count;
        videos = items;
        getAdapter().setData(items == null ? new ArrayList<RelatedChuanSvEntity.DataBean>() : items);
        adapter.notifyDataSetChanged();
    }
}
