/*
 * Shows a card in the player's right page with a vertical list of up to five similar albums.
 * setData wraps each item's SimilarData in a SimilarItem that the shared book adapter can render.
 * The RecommendItem entity, set at construction or through setEntity, supplies the album that the
 * more button opens in the long-audio detail page. Tapping a row reports the click and opens that
 * similar album. getVisibleItems collects the album ids of rows on screen for exposure use, and
 * bind shows the card only when the adapter has rows.
 */
package com.zaltatro.android.app.player.rightpage.card;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.player.domain.rec.RecommendDomain;
import com.zaltatro.android.app.player.rightpage.RightPageCards;
import com.zaltatro.android.app.player.rightpage.adapter.RelatedBookAdapter;
import com.zaltatro.android.app.player.rightpage.entity.RecommendItem;
import com.zaltatro.android.audiobook.LongAudioDetailFragment;
import com.zaltatro.android.audiobook.SimilarDataItem;
import com.zaltatro.android.audiobook.helper.AlbumLauncher;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.rec.entity.SimilarData;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

public class SimilarAlbumsPage extends RelatedBaseHolder implements CardRefreshable<SimilarDataItem> {

    /**
     * Supplies the album info for the more button; it is null after clear() until setEntity is
     * called again.
     */
    private RecommendItem entity;
    private RelatedBookAdapter<SimilarItem> adapter;

    @Override
    public void refresh(Object data, int pos) {
        bind((RightPageCards.RecommendHeader) data, pos);
    }

    public SimilarAlbumsPage(View view, Context ctx, RecommendItem entity) {
        super(view, ctx, null);
        this.entity = entity;
    }

    public void setEntity(RecommendItem entity) {
        this.entity = entity;
    }

    @Override
    protected void initViews(final View view) {
        super.initViews(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RelatedBookAdapter<>();
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Rows are 5dp apart on each side they share, with no padding at the outer edges.
                // With three rows, row 0 gets 5 below, row 1 gets 5 above and below, and row 2
                // gets 5 above, giving 10dp gaps. A single row hits the first branch and gets only
                // 5 below.
                int pos = parent.getChildAdapterPosition(view);
                int offset = DisplayUtils.dip2px(5.0F);
                if (pos == 0) {
                    outRect.set(0, 0, 0, offset);
                } else if (pos == adapter.getItemCount() - 1) {
                    outRect.set(0, offset, 0, 0);
                } else {
                    outRect.set(0, offset, 0, offset);
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking must never break the click itself
                }
                if (entity == null) {
                    return;
                }
                RecommendDomain.AlbumInfo albumInfo = entity.album;
                // The button does nothing unless there is a non-empty title and an album id of at
                // least 1.
                if (albumInfo == null || TextUtils.isEmpty(albumInfo.title) || albumInfo.albumId < 1) {
                    return;
                }

                StatisticsReporter.onEvent(new EasyTraceTask(EasyTraceKeys.CLICK_SIMILAR_ALBUM_MORE));
                Bundle arguments = new Bundle();
                arguments.putString("apm_from_page_source", "player");
                arguments.putInt("albumid", albumInfo.albumId);
                arguments.putString("time", albumInfo.time);
                arguments.putString("singer", albumInfo.singer);
                // The title goes under both the mTitle and mTitleClass keys.
                arguments.putString("mTitle", albumInfo.title);
                arguments.putString("mTitleClass", albumInfo.title);
                arguments.putInt("singerid", albumInfo.singerId);
                arguments.putInt("key_longaudio_detail_tab", 1);
                arguments.putBoolean("open_from_player", true);
                arguments.putBoolean("flag_new_instance", true);

                // The identifier is written into the current fragment's arguments, not into the
                // new fragment's bundle, before the launch.
                FragmentLauncher.getCurrentFragment().getArguments()
                        .putString("key_custom_identifier", "侧滑推荐位");
                FragmentLauncher.startFragment(LongAudioDetailFragment.class, arguments);
            }
        });

        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                    // click tracking must never break the click itself
                }
                SimilarItem item = adapter.getItem(position);
                // Returns when there is no item or no SimilarData at this position, since there is
                // nothing to open.
                if (item == null || item.getSimilarData() == null) {
                    return;
                }
                int albumId = item.data.getAlbum_id();
                // The album id is sent as ivar1 together with a fixed source label.
                StatisticsReporter.onEvent(new EasyTraceTask(EasyTraceKeys.CLICK_SIMILAR_ALBUM_ITEM).setIvar1(String.valueOf(albumId)).setFo("电台播放页"));
                AlbumLauncher.openSimilarAlbum(null, item.getSimilarData());
            }
        });

        countView.setVisibility(View.GONE);
    }

    public List<NavItem> getVisibleItems() {
        // Returns null, not an empty list, when there are no rows or no layout manager; otherwise
        // the list may still be empty.
        if (adapter == null || adapter.getCount() <= 0 || recyclerView == null || recyclerView.getLinearLayoutManager() == null) return null;
        int count = adapter.getCount();
        List<NavItem> navs = new ArrayList<>();
        for (int idx = 0; idx < count; idx++) {
            SimilarItem item = adapter.getItem(idx);
            if (item == null || item.data == null) continue;
            // Visibility is checked at index + 1, so row 0 is queried as position 1.
            boolean visible = ExposeHelper.isItemVisible(idx + 1, recyclerView.getLinearLayoutManager(), false);
            if (visible) navs.add(new NavItem(item.data.getAlbum_id()));
        }
        return navs;
    }

    @Override
    public void bind(final RightPageCards.RecommendHeader info, final int pos) {
        super.bind(info, pos);
        // Visibility follows the adapter, so setData must run before bind for the card to show.
        setVisibleState(adapter.getItemCount() > 0);
    }

    @Override
    public void clear() {
        totalCount = 0;
        entity = null;
        // adapter is created in initViews, so clear relies on initViews having run.
        adapter.clearData();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setData(List<SimilarDataItem> data, int totalCount) {
        this.totalCount = totalCount;
        List<SimilarItem> items = new ArrayList<>();
        int size = data == null ? 0 : data.size();
        // At most five rows: eight items give five, and null gives an empty list. totalCount is
        // stored, but the count view stays hidden.
        for (int i = 0; i < 5 && i < size; i++) {
            SimilarItem item = new SimilarItem(data.get(i).getData());
            items.add(item);
        }
        adapter.setData(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapts SimilarData to the adapter's BookItem interface by reading its fields directly; data
     * must be non-null for any getter to work.
     */
    private static class SimilarItem implements RelatedBookAdapter.BookItem {
        private SimilarData data;

        public SimilarItem(SimilarData data) {
            this.data = data;
        }

        @Override
        public String getCoverUrl() {
            return data.getSizable_cover();
        }

        @Override
        public String getTitle() {
            return data.getAlbum_name();
        }

        @Override
        public String getSubtitle() {
            return data.getValidIntro();
        }

        @Override
        public int getListenCount() {
            // The play count arrives as a string and is parsed with 0 passed as the fallback.
            return StringUtils.parseInt(data.getPlay_times(), 0);
        }

        @Override
        public int getCategoryId() {
            return data.getSpecial_tag();
        }

        @Override
        public int getEpisodeCount() {
            return data.getAudio_total();
        }

        public SimilarData getSimilarData() {
            return data;
        }
    }

}
