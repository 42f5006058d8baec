/*
 * A sectioned RecyclerView adapter that keeps six RadioItem lists and flattens them into the base
 * BookRecAdapter list in a fixed order each time one changes. Each item supplies its own view type
 * and span size. createViewHolderByType maps those types to holders, using inflated layouts for
 * all but type 2, which reuses the header view given through setHeaderView. A constant item with
 * type 47 and span 12, built in the constructor, always comes last.
 */
package com.zaltatro.android.audiobook.categoryRec.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.categoryRec.adapter.holder.BannerHolder;
import com.zaltatro.android.audiobook.categoryRec.adapter.holder.BookActionHolder;
import com.zaltatro.android.audiobook.categoryRec.adapter.holder.BookCoverHolder;
import com.zaltatro.android.audiobook.categoryRec.adapter.holder.BookDetailHolder;
import com.zaltatro.android.audiobook.categoryRec.adapter.holder.BookGridHolder;
import com.zaltatro.android.audiobook.categoryRec.adapter.holder.BookMoreHolder;
import com.zaltatro.android.audiobook.categoryRec.adapter.contract.ItemListener;
import com.zaltatro.android.audiobook.mainv2.abs.BannerAdapter;
import com.zaltatro.android.audiobook.rec.BookRecAdapter;
import com.zaltatro.android.audiobook.rec.widget.RecVipHolder;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.netmusic.radio.holder.RadioHeaderHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.utils.SkinUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryRecAdapter extends BookRecAdapter implements BannerAdapter {

    /**
     * Each list is one section; setters replace a section's contents and then rebuild the whole
     * flattened list.
     */
    private ArrayList<RadioItem> items2 = new ArrayList<>();

    private ArrayList<RadioItem> partitionItems = new ArrayList<>();

    private ArrayList<RadioItem> tagItems = new ArrayList<>();

    private ArrayList<RadioItem> categoryItems = new ArrayList<>();

    private ArrayList<RadioItem> headerItems = new ArrayList<>();

    private ArrayList<RadioItem> singleItems = new ArrayList<>();


    private LayoutInflater inflater;

    private DelegateFragment fragment;
    private ItemListener callback;
    private View headerView;

    public CategoryRecAdapter(DelegateFragment fragment, ItemListener callback) {
        super(fragment.getContext());
        this.fragment = fragment;
        inflater = fragment.getLayoutInflater(null);
        this.callback = callback;
        // The fixed trailing item: span 12 and view type 47, which createViewHolderByType turns
        // into RecVipHolder. It is the only item headerItems ever holds.
        headerItems.add(new RadioItem() {
            @Override
            public int getSpanSize() {
                return 12;
            }

            @Override
            public int getViewType() {
                return 47;
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((KGBookRecRecyclerView.BookRecViewHolder) holder, position);
    }

    @Override
    public KGBookRecRecyclerView.BookRecViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolderByType(parent, viewType);
    }

    public KGBookRecRecyclerView.BookRecViewHolder createViewHolderByType(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            // Type 2 is not inflated: it wraps the stored headerView, so setHeaderView must run
            // before such a row is created, or the holder receives null.
            return new RadioHeaderHolder(headerView, fragment);
        }
        if (viewType == 5) {
            return new BookActionHolder(inflater.inflate(R.layout.a7c, parent, false), fragment);
        }
        if (viewType == 11) {
            return new BookGridHolder(inflater.inflate(R.layout.a5m, parent, false), fragment);
        }
        if (viewType == 3) {
            return new BookCoverHolder(inflater.inflate(R.layout.a6w, parent, false), fragment);
        }
        if (viewType == 4) {
            return new BookDetailHolder(inflater.inflate(R.layout.b63, parent, false), fragment);
        }

        if (viewType == 7) {
            return new BannerHolder(inflater.inflate(R.layout.b4q, parent, false), fragment);
        }

        if (viewType == 47) {
            return new RecVipHolder(inflater.inflate(R.layout.b5f, parent, false), fragment);
        }

        if (viewType == 30) {
            return new BookMoreHolder(inflater.inflate(R.layout.t2, parent, false), fragment).setListener(callback);
        }

        // Unmapped view types yield null; bindItemHolder skips null holders.
        return null;
    }

    public void bindItemHolder(KGBookRecRecyclerView.BookRecViewHolder holder, int position) {
        if (holder != null) {
            // Under the default skin every row except type 2 gets a white background; otherwise
            // rows are transparent.
            holder.itemView.setBackgroundColor(
                    getItemViewType(position) != 2 && SkinUtils.isDefaultSkin() ? Color.WHITE : Color.TRANSPARENT);
            holder.bind((getItem(position)), position);
        }
    }

    public int getSpanSizeAt(int position) {
        // A null entry, for example from setSingleItem(null), takes span 4; getItemViewType then
        // falls back to the base adapter's type.
        return getItem(position) != null ? ((RadioItem) getItem(position)).getSpanSize() : 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Non-null items must be RadioItem, as every section list here holds; anything else would
        // fail this cast.
        return getItem(position) != null ? ((RadioItem) getItem(position)).getViewType()
                : super.getItemViewType(position);
    }

    /**
     * addAll copies the references, so later changes to the caller's list do not reach items2
     * until setItems is called again.
     */
    public void setItems(ArrayList<RadioItem> items) {
        items2.clear();
        items2.addAll(items);
        notifyAllSections();
    }

    /**
     * The single section holds at most one item, replacing any earlier one.
     */
    public void setSingleItem(RadioItem item) {
        singleItems.clear();
        singleItems.add(item);
        notifyAllSections();
    }

    public void setPartitionItems(List<RadioItem> items) {
        partitionItems.clear();
        partitionItems.addAll(items);
        notifyAllSections();
    }


    public void setTagItems(List<RadioItem> items) {
        tagItems.clear();
        tagItems.addAll(items);
        // Setting tag items also drops the single item; setCategoryItems does the same.
        singleItems.clear();
        notifyAllSections();
    }


    public void setCategoryItems(List<RadioItem> items) {
        categoryItems.clear();
        categoryItems.addAll(items);
        singleItems.clear();
        notifyAllSections();
    }

    private void notifyAllSections() {
        // Rebuilds from scratch in the order items2, partition, tag, category, single, header.
        // That order fixes each section's position in the list.
        clearItems();
        addItems(items2);
        addItems(partitionItems);
        addItems(tagItems);
        addItems(categoryItems);
        addItems(singleItems);
        addItems(headerItems);
    }

    @Override
    public void setHeaderView(View header) {
        headerView = header;
    }

    @Override
    public void initHolders() {

    }

    @Override
    public void release() {

    }
}
