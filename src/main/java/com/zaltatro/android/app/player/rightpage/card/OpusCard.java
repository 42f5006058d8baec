/*
 * Shows related video works on the player's right page as a fixed row of at most three entries.
 * setData keeps the full list and the reported total, and passes only the first three to the
 * adapter. bind then sets the empty state from what the adapter holds and shows the larger of the
 * list size and the total. It also sends one show report while the shared reported flag is false.
 * Tapping an entry opens the live list page at that entry, and the more button posts a player
 * event with code 99.
 */
package com.zaltatro.android.app.player.rightpage.card;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.rightpage.RightPageCards;
import com.zaltatro.android.app.player.rightpage.adapter.RecommendListener;
import com.zaltatro.android.app.player.rightpage.adapter.RelatedOpusAdapter;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频 - 相关视频推荐
 */
public class OpusCard extends RelatedBaseHolder implements CardRefreshable<OpusInfo> {

    /**
     * Created lazily by getAdapter, so setData works even before bindViews has assigned it; it
     * holds only the displayed subset.
     */
    private RelatedOpusAdapter adapter;
    /**
     * The full, untruncated list from setData, kept by reference; its size feeds the count in
     * bind, and clearCard empties this same list object.
     */
    private List<OpusInfo> opusList;

    @Override
    public void refresh(Object obj, int pos) {
        // Any obj that is not a RecommendHeader throws ClassCastException here.
        bind((RightPageCards.RecommendHeader) obj, pos);
    }

    public OpusCard(View rootView, Context context, RecommendListener recommendLisenter) {
        super(rootView, context, recommendLisenter);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        // Horizontal scrolling is switched off, so the at most three entries stay fixed in one
        // row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        adapter = getAdapter();
        // With nested scrolling off, this list does not join the enclosing page's nested scroll.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        moreButton.setOnClickListener(new View.OnClickListener() {

            public void handleClick(View v) {
                PlayerEventBus.post(new PlayerEvent((short) 99));
                StatisticsReporter.report(new StatisticsEvent(context, EasyTraceKeys.PLAYER_OPUS_MORE_CLICK));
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
                ArrayList<OpusInfo> list = adapter.getDatas();
                // Runs before the bounds check below, so the page opens with whatever the adapter
                // holds (at most three entries), even when only the report is skipped.
                openLiveList(list, position);
                if (list != null && list.size() > position) {
                    StatisticsReporter.report(new StatisticsEvent(context, EasyTraceKeys.PLAYER_OPUS_ITEM_CLICK).setSvar2(list.get(position).id));
                }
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
    }

    @Override
    public void bind(RightPageCards.RecommendHeader entity, int position) {
        super.bind(entity, position);

        // This is the display subset from setData, not opusList.
        ArrayList<OpusInfo> datas = adapter.getDatas();
        setHasData(CollectionUtils.isNotEmpty(datas));

        // Example: opusList of 10 and totalCount 25 shows 25; opusList of 10 and totalCount 0
        // shows 10. When both are 0 the text is left unchanged.
        int mTotalCount = opusList != null ? opusList.size() : 0;
        if (totalCount > mTotalCount) {
            mTotalCount = totalCount;
        }
        if (mTotalCount > 0) {
            String stringCount = formatCount(mTotalCount);
            countView.setText(stringCount);
        }

        reportShownOpus(datas);
    }


    /**
     * Joins the ids of non-null entries with commas, so ids 7, null, 9 give "7,9". Once reported
     * is true, later binds send nothing while it stays set. datas must not be null, because size()
     * is called on it.
     */
    private void reportShownOpus(ArrayList<OpusInfo> datas) {
        if (!shouldReport()) {
            return;
        }
        StringBuilder fxIds = new StringBuilder();
        int dataSize = datas.size();
        for (int i = 0; i < dataSize; i++) {
            OpusInfo opusInfo = datas.get(i);
            if (opusInfo == null) {
                continue;
            }
            if (fxIds.length() > 0) {
                fxIds.append(",");
            }
            fxIds.append(opusInfo.id);
        }
        if (fxIds.length() > 0 && !reported) {
            reported = true;
            StatisticsReporter.report(new StatisticsEvent(context, EasyTraceKeys.PLAYER_OPUS_SHOW).setSvar2(fxIds.toString()));
        }
    }

    private void openLiveList(ArrayList<OpusInfo> list, int position) {
        // The bundle carries a source code of 25, the list, the tapped position and a page index
        // of 1, and the page opens from the current fragment.
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 25);
        bundle.putParcelableArrayList("key.videos.list", list);
        bundle.putInt("key.position", position);
        bundle.putInt("key.page.index", 1);
        LiveListNavigator.openOpusList(FragmentLauncher.getCurrentFragment(), bundle);
    }

    public RelatedOpusAdapter getAdapter() {
        if (adapter == null) {
            adapter = new RelatedOpusAdapter(context);
        }
        return adapter;
    }

    @Override
    public void clearCard() {
        totalCount = 0;
        if (opusList != null) {
            opusList.clear();
        }
        if (adapter != null) {
            adapter.clearData();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setData(List<OpusInfo> list, int listSize) {
        // Example: a list of 5 stores all 5 in opusList and sends entries 0 to 2 to the adapter. A
        // list of 3 or fewer, or null, goes to the adapter as it is.
        totalCount = listSize;
        opusList = list;
        // the card shows at most the first three
        List<OpusInfo> displayOpusInfo = new ArrayList<>();
        if (list != null && list.size() > 3) {
            displayOpusInfo.add(list.get(0));
            displayOpusInfo.add(list.get(1));
            displayOpusInfo.add(list.get(2));
            // Only the local variable changes, so opusList still refers to the full list.
            list = displayOpusInfo;
        }
        getAdapter().setData(list);
        adapter.notifyDataSetChanged();
    }
}
