/*
 * Recycler adapter whose list is one top RadioItem followed by a list of bottom items. Replacing
 * either part rebuilds the whole data set in that order, while appendItems adds further items
 * after them. Each item's own getViewType chooses among three holder kinds, and binding hands the
 * item and its position to the holder's refresh.
 */
package com.zaltatro.android.audiobook.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.rec.widget.RecFooterViewHolder;
import com.zaltatro.android.audiobook.rec.widget.RecSimilarViewHolder;
import com.zaltatro.android.audiobook.rec.widget.SimilarAlbumViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ProgramListAdapter2 extends AbstractKGRecyclerAdapter<RadioItem> {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<RadioItem> topItems = new ArrayList<>();
    private ArrayList<RadioItem> bottomItems = new ArrayList<>();
    private DelegateFragment fragment;

    public ProgramListAdapter2(DelegateFragment dd) {
        this.fragment = dd;
        this.mContext = dd.getContext();
        mInflater = fragment.getLayoutInflater(null);
    }

    public void setTopItem(RadioItem item) {
        // Only one top item is kept: the previous one is discarded before the new one is added.
        topItems.clear();
        topItems.add(item);
        rebuildItems();
    }


    public void setBottomItems(List<RadioItem> items) {
        bottomItems.clear();
        bottomItems.addAll(items);
        rebuildItems();
    }

    public void appendItems(List<RadioItem> items) {
        // Appended items are not stored in topItems or bottomItems, so the next setTopItem or
        // setBottomItems call drops them when it rebuilds.
        addData(items);
    }

    private void rebuildItems() {
        clearData();
        addData(topItems);
        addData(bottomItems);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        KGRecyclerView.ViewHolder viewHolder = null;
        // View types other than 0, 1 and 5 leave the holder null; onBoundViewHolder skips null
        // holders.
        if (viewType == 0) {
            viewHolder = new RecSimilarViewHolder(mInflater.inflate(R.layout.a4x, parent, false), fragment);
        } else if (viewType == 1) {
            viewHolder = new SimilarAlbumViewHolder(mInflater.inflate(R.layout.b_3, parent, false), fragment);
        }  else if (viewType == 5) {
            viewHolder = new RecFooterViewHolder(mInflater.inflate(R.layout.a77, parent, false), fragment);
        }
        return viewHolder;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            Object o = getItem(position);
            holder.refresh(o, position);
        }
    }

    @Override
    public int getItemType(int position) {
        // Null items fall back to the default RecyclerView view type from super.getItemViewType.
        if (getItem(position) != null) {
            return getItem(position).getViewType();
        }
        return super.getItemViewType(position);
    }
}
