/*
 * Builds the flat item list of a recycler view from seven RadioItem section lists, and maps each
 * item's own view type and span size onto view holders. Every setter replaces one section and then
 * calls rebuildItems. rebuildItems clears the adapter and re-adds the sections in a fixed order:
 * top, second, content, entity, footer, single, pending. During rebuilds, the view type of the
 * last content item decides, once, whether the entity module gets sort order 10 or 9.
 */
package com.zaltatro.android.audiobook.mainv2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.mainv2.abs.BannerAdapter;
import com.zaltatro.android.audiobook.mainv2.widget.GuessLikeViewHolder;
import com.zaltatro.android.audiobook.mainv2.widget.HeaderViewHolder;
import com.zaltatro.android.audiobook.mainv2.widget.VipStatusViewHolder;
import com.zaltatro.android.audiobook.rec.BookRecAdapter;
import com.zaltatro.android.audiobook.rec.widget.AlbumHolder;
import com.zaltatro.android.audiobook.rec.widget.AudioVipTopicBannerViewHolder;
import com.zaltatro.android.audiobook.rec.widget.RecVipEntryViewHolder;
import com.zaltatro.android.audiobook.rec.widget.VipBannerHolder;
import com.zaltatro.android.audiobook.rec.widget.VipTagsViewHolder;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.audiobook.widget.VipTagsRecommendListAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.netmusic.radio.viewholder.RadioTitleViewHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.utils.SkinUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelRecAdapter extends BookRecAdapter implements BannerAdapter {
    private DelegateFragment fragment;
    private LayoutInflater inflater;
    private View headerView;

    private ArrayList<RadioItem> topItems = new ArrayList<>();
    private ArrayList<RadioItem> secondItems = new ArrayList<>();
    private ArrayList<RadioItem> contentItems = new ArrayList<>();
    private ArrayList<RadioItem> entityItems = new ArrayList<>();
    private ArrayList<RadioItem> footerItems = new ArrayList<>();
    private ArrayList<RadioItem> singleItems = new ArrayList<>();
    private ArrayList<RadioItem> pendingItems = new ArrayList<>();
    /**
     * Set to true after the first rebuild that sees a non-empty content list. From then on
     * hasBannerLast is not recomputed, even if later content ends with a different type.
     */
    private boolean flagInitialized = false;
    /**
     * True when the last content item at latch time had view type 7 or 14. It stays false for type
     * 3 and for any other type.
     */
    private boolean hasBannerLast;

    public ChannelRecAdapter(DelegateFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.inflater = fragment.getLayoutInflater(null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((KGBookRecRecyclerView.BookRecViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public KGBookRecRecyclerView.BookRecViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Picks a holder class per view type, and any type not listed yields null. Every holder
        // except type 2 inflates its own layout into parent without attaching it.
        if (viewType == 2) {
            // Uses the single view passed to setHeaderView, so setHeaderView must run before a
            // type 2 row is created. Every type 2 holder shares that view.
            return new RadioTitleViewHolder(headerView, fragment);
        } else if (viewType == 40) {
            return new VipStatusViewHolder(inflater.inflate(R.layout.a7d, parent, false), fragment);
        } else if (viewType == 41) {
            return new HeaderViewHolder(inflater.inflate(R.layout.a7c, parent, false), fragment);
        } else if (viewType == 3) {
            return new AlbumHolder(inflater.inflate(R.layout.a6w, parent, false), fragment);
        } else if (viewType == 14) {
            return new VipBannerHolder(inflater.inflate(R.layout.b4q, parent, false), fragment);
        } else if (viewType == 7) {
            return new AudioVipTopicBannerViewHolder(inflater.inflate(R.layout.b52, parent, false), fragment);
        } else if (viewType == 42) {
            return new VipTagsViewHolder(inflater.inflate(R.layout.a52,parent,false),fragment);
        } else if (viewType == 43) {
            return new GuessLikeViewHolder(inflater.inflate(R.layout.b63, parent, false), fragment);
        } else if (viewType == 30) {
            return new RecVipEntryViewHolder(inflater.inflate(R.layout.t2, parent, false), fragment);
        } else if (viewType == 16) {
            return new RadioSpaceViewHolder(inflater.inflate(R.layout.awn, parent, false), fragment);
        }

        return null;
    }

    public void bindItemHolder(KGBookRecRecyclerView.BookRecViewHolder holder, int position) {
        if (holder != null) {
            int viewType = getItemViewType(position);
            // Type 2 rows stay transparent. Other rows get an opaque white background only while a
            // skin is enabled; otherwise 0 resets any color left on a reused holder.
            holder.itemView.setBackgroundColor(viewType != 2 && SkinUtils.isSkinEnabled() ? 0xFF_FFFFFF : 0);
            holder.bindData(getItem(position), position);
        }
    }

    public int getSpanSizeAt(int position) {
        // The span comes from the item itself, and a position with no item falls back to 4.
        if (getItem(position) != null) {
            return ((RadioItem) getItem(position)).getSpanSize();
        }

        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) != null) {
            return ((RadioItem) getItem(position)).getViewType();
        }

        return super.getItemViewType(position);
    }

    @Override
    public void initHolders() {

    }

    @Override
    public void onDestroy() {
    }

    public void setTopItems(ArrayList<RadioItem> top) {
        // Keeps the caller's list itself rather than a copy, so later changes to it appear at the
        // next rebuild.
        topItems = top;
        rebuildItems();
    }

    public void setPendingItem(RadioItem item) {
        // A null item is ignored and leaves the previous pending item in place; otherwise the
        // pending section holds only this one item.
        if (item != null) {
            pendingItems.clear();
            pendingItems.add(item);
            rebuildItems();
        }
    }

    public void setContentItems(List<RadioItem> items) {
        contentItems.clear();
        contentItems.addAll(items);
        // The content, entity and footer setters all drop the single item, while the top and
        // pending setters keep it.
        singleItems.clear();
        rebuildItems();
    }


    public void setSingleItem(RadioItem bookItem) {
        // Replaces rather than appends, so the single section holds at most one item.
        singleItems.clear();
        singleItems.add(bookItem);
        rebuildItems();
    }

    public void setEntityItem(RadioItem recAlbumItem) {
        entityItems.clear();
        entityItems.add(recAlbumItem);
        singleItems.clear();
        rebuildItems();
    }

    public void setFooterItems(List<RadioItem> footerItems) {
        this.footerItems.clear();
        this.footerItems.addAll(footerItems);
        singleItems.clear();
        rebuildItems();
    }

    public void applyFooterItems(List<RadioItem> items) {
        // Appends straight into the adapter's current list without storing the items in any
        // section, so the next rebuildItems call from any setter drops them.
        addItems(items);
    }

    private void updateBannerFlag() {
        // Only a non-empty content list sets the latch. For example, content ending in a type 14
        // banner makes hasBannerLast true, and applyEntitySpan then sets sort order 10.
        if (contentItems != null && contentItems.size() > 0) {
            RadioItem lastItem = contentItems.get(contentItems.size() - 1);
            int viewType = lastItem.getViewType();
            if (viewType == 7 || viewType == 14) {
                hasBannerLast = true;
            } else if (viewType == 3) {
                hasBannerLast = false;
            }
            flagInitialized = true;
        }
    }

    private void rebuildItems() {
        this.clearItems();
        this.addItems(topItems);
        this.addItems(secondItems);
        this.addItems(contentItems);
        // Runs after content is added but before applyEntitySpan reads the flag, so the first
        // non-empty content list already affects the entity module in the same rebuild.
        if (!flagInitialized) {
            updateBannerFlag();
        }
        this.addItems(entityItems);
        applyEntitySpan();
        this.addItems(footerItems);
        this.addItems(singleItems);
        this.addItems(pendingItems);
    }

    private void applyEntitySpan() {
        if (contentItems != null && contentItems.size() > 0) {
            if (entityItems != null && entityItems.size() > 0) {
                // The first entity item must be a VipTagsRecommendListAdapter, or the cast throws
                // ClassCastException. Nothing is changed while content or entity is empty.
                VipTagsRecommendListAdapter listAdapter = (VipTagsRecommendListAdapter) entityItems.get(0);
                // A banner last puts the module at position 10; otherwise at 9.
                if (hasBannerLast) {
                    listAdapter.setSortOrder(10);
                } else {
                    listAdapter.setSortOrder(9);
                }
            }
        }
    }

    @Override
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }
}
