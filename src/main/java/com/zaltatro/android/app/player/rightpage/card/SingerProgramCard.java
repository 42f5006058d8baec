/*
 * Shows at most two of a singer's radio programs as a vertical list. setData wraps the first two
 * SingerProgram entries in ProgramItem so the shared book adapter can render them. The
 * RecommendItem given at construction, or later through setInfo, supplies the album that the more
 * button opens in LongAudioDetailFragment. Tapping an item reports the program id and opens it
 * through AlbumLauncher. getVisibleItems collects the ids of items that are on screen. The adapter
 * is created only in bindViews, so bind, setData and clearCard need bindViews to have run first.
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
import com.zaltatro.android.audiobook.helper.AlbumLauncher;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

public class SingerProgramCard extends RelatedBaseHolder implements CardRefreshable<SingerProgram> {
    /**
     * Set to null by clearCard, so the more button does nothing until setInfo supplies a new item.
     */
    private RecommendItem currentInfo;
    private RelatedBookAdapter<ProgramItem> adapter;

    @Override
    public void refresh(Object obj, int pos) {
        bind((RightPageCards.RecommendHeader) obj, pos);
    }

    public SingerProgramCard(View rootView, Context context, RecommendItem info) {
        // No RecommendListener is passed to the base holder for this card.
        super(rootView, context, null);
        currentInfo = info;
    }

    public void setInfo(RecommendItem info) {
        currentInfo = info;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RelatedBookAdapter<>();
        recyclerView.setAdapter(adapter);
        // Uses 5dp offsets: the first item gets only a bottom offset, the last only a top offset,
        // and others get both. With two items that makes a 10dp gap between them. A single item
        // falls into the first branch.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                int offset = DisplayUtils.dp2px(5f);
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
            public void handleClick(View v) {
                if (currentInfo == null) {
                    return;
                }
                RecommendDomain.RecommendAlbumInfo info = currentInfo.albumInfo;
                // Leaves without a report or navigation unless the album has a non-empty title and
                // an id of at least 1.
                if (info == null || TextUtils.isEmpty(info.title) || info.albumId < 1) {
                    return;
                }

                EasyTraceTask openPlayPageEvent = new EasyTraceTask(EasyTraceKeys.PLAYER_PROGRAM_MORE_CLICK);
                StatisticsReporter.report(openPlayPageEvent);

                Bundle bundle = new Bundle();
                bundle.putString("apm_from_page_source", "player");
                bundle.putInt("albumid", info.albumId);
                bundle.putString("time", info.publishTime);
                bundle.putString("singer", info.singerName);
                bundle.putString("mTitle", info.title);
                bundle.putString("mTitleClass", info.title);
                bundle.putInt("singerid", info.singerId);
                bundle.putInt("key_longaudio_detail_tab", 1);
                bundle.putBoolean("open_from_player", true);
                bundle.putBoolean("flag_new_instance", true);
                // Tags the current fragment's arguments with a source identifier before the detail
                // page starts.
                FragmentLauncher.getCurrentFragment().getArguments().putString("key_custom_identifier", "侧滑推荐位");
                FragmentLauncher.startFragment(LongAudioDetailFragment.class, bundle);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // collecting must never break the click
                }
                handleClick(v);
            }
        });
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {

            public void handleItemClick(KGRecyclerView parent, View view, int position, long id) {
                ProgramItem item = adapter.getItem(position);
                SingerProgram program = item.getProgram();
                // A wrapper without a program is ignored, with no report and no navigation.
                if (program == null) {
                    return;
                }
                long programId = program.getId();

                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PLAYER_PROGRAM_ITEM_CLICK).setIvar1(String.valueOf(programId)).setFo("电台播放页"));

                AlbumLauncher.openSingerAlbum(null, item.getProgram());
            }

            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                    // collecting must never break the click
                }
                handleItemClick(parent, view, position, id);
            }
        });
        // The count stays hidden for this card, which is why bind never sets it.
        countView.setVisibility(View.GONE);
    }

    /**
     * Returns null, not an empty list, when there is no data or no layout manager. Item i is
     * checked at position i + 1, so item 0 is tested as position 1.
     */
    public List<NavItem> getVisibleItems() {
        if (adapter != null && adapter.getCount() > 0 && recyclerView != null && recyclerView.getLinearLayoutManager() != null) {
            int mDataSize = adapter.getCount();
            ArrayList<NavItem> visibleItems = new ArrayList<NavItem>();
            for (int i = 0; i < mDataSize; i++) {
                ProgramItem item = adapter.getItem(i);
                if (item != null && item.getProgram() != null && ExposeHelper.isItemVisible(i + 1, recyclerView.getLinearLayoutManager(), false)) {
                    visibleItems.add(new NavItem(item.getProgram().getId()));
                }
            }
            return visibleItems;
        }
        return null;
    }

    @Override
    public void bind(RightPageCards.RecommendHeader entity, int position) {
        super.bind(entity, position);
        // Only the empty state is updated here; there is no count and no show report.
        setHasData(adapter.getItemCount() > 0);
    }

    @Override
    public void clearCard() {
        totalCount = 0;
        currentInfo = null;
        adapter.clearData();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setData(List<SingerProgram> list, int listSize) {
        totalCount = listSize;
        List<ProgramItem> items = new ArrayList<>();
        int size = list == null ? 0 : list.size();
        // Example: 5 programs give items 0 and 1, and null gives none. totalCount still keeps
        // listSize.
        for (int i = 0; i < 2 && i < size; i++) {
            items.add(new ProgramItem(list.get(i)));
        }
        adapter.setData(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapts a SingerProgram to the adapter's BookItem by delegating each getter. Every getter
     * except getProgram needs a non-null program.
     */
    private static class ProgramItem implements RelatedBookAdapter.BookItem {
        private SingerProgram program;

        public ProgramItem(SingerProgram program) {
            this.program = program;
        }

        @Override
        public String getCoverUrl() {
            return program.getImgUrl();
        }

        @Override
        public String getTitle() {
            return program.getName();
        }

        @Override
        public String getSubtitle() {
            // The subtitle is converted to a String, and null stays null.
            return program.getSubtitle() == null ? null : program.getSubtitle().toString();
        }

        @Override
        public int getListenCount() {
            return program.getListenCount();
        }

        @Override
        public int getCategoryId() {
            // The category id is taken from the program's special tag.
            return program.getSpecial_tag();
        }

        @Override
        public int getEpisodeCount() {
            // The episode count is the program's song count.
            return program.getSongCount();
        }

        public SingerProgram getProgram() {
            return program;
        }
    }
}
