/*
 * Adapts a list made of an optional title header, an optional chip header with at most three tags,
 * then rows of up to three playlist cards, and sometimes a final toggle row. setData builds
 * allRows from at most the first 18 items. updateRows copies the visible part into rows, which
 * holds two rows when collapsing is on and the list is not expanded, and appends a marker row when
 * collapsing applies. getItemViewType turns positions into four view types, and getView sends each
 * type to its own builder. Tag clicks open SpecialSimilarTagFragment, and card clicks go to
 * ItemListener. A NotifyFilter can suppress notifyDataSetChanged.
 */
package com.zaltatro.android.netmusic.bills.special.superior.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.SpecialSimilarTagFragment;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.bills.special.superior.action.SpecialHelper;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SimilarTagTextView;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialData;
import com.zaltatro.android.netmusic.discovery.special.DiscoverySpecialManager;
import com.zaltatro.android.netmusic.search.widget.FlowLayout2;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import android.support.percent.PercentRelativeLayout;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.musicv3.SpecialItemTagView;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

public class SpecialTagAdapter extends BaseAdapter implements SkinAware {
    /**
     * The view type returned for the title header, which sits only at position 0.
     */
    private final int headerType = 2;
    private Context context;
    private NotifyFilter notifyFilter;
    private boolean hasHeader = false;
    /**
     * When false, createRowView and createItemView inflate fresh views and ignore holders cached
     * on convertView.
     */
    private boolean reuseViews = true;
    private View headerView;
    private ItemListener itemListener;
    /**
     * Tag chips are collected here so that updateSkin can recolor them.
     */
    private List<SkinAware> skinViews = new ArrayList<SkinAware>();
    private DelegateFragment fragment;
    /**
     * These are static, so every instance shares them and the latest updateDimens call sets the
     * value for all of them.
     */
    private static int itemSpacing = 6;
    private static int bottomPadding = 14;
    /**
     * Does nothing when there is no network or when the clicked view's tag is not a SpecialTag.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        public void onTagClick(View v) {
            if (DisplayUtils.isNetworkAvailable(context) != true) {
                return;
            }

            if ((v.getTag() == null) || (v.getTag() instanceof DiscoverySpecialData.SpecialTag == false)) {
                return;
            }
            DiscoverySpecialData.SpecialTag tag = (DiscoverySpecialData.SpecialTag)v.getTag();
            Bundle args = new Bundle();
            args.putString("title_key", tag.name);
            args.putInt("tag_id", tag.id);
            args.putString("key_custom_source", "分类标签歌单");
            // Also writes into the host fragment's own arguments, so that fragment must have
            // arguments set.
            fragment.getArguments().putString("key_custom_identifier", "分类标签歌单");
            fragment.startFragment(SpecialSimilarTagFragment.class, args);

            com.zaltatro.framework.statistics.easytrace.EasyTraceEvent event = com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.SPECIAL_TAG_CLICK;
            EasyTraceTask task = new EasyTraceTask(fragment.getContext(), event, tag.name);
            com.zaltatro.framework.service.util.BackgroundServiceUtil.trace(task);
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            onTagClick(v);
        }
    };
    /**
     * The screen width minus 48dp, divided by three. For a 1080px screen at density 3, that is
     * (1080 - 144) / 3 = 312px per card.
     */
    private int itemWidth;
    /**
     * The visible rows, possibly ending in a marker row. allRows keeps every built row, so the
     * toggle can rebuild this list.
     */
    private List<RowData> rows = new ArrayList<RowData>();
    private List<DiscoverySpecialData.SpecialTag> tags = new ArrayList<DiscoverySpecialData.SpecialTag>();
    private TagHeaderHolder headerHolder;
    private int tagTopMargin;
    private int tagHeight;
    private int tagLeftMargin;
    // all rows before collapsing
    private List<RowData> allRows = new ArrayList<RowData>();
    private boolean collapseEnabled;
    /**
     * Flipped by the toggle row. It decides whether updateRows shows all rows or only the first
     * two.
     */
    private boolean expanded = false;

