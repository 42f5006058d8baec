/*
 * Shows recommended tags in a nested four-column grid. The constructor builds a TagRecAdapter, a
 * GridLayoutManager and a GridOffsetDecoration, and registers this holder as the adapter's expand
 * listener. bind and onExpandChanged both choose a list from the bound ProgramTagsItem (the
 * selected tags when expanded, all tags otherwise), refresh the adapter and scroll back to the
 * top. onExpandChanged reads the data that bind stored, so it relies on a bind having happened
 * first.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.asset.list.ProgramTagsItem;
import com.zaltatro.android.audiobook.rec.ExpandListener;
import com.zaltatro.android.audiobook.rec.TagRecAdapter;
import com.zaltatro.android.audiobook.widget.LimitRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * 推荐标签
 */

public class RecommendGridHolder extends AudioBookBaseViewHolder implements ExpandListener {

    private ProgramTagsItem data;
    private LimitRecyclerView recyclerView; // 推荐标签
    private TagRecAdapter adapter;
    /**
     * Shared by the layout manager and the decoration so that the column math matches the real
     * layout.
     */
    private final int spanCount = 4;

    public RecommendGridHolder(View itemView, final DelegateFragment fragment) {
        super(itemView, fragment);
        recyclerView = (LimitRecyclerView) findView(R.id.gox);
        adapter = new TagRecAdapter(this.fragment);
        adapter.onAttachedToRecyclerView(recyclerView);
        GridLayoutManager manager = new GridLayoutManager(this.fragment.getContext(), spanCount);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridOffsetDecoration());
        recyclerView.setAdapter(adapter);
        adapter.setExpandListener(this);
    }

    @Override
    public void bind(RadioItem item, int position) {
        super.bind(item, position);
        data = (ProgramTagsItem) item;
        adapter.setTags(adapter.isExpanded() ? data.getSelectedTags() : data.getAllTags());
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);

        // White while the white-background skin is on, otherwise transparent (0); this is checked
        // again on every bind.
        recyclerView.setBackgroundColor(SkinUtils.isWhiteBackgroundSkin() ? 0xffffffff : 0);
    }

    public class GridOffsetDecoration extends RecyclerView.ItemDecoration {
        /**
         * maxValue starts equal to spacing; all four sizes are converted from dp once per
         * decoration.
         */
        private int spacing = DisplayUtil.dip2px(KGCommonApplication.getContext(), 3.0f);
        private int maxValue = spacing;
        private int itemMax = DisplayUtil.dip2px(KGCommonApplication.getContext(), 6.0f);
        private int topSpacing = 0;
        private int bottomSpacing = 0;
        private int bottomMax = DisplayUtil.dip2px(KGCommonApplication.getContext(), 10.0f);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Uses the inner adapter's position and item count, so the offsets depend on the tag
            // list currently shown.
            computeOffsets(outRect, parent.getChildAdapterPosition(view), parent.getAdapter().getItemCount(), spanCount);
        }

        private void computeOffsets(Rect outRect, int pos, int itemCount, int colCount) {
            // 按列均分左右偏移
            int width = (spacing + maxValue + itemMax * (colCount - 1)) / colCount;

            // Ceiling division: 9 items in 4 columns give 2 + 1 = 3 rows.
            int rowCount = (itemCount / colCount) + (itemCount % colCount == 0 ? 0 : 1);
            int row = pos / colCount;
            int column = pos % colCount;
            int left = spacing + column * ((width - maxValue - spacing) / (colCount - 1));
            int right = width - left;
            // A single row gets no bottom gap, the first of several rows and any middle row get
            // bottomMax below, and the last row gets bottomSpacing; only the first row gets
            // topSpacing.
            if (row == 0 && rowCount == 1) {
                outRect.set(left, topSpacing, right, 0);
            } else if (row == 0) {
                outRect.set(left, topSpacing, right, bottomMax);
            } else if (row == rowCount - 1) {
                outRect.set(left, 0, right, bottomSpacing);
            } else {
                outRect.set(left, 0, right, bottomMax);
            }
        }
    }

    @Override
    public void onExpandChanged(boolean isExpand) {
        adapter.setTags(isExpand ? data.getSelectedTags() : data.getAllTags());
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }
}
