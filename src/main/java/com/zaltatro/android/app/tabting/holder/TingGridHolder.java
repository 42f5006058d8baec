/*
 * A list row that hosts a nested four-column grid of video cards with a title. The constructor
 * turns off clicks on the row itself, builds a grid layout manager that never scrolls, adds
 * spacing decoration, and attaches a VideoCardAdapter configured with the subtitle and compact
 * flag. refresh hands a FooterEntity to that adapter and shows its footer text as the title.
 */
package com.zaltatro.android.app.tabting.holder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.tabting.adapter.VideoCardAdapter;
import com.zaltatro.android.app.tabting.feed.model.FooterEntity;
import com.zaltatro.android.app.tabting.layout.GridSpacingDecoration;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;

/**
 *
 * 视频卡片Grid风格, 每行4列
 */
public class TingGridHolder extends KGCommRecyclerView.ViewHolder<FooterEntity> {

    private TextView titleView;
    private VideoCardAdapter adapter;
    private DelegateFragment fragment;
    private RecyclerView recyclerView;
    private String subtitle = "";
    private boolean compact;

    public TingGridHolder(View itemView,
                          DelegateFragment fragment,
                          String subtitle,
                          boolean compact) {
        super(itemView);
        // The row itself takes no clicks or long clicks, which leaves touches to the cards inside
        // the grid.
        itemView.setClickable(false);
        itemView.setLongClickable(false);
        this.fragment = fragment;
        this.subtitle = subtitle;
        this.compact = compact;
        initViews();
    }

    private void initViews() {
        recyclerView = itemView.findViewById(R.id.jx8);
        // Four columns. Both scroll directions return false, so the grid never scrolls on its own
        // and scrolling is left to the outer list.
        GridLayoutManager layoutManager = new GridLayoutManager(fragment.getContext(), 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(createDecoration());
        titleView = itemView.findViewById(R.id.jx7);
        adapter = new VideoCardAdapter(fragment, subtitle, compact);
        recyclerView.setAdapter(adapter);
    }

    private RecyclerView.ItemDecoration createDecoration() {
        GridSpacingDecoration decoration = new GridSpacingDecoration();
        return decoration;
    }

    @Override
    public void refresh(FooterEntity entity, int i) {
        super.refresh(entity, i);
        // A null entity, a null item list or an empty item list leaves the previous grid contents
        // and title unchanged.
        if (entity != null && entity.items != null && entity.items.size() > 0) {
            adapter.setData(entity);
            // notifyDataSetChanged rebinds every cell, because the whole entity is replaced.
            adapter.notifyDataSetChanged();
            titleView.setText(entity.footerText);
        }
    }

}
