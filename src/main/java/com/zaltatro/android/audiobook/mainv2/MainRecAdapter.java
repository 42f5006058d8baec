/*
 * Builds the recycler item list for a main page from six RadioItem sections, and maps each item's
 * view type and span size onto view holders. Each setter replaces one section and calls
 * rebuildItems, which re-adds the sections in the order main, extra, content, entity, single,
 * footer. setContentItems records whether the content ends in a type 44 item. setEntityItems uses
 * that flag to pick the text sizes of a leading MainTitleItem, so content must be set before
 * entities for the sizes to match.
 */
package com.zaltatro.android.audiobook.mainv2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.mainv2.abs.BannerAdapter;
import com.zaltatro.android.audiobook.mainv2.entity.MainTitleItem;
import com.zaltatro.android.audiobook.mainv2.widget.AlbumItemViewHolder;
import com.zaltatro.android.audiobook.mainv2.widget.HeaderViewHolder;
import com.zaltatro.android.audiobook.rec.BookRecAdapter;
import com.zaltatro.android.audiobook.rec.widget.AlbumHolder;
import com.zaltatro.android.audiobook.rec.widget.AudioFreeClassifyViewHolder;
import com.zaltatro.android.audiobook.rec.widget.AudioVipTopicBannerViewHolder;
import com.zaltatro.android.audiobook.rec.widget.RecVipEntryViewHolder;
import com.zaltatro.android.audiobook.rec.widget.RecVipHolder;
import com.zaltatro.android.audiobook.rec.widget.TagsHolder;
import com.zaltatro.android.audiobook.rec.widget.VipBannerHolder;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.netmusic.radio.viewholder.RadioTitleViewHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.utils.SkinUtils;

import java.util.ArrayList;
import java.util.List;

public class MainRecAdapter extends BookRecAdapter implements BannerAdapter {
    private DelegateFragment fragment;
    private LayoutInflater inflater;
    private View headerView;

    private ArrayList<RadioItem> mainItems = new ArrayList<>();
    private ArrayList<RadioItem> contentItems = new ArrayList<>();
    private ArrayList<RadioItem> extraItems = new ArrayList<>();
    private ArrayList<RadioItem> entityItems = new ArrayList<>();
    private ArrayList<RadioItem> footerItems = new ArrayList<>();
    private ArrayList<RadioItem> singleItems = new ArrayList<>();
    /**
     * Recomputed on every setContentItems call. A last item of type 44 makes it true, types 3, 7
     * and 14 make it false, and any other type keeps the previous value.
     */
    private boolean hasSpecialLast = false;

    public MainRecAdapter(DelegateFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.inflater = fragment.getLayoutInflater(null);
        // full-width row always placed after all other sections
        footerItems.add(new RadioItem() {
            @Override
            public int getSpanSize() {
                // With type 47 this row is always built as a RecVipHolder with span 12, whatever
                // the other sections contain.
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public KGBookRecRecyclerView.BookRecViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Any view type not listed returns null. Type 2 reuses the view from setHeaderView, so
        // that view must be set before a type 2 row is created.
        if (viewType == 2) {
            return new RadioTitleViewHolder(headerView, fragment);
        } else if (viewType == 41) {
            return new HeaderViewHolder(inflater.inflate(R.layout.a7c, parent, false), fragment);
        } else if (viewType == 3) {
            return new AlbumHolder(inflater.inflate(R.layout.a6w, parent, false), fragment);
        } else if (viewType == 14) {
            return new VipBannerHolder(inflater.inflate(R.layout.b4q, parent, false), fragment);
        } else if (viewType == 7) {
            return new AudioVipTopicBannerViewHolder(inflater.inflate(R.layout.b52, parent, false), fragment);
        } else if (viewType == 44) {
            return new AlbumItemViewHolder(inflater.inflate(R.layout.b63, parent, false), fragment);
        } else if (viewType == 45) {
            // Types 45 and 3 inflate the same layout but bind through different holder classes.
            return new AudioFreeClassifyViewHolder(inflater.inflate(R.layout.a6w, parent, false), fragment);
        } else if (viewType == 46) {
            return new TagsHolder(inflater.inflate(R.layout.b5g, parent, false), fragment);
        } else if(viewType == 47){
            return new RecVipHolder(inflater.inflate(R.layout.b5f, parent, false),fragment);
        } else if (viewType == 30) {
            return new RecVipEntryViewHolder(inflater.inflate(R.layout.t2, parent, false), fragment);
        }

        return null;
    }

    public void bindItemHolder(KGBookRecRecyclerView.BookRecViewHolder holder, int position) {
        if (holder != null) {
            int viewType = getItemViewType(position);
            // Type 2 rows stay transparent. Other rows are opaque white only while a skin is
            // enabled, and 0 otherwise resets any color left on a reused holder.
            holder.itemView.setBackgroundColor(viewType != 2 && SkinUtils.isSkinEnabled() ? 0xFF_FFFFFF : 0);
            holder.bindData(getItem(position), position);
        }
    }

    public int getSpanSizeAt(int position) {
        // A position without an item falls back to span 4.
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

    public void setMainItems(ArrayList<RadioItem> main) {
        // Stores the caller's list itself, not a copy.
        mainItems = main;
        rebuildItems();
    }

    public void setSingleItem(RadioItem bookItem) {
        // Replaces rather than appends. The content and entity setters clear this section again.
        singleItems.clear();
        singleItems.add(bookItem);
        rebuildItems();
    }

    public void setContentItems(List<RadioItem> items) {
        contentItems.clear();
        contentItems.addAll(items);
        singleItems.clear();
        // The flag is updated here, before any rebuild, but an already styled title is not
        // restyled until setEntityItems runs again.
        updateSpecialFlag();
        rebuildItems();
    }

    private void updateSpecialFlag() {
        if (contentItems != null && contentItems.size() > 0) {
            RadioItem lastItem = contentItems.get(contentItems.size() - 1);
            int viewType = lastItem.getViewType();
            // For example, content ending in a type 44 item sets the flag. A following
            // setEntityItems then gives the title sizes 19.5 and 17 instead of 26 and 17.
            if (viewType == 7 || viewType == 14
                    || viewType == 3) {
                hasSpecialLast = false;
            } else if (viewType == 44) {
                hasSpecialLast = true;
            }
        }
    }

    public void setExtraItems(List<RadioItem> items) {
        extraItems.clear();
        extraItems.addAll(items);
        rebuildItems();
    }

    public void setEntityItems(List<RadioItem> items) {
        entityItems.clear();
        entityItems.addAll(items);
        singleItems.clear();
        applyEntityStyle();
        rebuildItems();
    }

    private void applyEntityStyle() {
        if (entityItems != null && entityItems.size() > 0) {
            RadioItem radioItem = entityItems.get(0);
            // Only a MainTitleItem in first place is styled; any other first item and all later
            // entries are left unchanged.
            if (radioItem instanceof MainTitleItem) {
                MainTitleItem titleItem = (MainTitleItem) radioItem;
                if(hasSpecialLast){
                    titleItem.setTextSizes(19.5f,17f);
                }else{
                    titleItem.setTextSizes(26f,17f);
                }
            }
        }
    }

    private void rebuildItems() {
        // Each call is a full rebuild, so the footer row added in the constructor always ends the
        // list.
        this.clearItems();
        this.addItems(mainItems);
        this.addItems(extraItems);
        this.addItems(contentItems);
        this.addItems(entityItems);
        this.addItems(singleItems);
        addItems(footerItems);
    }

    @Override
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }
}
