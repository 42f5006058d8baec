/*
 * Feeds a RecyclerView of radio recommendation rows. Content arrives through setters for separate
 * section lists: head, tags, rank, category, primary, secondary, more, extra, and a single
 * selected item. Each setter calls refreshItems, which clears the flat item list and re-adds the
 * sections in a fixed order. That order depends on showFullList, on whether the nav fragment has
 * cached data, and on KuqunUtils.getCachedMaxCount. Each RadioItem supplies its own view type and
 * span size, and createItemHolder maps the view type to a holder class; holders attached to the
 * window are tracked so notifyHolders can update them.
 */
package com.zaltatro.android.netmusic.radio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.AudiobookSimpleItem;
import com.zaltatro.android.audiobook.BookContentItem;
import com.zaltatro.android.audiobook.FooterItem;
import com.zaltatro.android.audiobook.PlaybackItem;
import com.zaltatro.android.audiobook.ProgramNavFragment;
import com.zaltatro.android.audiobook.n.AnchorEntranceManager;
import com.zaltatro.android.audiobook.n.AnchorStatusResult;
import com.zaltatro.android.audiobook.asset.list.ProgramTagsItem;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.helper.AudiobookListBuilder;
import com.zaltatro.android.audiobook.kuqun.KuqunFollowViewHolder;
import com.zaltatro.android.audiobook.mainv2.abs.BannerAdapter;
import com.zaltatro.android.audiobook.rec.BookRecAdapter;
import com.zaltatro.android.audiobook.rec.callback.ItemSelectListener;
import com.zaltatro.android.audiobook.rec.holder.AlbumItemHolder;
import com.zaltatro.android.audiobook.rec.holder.AnchorEntryHolder;
import com.zaltatro.android.audiobook.rec.holder.AnchorHolder;
import com.zaltatro.android.audiobook.rec.holder.AudioBookMoreViewHolder;
import com.zaltatro.android.audiobook.rec.holder.AudioBookRadioViewHolder;
import com.zaltatro.android.audiobook.rec.holder.BannerHolder;
import com.zaltatro.android.audiobook.rec.holder.EntranceHolder;
import com.zaltatro.android.audiobook.rec.holder.FeaturedAlbumHolder;
import com.zaltatro.android.audiobook.rec.holder.KuqunAlbumHolder;
import com.zaltatro.android.audiobook.rec.holder.PointRollHolder;
import com.zaltatro.android.audiobook.rec.holder.RecAlbumHolder;
import com.zaltatro.android.audiobook.rec.holder.RecGridHolder;
import com.zaltatro.android.audiobook.rec.holder.RecNavHolder;
import com.zaltatro.android.audiobook.rec.holder.RecPlaceholderHolder;
import com.zaltatro.android.audiobook.rec.holder.RecSectionHolder;
import com.zaltatro.android.audiobook.rec.holder.RecSingleAlbumHolder;
import com.zaltatro.android.audiobook.rec.holder.RecSkeletonHolder;
import com.zaltatro.android.audiobook.rec.holder.RecommendGridHolder;
import com.zaltatro.android.audiobook.rec.holder.TagHolder;
import com.zaltatro.android.audiobook.rec.holder.TopicAlbumHolder;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.utils.ListUtils;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.netmusic.radio.holder.RadioHeaderView;
import com.zaltatro.android.netmusic.radio.holder.RadioHeaderHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class RadioRecAdapter extends BookRecAdapter
        implements BannerAdapter {
    /**
     * Set in createItemHolder to the most recently created type-18 holder.
     */
    private AudioBookMoreViewHolder moreHolder;
    private LayoutInflater inflater;
    private ArrayList<RadioItem> headItems = new ArrayList<>();
    private ArrayList<RadioItem> recommendItems = new ArrayList<>();
    private ArrayList<RadioItem> tagItems = new ArrayList<>();
    private ArrayList<RadioItem> rankItems = new ArrayList<>();
    private ArrayList<RadioItem> moreItems = new ArrayList<>();
    private ProgramTagsItem tagsHolder = new ProgramTagsItem();
    private ArrayList<RadioItem> extraItems = new ArrayList<>();
    private ArrayList<RadioItem> categoryItems = new ArrayList<>();
    private ArrayList<RadioItem> primaryItems = new ArrayList<>();
    private ArrayList<RadioItem> secondaryItems = new ArrayList<>();
    private ArrayList<RadioItem> bottomItems = new ArrayList<>();
    /**
     * Holds at most one item, which setSelectedItem replaces.
     */
    private ArrayList<RadioItem> selectedItems = new ArrayList<>();
    private View headerView;
    private ProgramNavFragment navFragment;
    private ItemSelectListener recCallback;
    private Context context;
    private boolean showFullList = true;
    /**
     * When true, the bottom rows close the partial list; when false, the selected item does.
     * setSelectedItem sets it false and setPrimaryAndSecondaryItems sets it true.
     */
    private boolean useSelectedItems = false;
    /**
     * Set by onHeaderShown. While it is false and there is no cached data, the partial list shows
     * placeholder rows around the head items.
     */
    private boolean headerShown = false;
    /**
     * Holds each attached AudioBookBaseViewHolder once; holders are added on attach and removed on
     * detach.
     */
    private List<AudioBookBaseViewHolder> attachedItems = new ArrayList<AudioBookBaseViewHolder>();

    public RadioRecAdapter(ProgramNavFragment navFragment) {
        super(navFragment.getContext());
        this.navFragment = navFragment;
        context = navFragment.getContext();
        inflater = navFragment.getLayoutInflater(null);
        initDefaultItems();
    }

    public void setRecCallback(ItemSelectListener recCallback) {
        this.recCallback = recCallback;
    }

    private void initDefaultItems() {
        // Every list ends with these two rows, the playback item before the footer, except the
        // partial list when it shows a selected item.
        bottomItems.add(new PlaybackItem(9));
        bottomItems.add(new FooterItem());
    }

    /** The rows are built as they bind, so no holders are kept ready (BannerAdapter). */
    @Override
    public void initHolders() {
    }

    @Override
    public void notifyHolders() {
        // Only holders on screen are updated, because detached ones have already been removed from
        // the list.
        for (AudioBookBaseViewHolder holder : attachedItems) {
            holder.updateView();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((KGBookRecRecyclerView.BookRecViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public KGBookRecRecyclerView.BookRecViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Types 27, 28 and 29 are the placeholder rows added by addHeaderItems.
        if (viewType == 27) {
            return new RecSkeletonHolder(inflater.inflate(R.layout.c96, parent, false),
                    navFragment);
        }

        if (viewType == 30) {
            return new RecNavHolder(inflater.inflate(R.layout.c9_, parent, false), navFragment);
        }
        if (viewType == 28) {
            return new RecPlaceholderHolder(inflater.inflate(R.layout.c97, parent, false), navFragment);
        }
        if (viewType == 29) {
            return new RecGridHolder(inflater.inflate(R.layout.c99, parent, false), navFragment);
        }
        if (viewType == 1) {
            // Inflated without a parent, unlike the other rows.
            return new RadioHeaderView(inflater.inflate(R.layout.b5j, null), navFragment);
        } else if (viewType == 4) {
            return new AlbumItemHolder(inflater.inflate(R.layout.b4g, parent, false), navFragment);
        } else if (viewType == 3 || viewType == 51) {
            return new RecSingleAlbumHolder(inflater.inflate(R.layout.a6w,
                    parent, false), navFragment);
        } else if (viewType == 13) {
            return new RecAlbumHolder(inflater.inflate(R.layout.a6v,
                    parent, false), navFragment);
        } else if (viewType == 8) {
            return new TagHolder(inflater.inflate(R.layout.b4v,
                    parent, false), navFragment);
        } else if (viewType == 5) {
            return new RecSectionHolder(inflater.inflate(R.layout.a6x,
                    parent, false), navFragment);
        } else if (viewType == 17) {
            return new AnchorEntryHolder(inflater.inflate(R.layout.a6y,
                    parent, false), navFragment);
        } else if (viewType == 18) {
            // The reference is kept in moreHolder; each new type-18 holder replaces the previous
            // one.
            moreHolder = new AudioBookMoreViewHolder(inflater.inflate(R.layout.a55,
                    parent, false), navFragment);
            return moreHolder;

        } else if (viewType == 19) {
            return new AudioBookRadioViewHolder(inflater.inflate(R.layout.a6w,
                    parent, false), navFragment);
        } else if ((viewType == 9)) {
            return new AnchorHolder(inflater.inflate(R.layout.b3v,
                    parent, false), navFragment, 2);
        } else if ((viewType == 6)) {
            return new TopicAlbumHolder(inflater.inflate(R.layout.ail,
                    parent, false), navFragment);
        } else if (7 == viewType) {
            return new KuqunAlbumHolder(inflater.inflate(R.layout.b4y, parent, false), navFragment);
        } else if (0 == viewType) {
            return new PointRollHolder(inflater.inflate(R.layout.b43, parent, false), navFragment);
        } else if (viewType == 2) {
            // Wraps the view passed to setHeaderView, which must be set before a type-2 row is
            // created.
            return new RadioHeaderHolder(headerView,
                    navFragment);
        } else if (viewType == 11) {
            return new RecommendGridHolder(inflater.inflate(R.layout.a5z, parent, false), navFragment);
        } else if (viewType == 12) {
            return new EntranceHolder(inflater.inflate(R.layout.b4k, parent, false), navFragment, recCallback);
        } else if (viewType == 14) {
            return new FeaturedAlbumHolder(inflater.inflate(R.layout.b4q, parent, false), navFragment);
        } else if (viewType == 15) {
            return new BannerHolder(inflater.inflate(R.layout.b4w, parent, false), navFragment);
        } else if (viewType == 33) {
            return new KuqunFollowViewHolder(inflater.inflate(R.layout.am2, parent, false), navFragment);
        } else if (viewType == FooterItem.VIEW_TYPE) {
            // the closing row: empty space the height of the playing bar
            View footer = new View(parent.getContext());
            // -1 is MATCH_PARENT, so the spacer spans the full width.
            footer.setLayoutParams(new RecyclerView.LayoutParams(-1,
                    parent.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_playing_bar_height)));
            return new BookRecAdapter.WrapperHolder(footer);
        } else {
            return null;
        }
    }

    /**
     * Offers the status result to every item that is a StatusFilter. The loop does not stop at the
     * first acceptance, and the result is true if any item accepted it.
     */
    public boolean handleStateChange(AnchorStatusResult item) {
        boolean consumed = false;
        for (RadioItem i : (List<RadioItem>) getItems()) {
            if (i instanceof AnchorEntranceManager.StatusFilter) {
                if (((AnchorEntranceManager.StatusFilter) i).accept(item)) {
                    consumed = true;
                }
            }
        }
        return consumed;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The contains check keeps a holder from being listed twice if attachment is reported
        // again.
        if (holder instanceof AudioBookBaseViewHolder && !attachedItems.contains(holder)) {
            attachedItems.add((AudioBookBaseViewHolder) holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // The holder is removed first so notifyHolders no longer touches it; then the base class's
        // detach handling runs through detachHolder.
        attachedItems.remove(holder);
        detachHolder((KGBookRecRecyclerView.BookRecViewHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((KGBookRecRecyclerView.BookRecViewHolder) holder);
    }

    public void recycleHolder(KGBookRecRecyclerView.BookRecViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void bindHolder(KGBookRecRecyclerView.BookRecViewHolder holder, int position) {
        if (holder != null) {
            // The background is white when the skin asks for white, except for view type 2 rows,
            // which stay transparent (0).
            holder.itemView
                    .setBackgroundColor(getItemViewType(position) != 2
                            && SkinUtils.shouldUseWhiteBackground() ? 0xFFFFFFFF : 0);
            holder.bindData(getItem(position), position);
        }
    }

    public int getItemSpanSize(int position) {
        // Each item reports its own span; a position with no item takes 4.
        if (getItem(position) != null) {
            return ((RadioItem) getItem(position)).getSpanSize();
        } else {
            return 4;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to the base class's view type only when there is no item at the position.
        if (getItem(position) != null) {
            return ((RadioItem) getItem(position)).getViewType();
        } else {
            return super.getItemViewType(position);
        }
    }

    public void setHeadItems(ArrayList<RadioItem> headItems) {
        // Keeps the caller's list object itself, unlike the other setters, which go through
        // ListUtils.replaceContent.
        this.headItems = headItems;
        refreshItems();
    }

    public void setSelectedItem(RadioItem item) {
        // Replaces any earlier selection and makes the partial list end with this item instead of
        // the bottom rows.
        selectedItems.clear();
        selectedItems.add(item);
        useSelectedItems = false;
        refreshItems();
    }

    public void setExtraItemsVisible(boolean visible) {
        if (visible) {
            // The placeholder is added only when the list is empty, and the list is rebuilt only
            // when visibility actually changes, so repeated calls add no duplicates.
            if (!CollectionUtils.isNotEmpty(extraItems)) {
                extraItems.add(new AudiobookSimpleItem());
                refreshItems();
            }
        } else if (CollectionUtils.isNotEmpty(extraItems)) {
            extraItems.clear();
            refreshItems();
        }
    }

    public void setTagsModel(ProgramTagsModel model) {
        // The holder keeps the model plus two truncated tag lists, one with a "more" entry and one
        // with a "collapse" entry. It is added to the list only when hasTags is true.
        tagsHolder.setTagsModel(model);
        tagsHolder.setAllTags(AudiobookListBuilder.truncateTagsWithMore(model));
        tagsHolder.setSelectedTags(AudiobookListBuilder.truncateTagsWithCollapse(model));
        refreshItems();
    }

    public void setTagItems(List<RadioItem> loadData) {
        ListUtils.replaceContent(tagItems, loadData);
        refreshItems();
    }

    public void setRankItems(List<RadioItem> loadData) {
        ListUtils.replaceContent(rankItems, loadData);
        refreshItems();
    }

    public void setCategoryItems(List<RadioItem> items) {
        ListUtils.replaceContent(categoryItems, items);
        refreshItems();
    }

    public void setPrimaryAndSecondaryItems(List<RadioItem> primary, List<RadioItem> secondary) {
        ListUtils.replaceContent(primaryItems, primary);
        ListUtils.replaceContent(secondaryItems, secondary);
        // Clears the selected item and makes the partial list end with the bottom rows again.
        selectedItems.clear();
        useSelectedItems = true;
        refreshItems();
    }

    public void setMoreItems(List<RadioItem> items) {
        ListUtils.replaceContent(moreItems, items);
        refreshItems();
        notifyDataSetChanged();
    }

    @Override
    public void onHeaderShown() {
        headerShown = true;
        refreshItems();
    }

    public void setShowFullList(boolean showFullList) {
        // Only stores the flag; it takes effect the next time a setter or onHeaderShown rebuilds
        // the list.
        this.showFullList = showFullList;
    }

    private void refreshItems() {
        // Each rebuild starts from an empty list, so no section is ever appended twice.
        clearItems();
        if (!showFullList) {
            // Partial list order: head items (with placeholders before data arrives),
            // recommendations only when data is cached, tags, the typed sections, then either the
            // bottom rows or the selected item.
            addHeaderItems();

            if (navFragment.hasCachedData()) {
                addItems(recommendItems);
            }

            if (tagsHolder.hasTags()) {
                addItem(tagsHolder);
            }
            addTypedItems(showFullList);
            if (useSelectedItems) {
                addItems(bottomItems);
            }
            if (!useSelectedItems) {
                addItems(selectedItems);
            }
        } else {
            // Full list: every section in order, always closed by the playback item and the
            // footer.
            addItems(headItems);
            addItems(recommendItems);

            if (tagsHolder.hasTags()) {
                addItem(tagsHolder);
            }

            addTypedItems(showFullList);
            addItems(bottomItems);
        }
    }

    private void addTypedItems(boolean fullList) {
        // The cached count decides where the more items go: before the tag items for 1, before
        // primary for 2, rank for 3, secondary for 4, category for 5, and at the end for anything
        // above 5. For 0 or less they are not added. Example: a count of 3 with cached data gives
        // tag, primary, more, rank, extra, secondary, category.
        int maxCachedPage = KuqunUtils.getCachedMaxCount();
        addItemsIf(maxCachedPage == 1, tagItems);
        addItemsIf(maxCachedPage == 2, primaryItems);
        addItemsIf(maxCachedPage == 3, rankItems);
        // Extra items always appear in the full list, but in the partial list only when data is
        // cached.
        if (fullList) {
            addItems(extraItems);
        } else if (navFragment.hasCachedData()) {
            addItems(extraItems);
        }
        addItemsIf(maxCachedPage == 4, secondaryItems);
        addItemsIf(maxCachedPage == 5, categoryItems);
        if (maxCachedPage > 5 && navFragment.hasCachedData()) {
            addItems(moreItems);
        }
    }

    // Inserts the "more" items in front of the given list when the condition holds
    private void addItemsIf(boolean condition, List<RadioItem> items) {
        // Besides the condition, the more items also need cached data; the given list itself is
        // added either way.
        if (condition && navFragment.hasCachedData()) {
            addItems(moreItems);
        }
        addItems(items);
    }

    private void addHeaderItems() {
        // Without cached data, and before the header has been shown, a type-27 row goes above the
        // head items and rows of types 28 and 29 go below them.
        if (!navFragment.hasCachedData() && !headerShown) {
            BookContentItem item = new BookContentItem();
            item.setViewType(27);
            addItem(item);
        }
        addItems(headItems);
        if (!navFragment.hasCachedData() && !headerShown) {
            BookContentItem item1 = new BookContentItem();
            item1.setViewType(28);
            addItem(item1);
            BookContentItem item2 = new BookContentItem();
            item2.setViewType(29);
            addItem(item2);
        }
    }

    public void detachHolder(KGBookRecRecyclerView.BookRecViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void refresh() {
    }
}
