/*
 * Shows a four-column grid of program tags inside one outer list row. The inner RecyclerView and
 * its ProgramTagsAdapter are set up once in the constructor. Each bind hands the item's tag list
 * to the adapter and refreshes it.
 */
package com.zaltatro.android.audiobook.rec.widget;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.zaltatro.android.audiobook.AudioBookItemHolder;
import com.zaltatro.android.audiobook.TypedItem;
import com.zaltatro.android.audiobook.TagsListItem;
import com.zaltatro.android.audiobook.rec.ProgramTagsAdapter;
import com.zaltatro.android.audiobook.widget.LimitRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.CollectionUtils;

public class RecListViewHolder extends AudioBookItemHolder {

    private LimitRecyclerView recyclerView;
    private ProgramTagsAdapter adapter;
    private final int spanCount = 4;
    private TagsListItem data;

    @Override
    public void refresh(Object item, int index) {
        bindRecList((TypedItem) item, index);
    }

    public RecListViewHolder(View itemView, DelegateFragment delegateFragment) {
        super(itemView, delegateFragment);
        recyclerView = (LimitRecyclerView) this.findViewById(R.id.gn0);
        adapter = new ProgramTagsAdapter(delegateFragment);
        adapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), spanCount));
        recyclerView.setAdapter(adapter);
    }

    public void bindRecList(TypedItem item, int index) {
        super.refresh(item, index);
        this.data = (TagsListItem) item;
        if (data != null) {
            // A null item, or a null or empty tag list, leaves the adapter unchanged, so a reused
            // holder keeps showing the tags from its last non-empty bind.
            if(CollectionUtils.isNotEmpty(this.data.getTags())) {
                adapter.setTags(this.data.getTags());
                adapter.notifyDataSetChanged();
            }
        }


    }
}
