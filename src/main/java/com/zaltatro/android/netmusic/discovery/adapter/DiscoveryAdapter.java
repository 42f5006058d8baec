/*
 * Flattens a DiscoveryData model into a list of typed rows for a ListView and binds each row type
 * to its own recycled layout. buildRows may put a recently-viewed section from MasterSpecialCache
 * at the front. It then turns the sections into title/grid rows, rows of up to four tiles, a
 * category-tag grid placed after section 153, and a block of mini-program cards. getView
 * dispatches on the row type to getGridView, getCardRowView or getCategoryView. Clicked cells
 * carry their card in the view tag; the click listeners look up the card's section and running
 * position in the model and pass them to the registered ItemClickListener. Rows stay null, and the
 * count 0, until setData or refresh runs.
 */
package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.miniapp.entity.SquareListResponse;
import com.zaltatro.android.common.widget.SkinTagRelativeLayout;
import com.zaltatro.android.mymusic.playlist.MineMiniAppUtils;
import com.zaltatro.android.netmusic.discovery.DiscoveryData;
import com.zaltatro.android.netmusic.discovery.special.master.cache.MasterSpecialCache;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCommonWhiteRelativeLayout;
import com.zaltatro.common.skinpro.widget.SkinCommonWhiteText;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * BaseAdapter whose rows are rebuilt only by setData and refresh. Each row type maps to one layout
 * and one holder class, so ListView recycling hands getView a convertView whose tag matches the
 * holder the row type expects.
 */