    public SpecialTagAdapter(DelegateFragment fragment, boolean hasHeader) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.hasHeader = hasHeader;

        // skinViews is still empty at this point, so this call recolors nothing.
        updateSkin();
        updateDimens(true);
        collapseEnabled = SpecialHelper.isMusicZoneEnabled();
    }

    public void setNotifyFilter(NotifyFilter filter) {
        this.notifyFilter = filter;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getCount() {
        int count = headerCount();
        int rowCount = rows != null ? rows.size() : 0;
        // When the title header is enabled and there are no rows, the whole list is empty and both
        // headers are hidden. With the title header, one tag and four rows, the count is 2 + 4 =
        // 6.
        if (rowCount == 0 && hasHeader) {
            return 0;
        }
        return count + rowCount;
    }

    @Override
    public Object getItem(int position) {
        int requestCount = headerCount();
        // Header positions, and positions past the last row, give null.
        if (rows != null && (position - requestCount >= 0) && (position - requestCount < rows.size())) {
            return rows.get(position - requestCount);
        }
        return null;
    }

    public DiscoverySpecialData.SpecialItem getSpecialItem(int position) {
        // The position here counts cards, not list positions. For example, 4 gives row 1, column
        // 1. A marker row has no items and returns null.
        int rIndex = position / RowData.SIZE;
        int cIndex = position % RowData.SIZE;
        if (rows == null) {
            return null;
        }
        if (rIndex < 0 || rIndex >= rows.size()) {
            return null;
        }
        List<DiscoverySpecialData.SpecialItem> items = rows.get(rIndex).items;
        if (items == null || cIndex < 0 || cIndex >= items.size()) {
            return null;
        }
        return items.get(cIndex);
    }

    public int getRowCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public long getItemId(int position) {
        // Header positions produce negative ids.
        return position - headerCount();
    }

    /**
     * Returns 0, 1 or 2: one for the title header, plus one when any tags are present.
     */
    private int headerCount() {
        int count = 0;
        if (hasHeader) {
            count += 1;
        }
        count += tags != null && tags.size() > 0 ? 1 : 0;

        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            // The tag header ignores convertView and always returns the single cached view.
            case 0: {
                convertView = createTagHeader();
                break;
            }
            case 1: {
                convertView = createRowView(position, convertView, parent);
                break;
            }
            case 2: {
                View headerView = convertView;
                headerView = createHeaderView(headerView, parent);
                convertView = headerView;
                // Kept so that getHeaderView can expose the title header after it has been shown.
                this.headerView = headerView;
                break;
            }
            case 3: {
                convertView = createMoreView(convertView, parent);
                break;
            }
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public int getItemViewType(int position) {
        int count = headerCount();
        if (hasHeader && position == 0) {
            return headerType;
        }
        // With both headers, position 0 has already returned as the title header and position 1 is
        // the tag chips. When the count is 1 and the title header is on, position 0 has already
        // returned above, so this branch only catches the tag-only case.
        if (count == 2 && position == 1) {
            return 0;
        }
        if (count == 1 && position == 0) {
            return 0;
        }
        Object item = getItem(position);
        // Rows flagged isMore use the toggle layout. Every other position falls through to a card
        // row.
        if (item != null && (item instanceof RowData) && ((RowData)item).isMore) {
            return 3;
        }
        return 1;
    }

    public View getHeaderView() {
        return headerView;
    }

    private View createHeaderView(View view, ViewGroup parent) {
        // A recycled header is returned as it is, so the subtitle keeps the text it got when first
        // inflated.
        if (view != null) {
            return view;
        }
        view = LayoutInflater.from(context).inflate(R.layout.bcs, parent, false);
        // consume clicks on the header
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        TextView subTitle = (TextView)view.findViewById(R.id.jfg);
        String subTitleContent = context.getString(R.string.bec);
        boolean personFm = AudioEffectPreferences.getInstance().isPersonFmEnabled();
        // When the preference is off, the literal text is used; otherwise the string resource is
        // used.
        subTitle.setText(!personFm ? "热门歌单" : subTitleContent);
        return view;
    }

    private View createTagHeader() {
        // Built once and cached. The chips reflect the tags present when the holder is first
        // built, and the divider is hidden if there were none.
        if (headerHolder == null || headerHolder.rootView == null) {
            headerHolder = new TagHeaderHolder();
            headerHolder.rootView = fragment.getLayoutInflater(null).inflate(R.layout.bct, null);
            // consume clicks on the header
            headerHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            headerHolder.divider = headerHolder.rootView.findViewById(R.id.jfj);
            headerHolder.tagLayout = (FlowLayout2)headerHolder.rootView.findViewById(R.id.jfl);
            if (tags != null && tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    SimilarTagTextView tagView = createTagView(tags.get(i));
                    skinViews.add(tagView);
                    headerHolder.tagLayout.addView(tagView);
                }
            } else {
                headerHolder.divider.setVisibility(View.GONE);
            }
        }
        return headerHolder.rootView;
    }

    private SimilarTagTextView createTagView(DiscoverySpecialData.SpecialTag tag) {
        ViewGroup.LayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tagHeight);
        ((ViewGroup.MarginLayoutParams)params).topMargin = tagTopMargin;
        ((ViewGroup.MarginLayoutParams)params).leftMargin = tagLeftMargin;
        SimilarTagTextView view = new SimilarTagTextView(context);
        // The horizontal padding is half the height, so a 22dp chip gets 11dp on each side.
        view.setPadding(tagHeight / 2, 0, tagHeight / 2, 0);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(params);
        view.setTextSize(11);
        view.setText(tag.name);
        view.setIncludeFontPadding(false);
        // The view tag carries the SpecialTag that tagClickListener reads back.
        view.setTag(tag);
        view.setOnClickListener(tagClickListener);
        view.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));

        return view;
    }

    public void updateDimens(boolean reuseViews) {
        this.reuseViews = reuseViews;
        tagLeftMargin = DisplayUtil.dipToPixels(context, 12f);
        tagHeight = DisplayUtil.dipToPixels(context, 22f);
        tagTopMargin = DisplayUtil.dipToPixels(context, 5f);
        itemWidth = (DisplayUtil.getScreenWidth(context) - DisplayUtil.dipToPixels(context, 48f)) / 3;
        itemSpacing = DisplayUtils.dipToPixels(context, 4.5f);
        bottomPadding = DisplayUtils.dipToPixels(context, 14f);
    }

    /**
     * allRows must not be null. With five rows and collapsing on, the collapsed state holds rows 0
     * and 1 plus a marker, and the expanded state holds all five plus a marker for collapsing
     * again. With two rows or fewer, or with collapsing off, all rows are copied and no marker is
     * added.
     */
    public void updateRows(List<RowData> allRows) {
        // 默认展示 2 行，
        int rowCount = allRows.size();
        boolean isMore = false;
        if (rowCount > 2 && collapseEnabled) {
            rowCount = expanded ? rowCount : 2;
            isMore = true;
        } else {
            rowCount = allRows.size();
            isMore = false;
        }
        // A new list replaces rows, so earlier list references are not changed.
        this.rows = new ArrayList<RowData>();
        for (int i = 0; i < rowCount; i++) {
            RowData row = allRows.get(i);
            rows.add(row);
        }
        if (isMore) {
            RowData moreRow = new RowData();
            moreRow.isMore = true;
            rows.add(moreRow);
        }
    }

    public void setData(DiscoverySpecialData data) {
        if (data != null) {
            if (rows != null) {
                rows = null;
            }
            if (allRows != null) {
                allRows = null;
            }

            // With no items, rows stays null. getCount then reports only the headers, or zero when
            // the title header is enabled.
            if (data.items != null && data.items.size() > 0) {
                allRows = buildRows(data.items);
                updateRows(allRows);
            } else {
                allRows = null;
            }

            if (data.tags != null) {
                // At most the first three tags are appended to tags.
                int tagCount = data.tags.size() > 3 ? 3 : data.tags.size();
                for (int i = 0; i < tagCount; i++) {
                    tags.add(data.tags.get(i));
                }
            }
        } else {
            // Null data clears the rows but leaves the tags untouched.
            allRows = null;
            rows = null;
        }
    }

    private List<RowData> buildRows(List<DiscoverySpecialData.SpecialItem> items) {
        List<RowData> rows = new ArrayList<RowData>();
        int i = 0;

        // The input is capped at 18 items, which makes at most six rows. Eight items give rows of
        // 3, 3 and 2. The inner break ends a partial last row.
        int itemCount = 18 > items.size() ? items.size() : 18;
        for (i = 0; i < itemCount; i += RowData.SIZE) {
            RowData row = new RowData();
            row.addItem(items.get(i));
            for (int j = 1; j < RowData.SIZE; j++) {
                if (items.size() <= i + j)
                    break;
                row.addItem(items.get(i + j));
            }
            rows.add(row);
        }
        return rows;
    }

    public View createItemView(final DiscoverySpecialData.SpecialItem item, View view, ViewGroup parent) {
        SpecialItemHolder holder = null;
        // A holder is reused only if reuse is on and the view's tag is an item holder. Otherwise a
        // new card is inflated.
        if (view != null && reuseViews) {
            Object cached = view.getTag();
            if (cached instanceof SpecialItemHolder) {
                holder = (SpecialItemHolder)cached;
            }
        }
        if (holder == null) {
            view = fragment.getLayoutInflater(null).inflate(R.layout.bcr, null);
            holder = new SpecialItemHolder(view);
        }
        if (item != null) {
            String url = null;
            // imageUrl is preferred, with thumbUrl as the fallback, and each uses a different size
            // argument. If both are empty, url stays null.
            if (!TextUtils.isEmpty(item.imageUrl)) {
                url = DisplayUtils.getSizedImageUrl(context, item.imageUrl, 3, false);
            } else if (!TextUtils.isEmpty(item.thumbUrl)) {
                url = DisplayUtils.getSizedImageUrl(context, item.thumbUrl, 1, false);
            }
            try {
                Glide.with(context).load(url)
                        .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(holder.cover);
                holder.playIcon.setImageResource(R.drawable.c83);
                Drawable drawable = context.getResources().getDrawable(R.drawable.ehw);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.playCountView.setCompoundDrawables(drawable, null, null, null);
                holder.playCountView.setCompoundDrawablePadding(DisplayUtils.dipToPixels(context, 5));
            } catch (OutOfMemoryError ooe) {
            }
            String playCount = CountFormatter.format(item.playCount);
            holder.playCountView.setText(playCount);
            holder.playCountView.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.titleView.setText(item.title);
            // When the manager is disabled, the menu button is hidden. When it is enabled, it gets
            // a listener bound to this item.
            if (DiscoverySpecialManager.getInstance().isEnabled()) {
                holder.menuButton.setOnClickListener(new View.OnClickListener() {
                    public void onMenuClick(View v) {
                        if ((item != null) && (itemListener != null)) {
                            itemListener.onItemMenuClick(v, item);
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        onMenuClick(v);
                    }
                });
            } else {
                holder.menuButton.setVisibility(View.GONE);
            }
            // A pay-block template shows the badge and hides the tag view. Otherwise
            // parseTransParam decides whether the tag view shows. If neither applies, both are
            // hidden.
            if (MusicFeeUtils.isPayBlockTplEnabled(item.getSpecial_tag())) {
                PlayerUtils.showViews(new View[]{holder.badgeView});
                PlayerUtils.hideViews(new View[]{holder.tagView});
            } else if (MusicFeeUtils.parseTransParam(item.getSpecial_tag())) {
                PlayerUtils.hideViews(new View[]{holder.badgeView});
                PlayerUtils.showViews(new View[]{holder.tagView});
            } else {
                PlayerUtils.hideViews(new View[]{holder.badgeView});
                PlayerUtils.hideViews(new View[]{holder.tagView});
            }
        }
        // Both listeners are replaced on each call so that they capture the current item.
        view.setOnClickListener(new View.OnClickListener() {
            public void onRowClick(View v) {
                itemListener.onItemClick(v, item);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onRowClick(v);
            }
        });

        // The long click returns true, which consumes the event, and it passes hasHeader on to the
        // listener.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onRowLongClick(View v) {
                itemListener.onItemLongClick(v, item, hasHeader);
                return true;
            }

            @Override
            public boolean onLongClick(View v) {
                try {
                    DataCollector.getInstance().trackLongClick(v);
                } catch (Throwable e) {
                }
                return onRowLongClick(v);
            }
        });
        return view;
    }

    public View createMoreView(View view, ViewGroup parent) {
        // The holder is recovered from the view tag that is set below.
        MoreHolder holder = (view != null) ? (MoreHolder)view.getTag() : null;
        if (holder == null) {
            view = LayoutInflater.from(context).inflate(R.layout.bc4, null, false);

            holder = new MoreHolder();
            holder.moreContainer = view.findViewById(R.id.jdt);
            holder.arrowView = (ImageView)view.findViewById(R.id.jdv);
            holder.moreText = (TextView)view.findViewById(R.id.jdu);
        }
        holder.moreContainer.setOnClickListener(new View.OnClickListener() {
            public void onMoreClick(View v) {
                // The toggle flips expanded, rebuilds rows from allRows, and then notifies, which
                // the filter may still suppress.
                expanded = !expanded;
                updateRows(allRows);
                notifyDataSetChanged();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onMoreClick(v);
            }
        });
        holder.moreText.setText(expanded ? "收起" : "查看更多");
        // The text and arrow rotation follow expanded: -90 degrees when expanded and 90 when
        // collapsed.
        holder.arrowView.setRotation(expanded ? -90f : 90f);
        view.setTag(holder);
        // consume clicks outside the toggle
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }

    private class MoreHolder {
        private View moreContainer;
        private ImageView arrowView;
        private TextView moreText;
    }

    public View createRowView(int position, View view, ViewGroup parent) {
        RowHolder holder = null;
        // The row container is a plain LinearLayout, and its tag is the RowHolder.
        if (view != null && reuseViews) {
            Object cached = view.getTag();
            if (cached instanceof RowHolder) {
                holder = (RowHolder)cached;
            }
        }
        if (holder == null) {
            LinearLayout container = new LinearLayout(context);
            view = container;
            container.setOrientation(LinearLayout.HORIZONTAL);
            holder = new RowHolder(container);
        }
        if (rows != null) {
            final int count = headerCount();
            // position must be a row position, meaning one at or after the headers.
            RowData row = rows.get(position - count);

            if (row != null) {
                List<View> views = new ArrayList<View>();
                int i = 0;
                while (i < row.items.size()) {
                    // The existing children are passed in as convertViews before removeAllViews,
                    // so the cards can be reused. Clearing the container first would give
                    // createItemView null for every child.
                    views.add(createItemView(row.items.get(i), holder.container.getChildAt(i), holder.container));
                    i++;
                }
                holder.container.removeAllViews();
                i = 0;
                while (i < row.items.size()) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    int left = itemSpacing;
                    int right = itemSpacing;
                    params.rightMargin = right;
                    params.leftMargin = left;
                    // Each card is focusable and clickable, and its descendants cannot take focus,
                    // so the whole card acts as one touch target.
                    views.get(i).setFocusable(true);
                    views.get(i).setClickable(true);
                    if (views.get(i) instanceof ViewGroup) {
                        ((ViewGroup)views.get(i)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }
                    holder.container.addView(views.get(i), params);
                    int dip10 = DisplayUtil.dipToPixels(context, 10.5f);
                    // Side padding is 10.5dp with bottomPadding below. It is set to the same
                    // values on every pass of the loop.
                    holder.container.setPadding(dip10, 0, dip10, bottomPadding);
                    ++i;
                }
            }
        }
        return view;
    }

    public void setItemListener(ItemListener listener) {
        itemListener = listener;
    }

    @Override
    public void updateSkin() {
        if (skinViews != null && skinViews.size() > 0) {
            for (SkinAware view : skinViews) {
                view.updateSkin();
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        boolean force = false;
        if (notifyFilter != null) {
            // A filter that returns true skips the refresh. Without a filter, every call
            // refreshes.
            force = !notifyFilter.shouldSkipNotify();
        } else {
            force = true;
        }
        if (force) {
            super.notifyDataSetChanged();
        }
    }

    private static class RowHolder {
        public LinearLayout container;

        public RowHolder(LinearLayout container) {
            this.container = container;
            // The holder is stored on the container so that createRowView can recover it from
            // convertView.
            this.container.setTag(this);
        }
    }

    private class SpecialItemHolder {
        public ImageView cover;
        public ImageButton menuButton;
        public TextView titleView;
        public TextView playCountView;
        public ImageView playIcon;
        public ImageView badgeView;
        public SpecialItemTagView tagView;
        public View coverContainer;

        public SpecialItemHolder(View view) {
            this.cover = (ImageView)view.findViewById(R.id.ao8);
            this.menuButton = (ImageButton)view.findViewById(R.id.aog);
            this.titleView = (TextView)view.findViewById(R.id.aow);
            this.playCountView = (TextView)view.findViewById(R.id.ckj);
            this.playIcon = (ImageView)view.findViewById(R.id.aob);
            this.coverContainer = view.findViewById(R.id.jff);
            this.tagView = (SpecialItemTagView)view.findViewById(com.zaltatro.common.R.id.commom_special_item_tag_view);
            this.tagView.setBackgroundDirection(2);
            // The cover and its container share one square params object that is itemWidth on each
            // side.
            PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(itemWidth, itemWidth);
            this.cover.setLayoutParams(params);
            this.cover.requestLayout();

            this.badgeView = (ImageView)view.findViewById(R.id.jdy);
            this.coverContainer.setLayoutParams(params);
            this.coverContainer.requestLayout();

            view.setTag(this);
        }
    }

    private class TagHeaderHolder {
        View rootView;
        View divider;
        FlowLayout2 tagLayout;
    }

    /**
     * A row holds up to SIZE cards. A marker row, flagged by isMore, keeps an empty items list.
     */
    private static class RowData {
        public static final int SIZE = 3;
        public List<DiscoverySpecialData.SpecialItem> items = new ArrayList<DiscoverySpecialData.SpecialItem>();
        // 标记 More
        public boolean isMore;

        public void addItem(DiscoverySpecialData.SpecialItem item) {
            items.add(item);
        }
    }

    public static interface ItemListener {
        void onItemClick(View listView, DiscoverySpecialData.SpecialItem item);

        void onItemLongClick(View listView, DiscoverySpecialData.SpecialItem item, boolean hasHeader);

        void onItemMenuClick(View v, DiscoverySpecialData.SpecialItem item);
    }

    /**
     * Returning true from shouldSkipNotify makes notifyDataSetChanged do nothing.
     */
    public static interface NotifyFilter {
        boolean shouldSkipNotify();
    }
}
