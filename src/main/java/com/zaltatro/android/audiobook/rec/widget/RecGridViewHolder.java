/*
 * Shows a titled grid of tags, four per row, inside one outer list row. The constructor builds the
 * inner RecyclerView once, with a RecTagAdapter, a four-column GridLayoutManager and a spacing
 * decoration. Each bind pushes the item's title, tag list and selected tag into that adapter and
 * refreshes it. The decoration gives every cell a 5 dp bottom gap and splits the horizontal gaps
 * by column.
 */
package com.zaltatro.android.audiobook.rec.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.audiobook.AudioBookItemHolder;
import com.zaltatro.android.audiobook.TagsHeaderItem;
import com.zaltatro.android.audiobook.TypedItem;
import com.zaltatro.android.audiobook.rec.RecTagAdapter;
import com.zaltatro.android.audiobook.widget.LimitRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtil;

public class RecGridViewHolder  extends AudioBookItemHolder {


    private LimitRecyclerView recyclerView;
    private RecTagAdapter adapter;
    private TextView titleView;
    private final int spanCount = 4;
    private TagsHeaderItem data;

    @Override
    public void refresh(Object item, int index) {
        bindRecData((TypedItem) item, index);
    }

    public RecGridViewHolder(View itemView, DelegateFragment delegateFragment) {
        super(itemView, delegateFragment);
        recyclerView = (LimitRecyclerView) this.findViewById(R.id.gln);
        titleView = (TextView)this.findViewById(R.id.glm);
        adapter = new RecTagAdapter(delegateFragment);
        adapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), spanCount));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
    }

    public void bindRecData(TypedItem item, int index) {
        super.refresh(item, index);
        this.data = (TagsHeaderItem) item;
        // A null item skips the whole update, so the inner grid keeps whatever it showed before.
        if (data != null) {
            titleView.setText(this.data.getValue());
            adapter.setTags(this.data.getPartitions());
            adapter.setSelectedTag(data.getSelectedTag());
            adapter.notifyDataSetChanged();
        }
    }


    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing = DisplayUtil.dp2px(KGCommonApplication.getContext(), 5); // spacing between views in grid
        private int extraLeft = 0;
        private int extraTop = 0;
        private int bottomSpacing = DisplayUtil.dp2px(KGCommonApplication.getContext(), 5);


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            int itemCount = parent.getAdapter().getItemCount();

            computeOffsets(outRect, position, itemCount, spanCount);

        }

        /**
         * Horizontal offsets depend only on the column: left grows by a fixed step per column, and
         * right is whatever remains of the per-item share. With spacing 15 px and 4 columns, the
         * total is 45, the share is 45 / 4 = 11 and the step is 11 / 3 = 3. Columns 0 to 3 then
         * get left/right of 0/11, 3/8, 6/5 and 9/2. Integer division drops remainders, and
         * spanCount must be above 1 because the code divides by spanCount - 1.
         */
        private void computeOffsets(Rect outRect, int position, int itemCount, int spanCount) {

            int totalSpacing = spacing * (spanCount - 1);
            int baseSpacing = totalSpacing / spanCount;    // horizontal spacing shared by each item
            int lastRawItem = itemCount % spanCount;
            int maxRow = itemCount / spanCount;
            int row = position / spanCount;
            // find spacing on left and right
            int column = position % spanCount;
            int spacingJump = baseSpacing / (spanCount - 1);
            int left = spacingJump * column;
            int right = baseSpacing - left;

            // The top offset is always 0; only the bottom gets vertical spacing.
            outRect.set(left, 0, right, bottomSpacing);
        }
    }

}
