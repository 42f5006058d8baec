/*
 * Shows the goods of a StoreSection in a KGRecyclerView, one KugouStoreViewHolder per item.
 * setDataSource stores the section's title and a copy of its goods, then refreshes.
 * onMakeViewHolder passes the title and an item count to each new holder when it is created.
 * onBoundViewHolder later gives the holder its goods item, the section and the position.
 */
package com.zaltatro.android.app.tabting.adapter2;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.app.tabting.holder.KugouStoreViewHolder;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.store.StoreGoods;
import com.zaltatro.android.store.StoreSection;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CardListAdapter extends KGRecyclerView.Adapter {
    private DelegateFragment fragment;
    private LayoutInflater inflater;
    /**
     * The adapter's own copy of the section's goods, cleared and refilled on each setDataSource
     * call.
     */
    private List<StoreGoods> items = new ArrayList<>();
    private TabModel dataSource;
    /**
     * Passed to holders only when they are created, so holders made earlier keep the title that
     * was current at their creation.
     */
    private String title;

    public CardListAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.fragment.getContext());
    }

    /**
     * 设置数据源
     */
    public void setDataSource(TabModel dataSource) {
        if (dataSource == null) {
            return;
        }

        this.dataSource = dataSource;
        // The data source is cast straight to StoreSection, so callers must pass that subtype.
        StoreSection section = (StoreSection) dataSource;
        List<StoreGoods> goods = section.goods;
        title = section.title;
        items.clear();
        if (goods != null) {
            items.addAll(goods);
        }
        notifyDataSetChanged();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int position) {
        // The holder receives the item count only when exactly one item exists, and 0 otherwise.
        // Example: one goods item gives 1, and three items give 0. Because the value is fixed at
        // creation, a reused holder keeps it even if a later setDataSource changes the count.
        if (items != null && items.size() == 1)
            return new KugouStoreViewHolder(inflater.inflate(R.layout.bmm, null), fragment, title, items.size());
        else
            return new KugouStoreViewHolder(inflater.inflate(R.layout.bmm, null), fragment, title, 0);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder == null)
            return;
        KugouStoreViewHolder vHolder = (KugouStoreViewHolder) holder;
        vHolder.bind(getItem(position), dataSource, position);
    }

    @Override
    public int getCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    private StoreGoods getItem(int position) {
        // A position outside the list yields null, which is still passed on to bind.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }
}