public class DiscoveryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference and changed in place: buildRows inserts the recent section at index 0 and
     * refresh removes it, so the caller's DiscoveryData sees these edits.
     */
    private DiscoveryData model;
    /**
     * Derived from model by buildRows; the adapter methods index into it directly, so it must be
     * rebuilt whenever model changes.
     */
    private List<Row> rows;
    private LayoutInflater inflater;
    public SparseArray<WeakReference<View>> viewCache = new SparseArray();
    /**
     * Loads the icons for grid headers and tile rows; getCategoryView uses Glide.with(context)
     * instead.
     */
    private com.bumptech.glide.RequestManager requestManager;
    /**
     * A title row shows at most this many items in its grid. It is also the index where the tile
     * rows of an ordinary section start, so no item appears twice.
     */
    private static final int GRID_COLUMNS_COUNT = 6;
    /**
     * The row type values must stay within 0..4, because getViewTypeCount returns 5 and ListView
     * uses the type as an index into its recycle bins.
     */
    private static final int ROW_TYPE_GRID = 0;
    private static final int ROW_TYPE_TITLE = 1;
    private static final int ROW_TYPE_TILE_ROW = 2;
    private static final int ROW_TYPE_PROMO = 3;
    private static final int ROW_TYPE_CATEGORY = 4;
    // 最近浏览分区的id
    private static final int RECENT_LST = -2;

    /**
     * Header paddings in pixels, converted from 15, 18 and 10 dp by initDimens.
     */
    private int topPadding;
    private int rightPadding;
    private int bottomPadding;
    /**
     * Click handlers update this: the grid/category listener resets it to 0, and the tile listener
     * stores the clicked card's id.
     */
    private int selectedIndex;
    protected DiscoveryAdapter.ItemClickListener listener;

    /**
     * The inflater is looked up by its service name string, and the dp paddings are converted once
     * here using this context's display metrics.
     */
    public DiscoveryAdapter(Context context, com.bumptech.glide.RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        initDimens();
    }

    /**
     * Builds rows immediately from the new model. If the recent list is non-empty, this inserts
     * the recent section into model.sections.
     */
    public void setData(DiscoveryData model) {
        this.model = model;
        this.rows = this.buildRows(this.model);
    }

    /**
     * Rebuilds rows from the current model, for example after the recent list in
     * MasterSpecialCache has changed.
     */
    public void refresh() {
        if (this.model != null) {
            // buildRows prepends a fresh recent section each time it runs, so the previous one is
            // removed first. Without this, repeated refreshes would stack several recent sections
            // at the front.
            if (model.sections != null && !model.sections.isEmpty() && model.sections.get(0) != null && model.sections.get(0).id == RECENT_LST) {
                model.sections.remove(0);
            }
            this.rows = this.buildRows(this.model);
        }
    }

    /**
     * Called from the constructor. Calling it again recomputes the pixel paddings from the same
     * context.
     */
    public void initDimens() {
        this.topPadding = DisplayUtils.dip2px(this.context, 15.0F);
        this.rightPadding = DisplayUtils.dip2px(this.context, 18.0F);
        this.bottomPadding = DisplayUtils.dip2px(this.context, 10.0F);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public int getCount() {
        return this.rows == null ? 0 : this.rows.size();
    }

    @Override
    public Object getItem(int position) {
        return this.rows == null ? null : this.rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the type stored in the row. The null branch only serves callers that ignore
     * getCount, which is 0 while rows is null.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.rows == null) {
            return 0;
        } else {
            Row row = this.rows.get(position);
            return row.type;
        }
    }

    /**
     * Must equal the number of distinct row type constants (0..4); a type at or above this value
     * would break the recycling done by ListView.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Picks the binder by row type, and each binder reuses convertView only as the holder its own
     * layout sets. Tile and promo rows share getCardRowView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        int type = this.getItemViewType(position);
        switch (type) {
            case ROW_TYPE_TILE_ROW:
            case ROW_TYPE_PROMO:
                rowView = this.getCardRowView(position, convertView, parent);
                break;
            case ROW_TYPE_CATEGORY:
                rowView = this.getCategoryView(position, convertView, parent);
                break;
        }

        // Grid and title rows both go to getGridView. It decides from the row type and the section
        // id whether to show a plain header, a category-tag grid or a titled grid of six cells.
        switch (type) {
            case ROW_TYPE_GRID:
            case ROW_TYPE_TITLE:
                rowView = this.getGridView(position, convertView, parent);
        }

        return rowView;
    }

    /**
     * Fills the "{size}" placeholder in an image URL. With 200, "img/{size}/a.jpg" becomes
     * "img/200/a.jpg". With 0 or less, the placeholder and its slash are dropped, giving
     * "img/a.jpg". Empty or null URLs come back unchanged. Every caller in this adapter passes 0.
     */
    private String replaceSizePlaceholder(String originalUrl, int imageSize) {
        if (!TextUtils.isEmpty(originalUrl)) {
            if (imageSize > 0) {
                String tempUrl = originalUrl.replace("{size}", imageSize + "");
                return tempUrl;
            } else {
                String tempUrl = originalUrl.replace("{size}/", "");
                return tempUrl;
            }
        } else {
            return originalUrl;
        }
    }

    /**
     * Binds the mini-program block: eight fixed slots filled from the row's cards in order.
     * CategoryHolder stores itself as the view tag, so a recycled view already carries it.
     */
    public View getCategoryView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.aer, null);
            holder = new CategoryHolder(convertView, this.inflater);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }

        Row row = this.rows.get(position);

        // The loop covers all eight slots even when the row has fewer cards, so slots left over
        // from a previous binding get cleared.
        for (int i = 0; i < holder.itemContainers.length; i++) {
            if (i < row.items.size()) {
                com.bumptech.glide.Glide.with(this.context)
                        .load(row.items.get(i).iconUrl)
                        .placeholder(R.drawable.c7q).into(holder.itemImages[i]);
                holder.itemTitles[i].setText(row.items.get(i).title);
                holder.itemContainers[i].setTag(row.items.get(i));
                holder.itemContainers[i].setOnClickListener(this.itemClickListener);
            } else {
                // Loading a null model shows the placeholder and stops Glide from later filling
                // this slot with the image of an earlier card.
                com.bumptech.glide.Glide.with(this.context)
                        .load((String) null)
                        .placeholder(R.drawable.c7q).into(holder.itemImages[i]);
                holder.itemTitles[i].setText("");
                holder.itemContainers[i].setTag(null);
                // The empty listener still records the click for tracking, but it reaches no
                // ItemClickListener, because the tag is null.
                holder.itemContainers[i].setOnClickListener(this.emptyClickListener);
            }
        }

        // A new listener is attached on every bind. It opens the category web page only when the
        // network is available (otherwise it shows a toast), and it reports the click statistic
        // either way.
        holder.moreText.setOnClickListener(new OnClickListener() {
            public void handleMoreClick(View v) {
                if (NetworkUtils.isNetworkAvailable(DiscoveryAdapter.this.context)) {
                    NavigationUtils.openActivityWeb("乐库分类");
                } else {
                    ToastUtils.show(DiscoveryAdapter.this.context, "网络连接不可用，请检查网络设置");
                }

                EasyTraceEvent mEasyTraceEvent = EasyTraceKeys.CATEGORY_SQUARE_CLICK;
                StatisticsEvent _event = new EasyTraceTask(KGCommonApplication.getContext(), mEasyTraceEvent);
                _event.setSvar1("专区广场");
                StatisticsReporter.report(_event);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                handleMoreClick(v);
            }
        });
        // Padding is reapplied on each bind, so a recycled header keeps the same spacing.
        holder.headerBar.setPadding(0, this.topPadding, this.rightPadding, 0);
        return convertView;
    }

    /**
     * Binds a title or grid row, whose only item is the DiscoverySection itself (see Row's
     * single-card constructor). Section 153 and the recent section get only a text header. Any
     * other section shows up to six of its items as cells.
     */
    public View getGridView(int position, View convertView, ViewGroup parent) {
        GridHolder holder;
        DiscoveryData.DiscoverySection title1;
        int count;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.aeq, null);
            holder = new GridHolder(convertView);
        } else {
            holder = (GridHolder) convertView.getTag();
        }

        Row row = this.rows.get(position);
        title1 = (DiscoveryData.DiscoverySection) row.items.get(0);
        // Resets the padding before branching, because the recent branch below adds bottom padding
        // that would otherwise carry over to a recycled view.
        holder.specialHeader.setPadding(0, this.topPadding, this.rightPadding, 0);
        // For section 153 only the header is shown; its items are laid out in the tile rows that
        // follow it, which buildRows starts at offset 0.
        if (title1.id == 153) {
            holder.specialHeader.setVisibility(View.VISIBLE);
            holder.headerTitle.setText("精选专区");
            holder.contentArea.setVisibility(View.GONE);
            return convertView;
        }

        // The recent section also gets only a header; its items follow in tile rows. The extra
        // bottom padding separates the header from those rows.
        if (title1.id == RECENT_LST) {
            holder.specialHeader.setVisibility(View.VISIBLE);
            holder.headerTitle.setText("最近浏览");
            holder.contentArea.setVisibility(View.GONE);
            holder.specialHeader.setPadding(0, this.topPadding, this.rightPadding, this.bottomPadding);
            return convertView;
        }

        holder.specialHeader.setVisibility(View.GONE);
        holder.contentArea.setVisibility(View.VISIBLE);
        // A grid row holds the skipped section placed after section 153. It gets the category-tag
        // header and a fixed icon, while an ordinary title row loads the section's own icon into
        // the same button.
        if (row.type == ROW_TYPE_GRID) {
            holder.specialHeader.setVisibility(View.VISIBLE);
            holder.headerTitle.setText("分类标签");
            holder.moreButton.setImageResource(R.drawable.edq);
        } else {
            requestManager.load(this.replaceSizePlaceholder(title1.iconUrl, 0))
                    .into(holder.moreButton);
        }

        String title = title1.getTitle();
        holder.titleText.setNormalColor(SkinColorType.PRIMARY_TEXT);
        holder.moreButton.setSkinColorType(SkinColorType.BASIC_WIDGET);
        holder.titleText.setText(title);
        // buildRows only emits title and grid rows for sections with non-empty items, so items is
        // not null here.
        count = title1.items.size();

        // Always walks all six cells. Cells past count are reset to a blank, non-pressable,
        // translucent state, so recycled views show no stale items.
        for (int i = 0; i < GRID_COLUMNS_COUNT; ++i) {
            if (i < count) {
                DiscoveryData.DiscoverySection.DiscoveryItem item = title1.items.get(i);
                String itemTitle = item.getTitle();
                if (!TextUtils.isEmpty(itemTitle)) {
                    // Strips the "专区" suffix from grid labels only. Tile rows strip it only when
                    // hideZoneSuffix is 1.
                    itemTitle = itemTitle.replace("专区", "");
                }

                holder.titles[i].setText(itemTitle);
                holder.titles[i].setTag(item);
                ((RelativeLayout.LayoutParams) holder.titles[i].getLayoutParams()).topMargin = 0;
                ((RelativeLayout.LayoutParams) holder.titles[i].getLayoutParams()).addRule(13);
                // The rules above change the layout params directly; rule 13 is
                // RelativeLayout.CENTER_IN_PARENT. requestLayout is needed for the new margin and
                // rule to take effect.
                holder.titles[i].requestLayout();
                holder.containers[i].setIsCanPress(true);
                holder.containers[i].setTag(item);
                holder.containers[i].setOnClickListener(this.itemClickListener);
                // The new badge wins over the hot badge when both flags are 1. With neither flag
                // set, the badge is hidden so a recycled cell loses its old badge.
                if (item.hasNewBadge == 1) {
                    holder.badges[i].setVisibility(View.VISIBLE);
                    holder.badges[i].setImageResource(R.drawable.eyn);
                } else if (item.hasHotBadge == 1) {
                    holder.badges[i].setVisibility(View.VISIBLE);
                    holder.badges[i].setImageResource(R.drawable.eyl);
                } else {
                    holder.badges[i].setVisibility(View.GONE);
                }

                holder.tiles[i].setEdgeVisibility(true, true, true, true);
                holder.tiles[i].setBackgroundTranslucent(false);
            } else {
                holder.containers[i].setTag(null);
                holder.containers[i].setIsCanPress(false);
                holder.containers[i].setOnClickListener(this.emptyClickListener);
                holder.titles[i].setTag(null);
                holder.titles[i].setText("");
                holder.badges[i].setVisibility(View.GONE);
                holder.tiles[i].setEdgeVisibility(false, false, false, false);
                holder.tiles[i].setBackgroundTranslucent(true);
            }
        }

        return convertView;
    }

    /**
     * Binds a row of up to four tiles. Each tile is first reset (indicator hidden, load token
     * cleared, container tag null), then filled from the card at the same index, or blanked when
     * the row has fewer cards.
     */
    public View getCardRowView(int position, View convertView, ViewGroup parent) {
        TileRowHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.bd8, null);
            holder = new TileRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TileRowHolder) convertView.getTag();
        }

        Row row = this.rows.get(position);
        for (int i = 0; i < holder.tiles.length; i++) {
            TextView title = holder.getTitleView(holder.tiles[i]);
            ImageView cover = holder.getCoverView(holder.tiles[i]);
            SkinBasicTransIconBtn indicator = holder.getMoreButton(holder.tiles[i]);
            SkinCommonWhiteRelativeLayout container = holder.getContainer(holder.tiles[i]);
            ImageView adImageView = holder.getBadgeView(holder.tiles[i]);
            // Clearing the token tag makes any image request still pending from a previous binding
            // of this tile drop its result (see the check in onDrawableReady).
            indicator.setVisibility(View.GONE);
            indicator.setTag(R.id.jg_, null);
            container.setTag(null);
            // Empty tiles are hidden from accessibility services. Value 4 (NO_HIDE_DESCENDANTS)
            // only exists from API 19, so older devices fall back to 2 (NO). Filled tiles are
            // switched to 1 (YES) below.
            if (Build.VERSION.SDK_INT >= 19) {
                holder.tiles[i].setImportantForAccessibility(4);
            } else {
                holder.tiles[i].setImportantForAccessibility(2);
            }

            // A row built from the last four or fewer items of a section can hold fewer than four
            // cards; for example, 10 items from offset 0 give rows of 4, 4 and 2 cards.
            if (row.items.size() > i) {
                DiscoveryData.DiscoverySection.DiscoveryItem item = (DiscoveryData.DiscoverySection.DiscoveryItem) row.items.get(i);
                if (item != null) {
                    holder.tiles[i].setImportantForAccessibility(1);
                    container.setIsCanPress(true);
                    // Unflagged type-153 items are drawn as a borderless translucent tile with a
                    // visible indicator icon and the title 5 dp down, centred horizontally (rule
                    // 14 is CENTER_HORIZONTAL). All other items get edges and a title centred in
                    // the parent.
                    if (item.type == 153 && !item.flagged) {
                        holder.tiles[i].setEdgeVisibility(false, false, false, false);
                        convertView.setPadding(0, 0, 0, 0);
                        indicator.setVisibility(View.VISIBLE);
                        holder.tiles[i].setBackgroundTranslucent(true);
                        ((RelativeLayout.LayoutParams) title.getLayoutParams()).topMargin = DisplayUtils.dp2px(5.0F);
                        ((RelativeLayout.LayoutParams) title.getLayoutParams()).addRule(14);
                        title.requestLayout();
                    } else {
                        // Only the first tile shows its first edge, and the second edge follows
                        // the flagged state of the item.
                        if (i == 0) {
                            holder.tiles[i].setEdgeVisibility(true, item.flagged, true, true);
                        } else {
                            holder.tiles[i].setEdgeVisibility(false, item.flagged, true, true);
                        }
                        // The row padding is set inside the per-tile loop. The branch taken by the
                        // last filled tile therefore decides the padding of the whole row.
                        convertView.setPadding((int) this.context.getResources()
                                .getDimension(com.zaltatro.common.R.dimen.position_icon_margin_left), 0,
                                (int) this.context.getResources().getDimension(com.zaltatro.common.R.dimen.position_icon_margin_left), 0);
                        indicator.setVisibility(View.GONE);
                        holder.tiles[i].setBackgroundTranslucent(false);
                        ((RelativeLayout.LayoutParams) title.getLayoutParams()).topMargin = 0;
                        ((RelativeLayout.LayoutParams) title.getLayoutParams()).addRule(13);
                        title.requestLayout();
                    }

                    container.setTag(item);
                    container.setVisibility(View.VISIBLE);
                    container.setOnClickListener(this.tileClickListener);
                    // Badge choice in order: unflagged type-153 items show the new or hot image in
                    // the ad image view. Other unflagged items show the new or hot image in the
                    // cover view. Everything else hides both views.
                    if (!item.flagged && item.type == 153 && item.hasNewBadge == 1) {
                        cover.setVisibility(View.GONE);
                        adImageView.setVisibility(View.VISIBLE);
                        adImageView.setImageResource(R.drawable.eyo);
                    } else if (!item.flagged && item.type == 153 && item.hasHotBadge == 1) {
                        cover.setVisibility(View.GONE);
                        adImageView.setVisibility(View.VISIBLE);
                        adImageView.setImageResource(R.drawable.eym);
                    } else if (!item.flagged && cover != null && item.hasNewBadge == 1) {
                        cover.setVisibility(View.VISIBLE);
                        adImageView.setVisibility(View.GONE);
                        cover.setImageResource(R.drawable.eyn);
                    } else if (!item.flagged && cover != null && item.hasHotBadge == 1) {
                        cover.setVisibility(View.VISIBLE);
                        adImageView.setVisibility(View.GONE);
                        cover.setImageResource(R.drawable.eyl);
                    } else {
                        if (cover != null) {
                            cover.setVisibility(View.GONE);
                        }

                        if (adImageView != null) {
                            adImageView.setVisibility(View.GONE);
                        }
                    }

                    String titleStr = item.title;
                    // The suffix is stripped only when the item asks for it via hideZoneSuffix ==
                    // 1 and the title is non-empty.
                    if (item.hideZoneSuffix == 1 && !TextUtils.isEmpty(titleStr)) {
                        titleStr = titleStr.replace("专区", "");
                    }

                    title.setText(titleStr);
                    // Each bind stores a fresh object as the token. The target below is a new
                    // SimpleTarget rather than the view, so an earlier request can still finish
                    // after the view has been reused; comparing tokens keeps that late image off
                    // the indicator.
                    final Object loadToken = new Object();
                    indicator.setTag(R.id.jg_, loadToken);
                    requestManager.load(this.replaceSizePlaceholder(item.iconUrl, 0))
                            .placeholder(R.drawable.edr).into(new com.bumptech.glide.request.target.SimpleTarget() {
                                @Override
                                public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                                    onDrawableReady((com.bumptech.glide.load.resource.drawable.GlideDrawable) resource, animation);
                                }

                                public void onDrawableReady(com.bumptech.glide.load.resource.drawable.GlideDrawable drawable,
                                        com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                                    // Identity comparison: after a rebind the tag holds a
                                    // different object, or null, and the stale drawable is
                                    // discarded.
                                    if (indicator.getTag(R.id.jg_) != loadToken) {
                                        return;
                                    }
                                    indicator.setImageDrawable(drawable);
                                    indicator.setSkinColorType(SkinColorType.COMMON_WIDGET);
                                }
                            });
                }
            } else {
                // Blank tiles keep whatever click listener they had before, but their container
                // tag was cleared above, so tileClickListener's instanceof check fails and the
                // click does nothing.
                holder.tiles[i].setEdgeVisibility(false, false, false, false);
                holder.tiles[i].setBackgroundTranslucent(true);
                title.setText("");
                cover.setVisibility(View.GONE);
                adImageView.setVisibility(View.GONE);
                container.setIsCanPress(false);
            }
        }
        return convertView;
    }

    /**
     * Flattens model.sections into rows. Section index skip (0, or 1 when a recent section is
     * prepended) is left out of the main pass and shown as a grid row after section 153. Example:
     * sections [X(8 items), 153(10 items), A(3 items), M(empty)], empty recent list, mini-program
     * enabled. Result: [title 153, tile, tile, tile, category from M, grid X, title A].
     */
    public List<DiscoveryAdapter.Row> buildRows(DiscoveryData model) {
        ArrayList rows = new ArrayList();
        if (model != null && model.sections != null) {
            int skip = 0;
            // A non-empty recent list becomes a synthetic section at index 0 of the shared model.
            // This is why refresh removes the old one first.
            List lstRecent = MasterSpecialCache.getRecentList();
            if (lstRecent != null && lstRecent.size() > 0) {
                DiscoveryData.DiscoverySection e = new DiscoveryData.DiscoverySection();
                e.items = new ArrayList();
                e.items.addAll(lstRecent);
                e.title = "最近";
                e.id = RECENT_LST;
                // Inserting at 0 moves every original section up by one, which is why skip becomes
                // 1 and still points at the first original section.
                model.sections.add(0, e);
                skip = 1;
            }

            // Row index where the mini-program category row is inserted. It is set after the tile
            // rows of the first non-recent section with more than six items, and only when the
            // feature check passes; while it is -1, empty sections add nothing.
            int startPos = -1;

            for (int sectionIndex = 0; sectionIndex < model.sections.size(); ++sectionIndex) {
                DiscoveryData.DiscoverySection section = model.sections.get(sectionIndex);
                // 跳过的分区以分类标签网格的形式显示在精选专区之后
                if (sectionIndex == skip) {
                    continue;
                }

                // Sections with null or empty items do not produce title or tile rows; they fall
                // to the mini-program branch below.
                int size = section.items != null ? section.items.size() : 0;
                if (section.items != null && size > 0) {
                    // More than six items need tile rows besides the title grid. The recent
                    // section always takes this path, so its items land in tile rows even when
                    // there are few.
                    if (size > GRID_COLUMNS_COUNT || section.id == RECENT_LST) {
                        rows.add(new Row(ROW_TYPE_TITLE, section, -1));
                        int rowIndex = 0;
                        int offset;
                        // Section 153 and the recent section show no grid in their title row, so
                        // their tiles start at item 0. Others start at 6 because items 0..5 are
                        // already in the title grid.
                        if (section.id == 153 || section.id == RECENT_LST) {
                            offset = 0;
                        } else {
                            offset = GRID_COLUMNS_COUNT;
                        }

                        // Takes items four at a time, and the bounds checks allow a shorter last
                        // row. For 14 items from offset 6 this gives tiles 6..9 and 10..13, with
                        // rowIndex 0 and 1. For 3 items from offset 0 it gives one row of 3.
                        for (int i = offset; i < section.items.size(); rowIndex++) {
                            ArrayList tileCards = new ArrayList();
                            tileCards.add(section.items.get(i).toCard(section.items.size(), i));
                            if (i + 1 < section.items.size()) {
                                tileCards.add(section.items.get(i + 1).toCard(section.items.size(), i + 1));
                            }

                            if (i + 2 < section.items.size()) {
                                tileCards.add(section.items.get(i + 2).toCard(section.items.size(), i + 2));
                            }

                            if (i + 3 < section.items.size()) {
                                tileCards.add(section.items.get(i + 3).toCard(section.items.size(), i + 3));
                            }

                            rows.add(new Row(ROW_TYPE_TILE_ROW, tileCards, rowIndex));
                            i += 4;
                        }

                        // Captured before the grid row for section 153 is added, so the category
                        // row ends up between section 153's tiles and its category-tag grid.
                        if (MineMiniAppUtils.getInstance().isEnabledForSdk(23)
                                && section.id != RECENT_LST && startPos == -1) {
                            startPos = rows.size();
                        }

                        // The skipped section is shown only here, right after section 153, and
                        // only if it has items; without a section 153 it produces no row at all.
                        if (section.id == 153 && model.sections.get(skip).items != null
                                && model.sections.get(skip).items.size() > 0) {
                            rows.add(new Row(ROW_TYPE_GRID, model.sections.get(skip), -1));
                        }
                    } else {
                        rows.add(new Row(ROW_TYPE_TITLE, section, -1));
                    }
                } else if (startPos != -1 && MineMiniAppUtils.getInstance().isEnabledForSdk(23)
                        && section.id != RECENT_LST) {
                    // extraData is expected to be a List of SquareListResponse.DataBean.lists. If
                    // it is null or of another type, the exception is caught and printed, and no
                    // category row is added for this section.
                    try {
                        ArrayList item = new ArrayList();
                        List re = (List) section.extraData;
                        for (int i = 0; i < re.size(); i++) {
                            DiscoveryData.DiscoveryCard card = new DiscoveryData.DiscoveryCard();
                            card.iconUrl = ((SquareListResponse.DataBean.lists) re.get(i)).getIcon();
                            card.title = ((SquareListResponse.DataBean.lists) re.get(i)).getName();
                            // The entry's id travels in extraData. Every card gets the same fixed
                            // id, so the id lookup in the click listeners cannot tell them apart.
                            card.extraData = ((SquareListResponse.DataBean.lists) re.get(i)).getId();
                            // 小程序卡片使用固定id
                            card.id = 123456;
                            item.add(card);
                        }

                        // Inserted at startPos rather than appended; a later empty section of the
                        // same kind is inserted at the same index and so lands before an earlier
                        // one.
                        rows.add(startPos, new Row(ROW_TYPE_CATEGORY, item, -1));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            return rows;
        } else {
            return rows;
        }
    }

    /**
     * Used by grid cells and category slots. It scans every section, including index 0, for the
     * first item whose id equals the card's id. It then reports that section's id and title, plus
     * pos, the number of items scanned before the match.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        public void handleClick(View v) {
            int sectionId = -1;
            Object obj = v.getTag();
            String title = "";
            if (obj instanceof DiscoveryData.DiscoveryCard) {
                DiscoveryData.DiscoveryCard card = (DiscoveryData.DiscoveryCard) obj;
                int pos = 0;
                if (DiscoveryAdapter.this.model != null) {
                    // pos runs across sections. With sections of 2 and 5 items and a match on the
                    // third item of the second, pos is 2 + 2 = 4. With no match, sectionId stays
                    // -1 and pos equals the total item count.
                    Iterator sectionIter = DiscoveryAdapter.this.model.sections.iterator();

                    while (sectionIter.hasNext()) {
                        DiscoveryData.DiscoverySection section = (DiscoveryData.DiscoverySection) sectionIter.next();
                        if (section.items != null) {
                            Iterator itemIter = section.items.iterator();

                            while (itemIter.hasNext()) {
                                DiscoveryData.DiscoverySection.DiscoveryItem item = (DiscoveryData.DiscoverySection.DiscoveryItem) itemIter.next();
                                if (item.id == card.id) {
                                    sectionId = section.id;
                                    title = section.title;
                                    break;
                                }

                                ++pos;
                            }

                            // The outer loop stops only once a non-negative section id has been
                            // found.
                            if (sectionId >= 0) {
                                break;
                            }
                        }
                    }
                }

                if (DiscoveryAdapter.this.listener != null && card != null) {
                    // The listener is still called when no section matched, with sectionId -1 and
                    // an empty title.
                    DiscoveryAdapter.this.selectedIndex = 0;
                    DiscoveryAdapter.this.listener.onItemClick(card, sectionId, title,
                            pos);
                }

            }
        }

        @Override
        public void onClick(View v) {
            // Tracking errors are swallowed so that a failure in DataCollector cannot stop the
            // click from being handled.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable throwable) {
            }
            handleClick(v);
        }
    };
    /**
     * Attached to blank cells and slots: the click is tracked and logged, and no ItemClickListener
     * is called.
     */
    private OnClickListener emptyClickListener = new OnClickListener() {
        public void handleEmptyClick(View v) {
            DebugLog.debug("devuser", "tag empty click");
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable throwable) {
            }

            handleEmptyClick(v);
        }
    };
    /**
     * Used by tile containers. Same lookup as itemClickListener, but it starts at section index 1,
     * skipping the prepended recent section or the first original section. pos therefore counts
     * only items from index 1 onward.
     */
    private OnClickListener tileClickListener = new OnClickListener() {
        public void handleTileClick(View v) {
            int sectionId = -1;
            Object obj = v.getTag();
            String title = "";
            if (obj instanceof DiscoveryData.DiscoveryCard) {
                DiscoveryData.DiscoveryCard card = (DiscoveryData.DiscoveryCard) obj;
                int pos = 0;
                if (DiscoveryAdapter.this.model != null && DiscoveryAdapter.this.model.sections != null) {
                    // With one section or none there is nothing to scan; the listener is still
                    // called with sectionId -1 and pos 0.
                    if (DiscoveryAdapter.this.model.sections.size() > 1) {
                        DiscoveryData.DiscoverySection section = new DiscoveryData.DiscoverySection();

                        for (int iter = 1;
                             iter < DiscoveryAdapter.this.model.sections.size(); ++iter) {
                            section = DiscoveryAdapter.this.model.sections.get(iter);
                            if (section.items != null) {
                                Iterator item = section.items.iterator();

                                while (item.hasNext()) {
                                    DiscoveryData.DiscoverySection.DiscoveryItem item1 = (DiscoveryData.DiscoverySection.DiscoveryItem) item.next();
                                    if (item1.id == card.id) {
                                        sectionId = section.id;
                                        title = section.title;
                                        break;
                                    }

                                    ++pos;
                                }

                                if (sectionId >= 0) {
                                    break;
                                }
                            }
                        }
                    }
                }

                if (DiscoveryAdapter.this.listener != null && card != null) {
                    // Unlike the grid listener, which resets selectedIndex to 0, this records the
                    // clicked card's id.
                    DiscoveryAdapter.this.selectedIndex = card.id;
                    DiscoveryAdapter.this.listener.onItemClick(card, sectionId, title, pos);
                }

            }
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable throwable) {
            }
            handleTileClick(v);
        }
    };

    /**
     * Only one listener is held; setting another replaces it, and passing null stops all item
     * callbacks.
     */
    public void setItemClickListener(DiscoveryAdapter.ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * One list row. items holds the cards of a tile or category row, or a single section for title
     * and grid rows.
     */
    public static class Row {
        public List<DiscoveryData.DiscoveryCard> items;
        public int type;
        /**
         * Zero-based index of a tile row within its section's tile rows; -1 for title, grid and
         * category rows.
         */
        public int position;

        public Row(int type, List<DiscoveryData.DiscoveryCard> items, int position) {
            this.type = type;
            this.items = items;
            this.position = position;
        }

        /**
         * Wraps one card in a new one-element list; buildRows passes the section itself here, and
         * getGridView reads it back from index 0.
         */
        public Row(int type, DiscoveryData.DiscoveryCard item, int position) {
            this.type = type;
            this.items = new ArrayList();
            this.items.add(item);
            this.position = position;
        }
    }

    /**
     * Looks up the four tiles of a card row once and stores itself as the view tag. The getters
     * below search a tile's children on each call.
     */
    protected class TileRowHolder {
        public SkinTagRelativeLayout[] tiles;
        public SkinTagRelativeLayout firstTile;
        public SkinTagRelativeLayout secondTile;
        public SkinTagRelativeLayout thirdTile;
        public SkinTagRelativeLayout fourthTile;

        public TileRowHolder(View convertView) {
            this.firstTile = (SkinTagRelativeLayout) convertView
                    .findViewById(R.id.ax4);
            this.firstTile.setEdgeVisibility(true, false, true, true);
            this.secondTile = (SkinTagRelativeLayout) convertView
                    .findViewById(R.id.ax5);
            this.secondTile.setEdgeVisibility(false, false, true, true);
            this.thirdTile = (SkinTagRelativeLayout) convertView
                    .findViewById(R.id.ax6);
            this.thirdTile.setEdgeVisibility(false, false, true, true);
            this.fourthTile = (SkinTagRelativeLayout) convertView
                    .findViewById(R.id.ax7);
            this.fourthTile.setEdgeVisibility(false, false, true, true);
            this.tiles = new SkinTagRelativeLayout[]{this.firstTile,
                    this.secondTile, this.thirdTile, this.fourthTile};
            // Setting the tag here lets getCardRowView recover the holder from a recycled
            // convertView.
            convertView.setTag(this);
        }

        public TextView getTitleView(View tile) {
            return (TextView) tile.findViewById(R.id.dtq);
        }

        public ImageView getBadgeView(View tile) {
            return (ImageView) tile.findViewById(R.id.jga);
        }

        public ImageView getCoverView(View tile) {
            return (ImageView) tile.findViewById(R.id.au3);
        }

        public SkinBasicTransIconBtn getMoreButton(View tile) {
            return (SkinBasicTransIconBtn) tile
                    .findViewById(R.id.jg_);
        }

        public SkinCommonWhiteRelativeLayout getContainer(View tile) {
            return (SkinCommonWhiteRelativeLayout) tile
                    .findViewById(R.id.jg9);
        }
    }

    /**
     * Resolves the header views and the six grid cells of a title/grid row once and stores itself
     * as the view tag. Each cell's title, badge and container are kept in parallel arrays indexed
     * 0..5.
     */
    private static class GridHolder {
        public SkinTagRelativeLayout[] tiles;
        private SkinBasicTransIconBtn moreButton;
        private SkinCommonWhiteText titleText;
        private View contentArea;
        private View specialHeader;
        private TextView headerTitle;
        private TextView[] titles;
        private ImageView[] badges;
        private SkinCommonWhiteRelativeLayout[] containers;

        public GridHolder(View convertView) {
            convertView.setTag(this);
            this.moreButton = (SkinBasicTransIconBtn) convertView
                    .findViewById(R.id.axd);
            this.titleText = (SkinCommonWhiteText) convertView.findViewById(R.id.axe);
            this.contentArea = convertView.findViewById(R.id.h7f);
            this.specialHeader = convertView.findViewById(R.id.h7d);
            this.headerTitle = (TextView) convertView.findViewById(R.id.h7e);
            this.titles = new TextView[6];
            this.badges = new ImageView[6];
            this.tiles = new SkinTagRelativeLayout[6];
            this.containers = new SkinCommonWhiteRelativeLayout[6];

            SkinTagRelativeLayout tile0 = (SkinTagRelativeLayout) convertView
                    .findViewById(R.id.ax4);
            // These edge flags are only the initial state; getGridView sets all four edges on or
            // off for each cell on every bind.
            tile0.setEdgeVisibility(false, true, true, true);
            this.titles[0] = (TextView) tile0.findViewById(R.id.dtq);
            this.badges[0] = (ImageView) tile0.findViewById(R.id.au3);
            this.containers[0] = (SkinCommonWhiteRelativeLayout) tile0
                    .findViewById(R.id.jg9);
            this.tiles[0] = tile0;
            SkinTagRelativeLayout tile1 = (SkinTagRelativeLayout) convertView
                    .findViewById(R.id.ax5);
            tile1.setEdgeVisibility(false, true, true, true);
            this.titles[1] = (TextView) tile1.findViewById(R.id.dtq);
            this.badges[1] = (ImageView) tile1.findViewById(R.id.au3);
            this.containers[1] = (SkinCommonWhiteRelativeLayout) tile1
                    .findViewById(R.id.jg9);
            this.tiles[1] = tile1;
            SkinTagRelativeLayout tile2 = (SkinTagRelativeLayout) convertView
                    .findViewById(R.id.ax6);
            tile2.setEdgeVisibility(false, true, true, true);
            this.titles[2] = (TextView) tile2.findViewById(R.id.dtq);
            this.badges[2] = (ImageView) tile2.findViewById(R.id.au3);
            this.containers[2] = (SkinCommonWhiteRelativeLayout) tile2
                    .findViewById(R.id.jg9);
            this.tiles[2] = tile2;
            SkinTagRelativeLayout tile3 = (SkinTagRelativeLayout) convertView
                    .findViewById(R.id.ax7);
            tile3.setEdgeVisibility(false, false, true, true);
            this.titles[3] = (TextView) tile3.findViewById(R.id.dtq);
            this.badges[3] = (ImageView) tile3.findViewById(R.id.au3);
            this.containers[3] = (SkinCommonWhiteRelativeLayout) tile3
                    .findViewById(R.id.jg9);
            this.tiles[3] = tile3;
            SkinTagRelativeLayout tile4 = (SkinTagRelativeLayout) convertView
                    .findViewById(R.id.ax8);
            tile4.setEdgeVisibility(false, false, true, true);
            this.titles[4] = (TextView) tile4.findViewById(R.id.dtq);
            this.badges[4] = (ImageView) tile4.findViewById(R.id.au3);
            this.containers[4] = (SkinCommonWhiteRelativeLayout) tile4
                    .findViewById(R.id.jg9);
            this.tiles[4] = tile4;
            SkinTagRelativeLayout tile5 = (SkinTagRelativeLayout) convertView
                    .findViewById(R.id.ax9);
            tile5.setEdgeVisibility(false, false, true, true);
            this.titles[5] = (TextView) tile5.findViewById(R.id.dtq);
            this.badges[5] = (ImageView) tile5.findViewById(R.id.au3);
            this.containers[5] = (SkinCommonWhiteRelativeLayout) tile5
                    .findViewById(R.id.jg9);
            this.tiles[5] = tile5;
        }
    }

    /**
     * Inflates eight item views once per row view and splits them into two columns;
     * getCategoryView then only rebinds their contents.
     */
    private static class CategoryHolder {
        private LinearLayout leftColumn;
        private LinearLayout rightColumn;
        private CircleImageView[] itemImages;
        private TextView[] itemTitles;
        private View contentArea;
        private View headerBar;
        private TextView headerTitle;
        private TextView moreText;
        private LinearLayout[] itemContainers;
        private LinearLayout container;

        public CategoryHolder(View convertView, LayoutInflater inflater) {
            convertView.setTag(this);
            this.container = (LinearLayout) convertView.findViewById(R.id.gpb);
            this.contentArea = convertView.findViewById(R.id.h7f);
            this.headerBar = convertView.findViewById(R.id.h7d);
            this.headerTitle = (TextView) convertView
                    .findViewById(R.id.h7e);
            this.leftColumn = (LinearLayout) convertView
                    .findViewById(R.id.h7i);
            this.rightColumn = (LinearLayout) convertView
                    .findViewById(R.id.h7j);
            this.moreText = (TextView) convertView.findViewById(R.id.h7h);
            this.itemTitles = new TextView[8];
            this.itemImages = new CircleImageView[8];
            this.itemContainers = new LinearLayout[8];

            // Slots 0..3 go to the left column and 4..7 to the right, so card order fills the left
            // column first.
            for (int i = 0; i < 8; ++i) {
                View contentView = inflater.inflate(R.layout.aca, null);
                this.itemContainers[i] = (LinearLayout) contentView
                        .findViewById(R.id.h23);
                this.itemTitles[i] = (TextView) contentView.findViewById(R.id.h25);
                this.itemImages[i] = (CircleImageView) contentView
                        .findViewById(R.id.h24);
                // Match-parent in both directions with weight 1 gives each of the four entries in
                // a column an equal share of its height.
                this.itemContainers[i].setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1.0F));
                if (i >= 4) {
                    this.rightColumn.addView(contentView);
                } else {
                    this.leftColumn.addView(contentView);
                }
            }

        }
    }

    /**
     * Receives a clicked card with the id and title of the section it was found in, or -1 and an
     * empty title, plus its running position among the sections scanned.
     */
    public interface ItemClickListener {
        void onItemClick(DiscoveryData.DiscoveryCard card, int sectionId, String sectionTitle,
                         int position);
    }
}
