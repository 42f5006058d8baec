/*
 * Shows a tag group as a nested four-column grid inside a LimitRecyclerView, backed by a
 * TagsAdapter this holder creates once. bindData marks the selected tag and picks a list from the
 * BookTagsItem by the adapter's expanded state. onExpandChanged, reached through the adapter
 * listener, swaps the list in the same way. GridSpacingDecoration spreads the horizontal padding
 * across the columns and adds a gap between rows.
 */
package com.zaltatro.android.audiobook.categoryRec.adapter.holder;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.categoryRec.adapter.BookTagsItem;
import com.zaltatro.android.audiobook.categoryRec.adapter.TagsAdapter;
import com.zaltatro.android.audiobook.rec.ExpandListener;
import com.zaltatro.android.audiobook.widget.LimitRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DisplayUtil;

public class BookGridHolder extends AudioBookBaseViewHolder implements ExpandListener {

    /**
     * The GridLayoutManager and the spacing decoration both use this value, so the column count
     * and the offsets stay in step.
     */
    private final int spanCount = 4;
    private TagsAdapter adapter;
    private LimitRecyclerView recyclerView;

    private BookTagsItem tagsItem;

    @Override
    public void bind(Object o, int i) {
        bindData((RadioItem) o, i);
    }

    public BookGridHolder(View view, DelegateFragment delegateFragment2) {
        super(view, delegateFragment2);
        recyclerView = (LimitRecyclerView) findView(R.id.gox);

        adapter = new TagsAdapter(fragment);
        adapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(fragment.getContext(), spanCount));
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    public void bindData(RadioItem data, int pos) {
        super.bind(data, pos);
        tagsItem = (BookTagsItem) data;
        adapter.setSelectedTag(tagsItem.getTagsModel());


        // Expanded shows featuredTags and collapsed shows allTags. The whole list is then
        // refreshed and scrolled back to the first tag, because a recycled holder may have shown
        // another group.
        adapter.setTags(adapter.isExpanded() ? tagsItem.getFeaturedTags() : tagsItem.getAllTags());
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
        // Light skins get a white background; all other skins get a transparent one.
        recyclerView.setBackgroundColor(SkinUtils.isLightSkin() ? Color.WHITE : Color.TRANSPARENT);
    }

    @Override
    public void onExpandChanged(boolean isExpanded) {
        // This reads tagsItem, so it needs an earlier bindData.
        adapter.setTags(isExpanded ? tagsItem.getFeaturedTags() : tagsItem.getAllTags());
        adapter.notifyDataSetChanged();
    }

    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Values are in px: 3 dp on each outer edge, 7 dp between columns and 12 dp between rows,
         * with 0 on the first row's top and the last row's bottom.
         */
        private int leftSpacing = DisplayUtil.dip2px(KGCommonApplication.getContext(), 3);
        private int rightSpacing = leftSpacing;
        private int columnGap = DisplayUtil.dip2px(KGCommonApplication.getContext(), 7);
        private int firstRowTop = 0;
        private int lastRowBottom = 0;
        private int rowGap = DisplayUtil.dip2px(KGCommonApplication.getContext(), 12);

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(rect, view, parent, state);

            computeOffsets(rect, parent.getChildAdapterPosition(view), parent.getAdapter().getItemCount(), spanCount);
        }

        private void computeOffsets(Rect outRect, int position, int count, int spanCount) {
            //水平间隔的计算
            int columnSpace = ((leftSpacing + rightSpacing) + (spanCount - 1) * columnGap) / spanCount;

            //View总数/每页个数=页数，余数不为0的情况+1页
            int itemPages = count / spanCount + (count % spanCount == 0 ? 0 : 1);

            //当前view的页数
            int currentPage = position / spanCount;
            //当前view在当前页面的位置
            int currentOrderInPage = position % spanCount;

            // columnSpace is the horizontal offset each cell gets: (left + right + 3 × gap) / 4.
            // left grows by (columnSpace − right − left) / 3 per column, and right takes the rest.
            // At density 1 this gives (3 + 3 + 21) / 4 = 6 and a step of (6 − 6) / 3 = 0, so every
            // cell gets 3 px on each side. The step is divided as an integer before it is
            // multiplied.
            outRect.left = leftSpacing + (columnSpace - rightSpacing - leftSpacing) / (spanCount - 1) * currentOrderInPage;
            outRect.right = columnSpace - outRect.left;

            // A page here is a grid row; 10 tags give 10 / 4 = 2 rows plus 1 for the remainder, so
            // 3 rows. A single row gets no bottom gap, the first of several rows gets rowGap below
            // it, the last row gets lastRowBottom, and middle rows get rowGap.
            if (currentPage == 0 && itemPages == 1) {
                outRect.top = firstRowTop;
                outRect.bottom = 0;
            } else if (currentPage == 0) {
                outRect.top = firstRowTop;
                outRect.bottom = rowGap;
            } else if (currentPage == itemPages - 1) {
                outRect.top = 0;
                outRect.bottom = lastRowBottom;
            } else {
                outRect.top = 0;
                outRect.bottom = rowGap;
            }
        }
    }
}
