/*
 * Fills a related-KTV card on the player's right page with a single non-scrolling row of at most
 * three recommended opuses, sets its count label, and reports click and exposure statistics.
 * setItems stores the full list and total count and hands only the first three items to the
 * adapter. bindData then reads the adapter's data back to decide whether the card shows, to pick
 * the count, and to report the shown opus ids. getAdapter creates the one adapter on first use, so
 * initViews and setItems work in either order.
 */
package com.zaltatro.android.app.player.rightpage.card;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.rightpage.RightPageCards;
import com.zaltatro.android.app.player.rightpage.adapter.RecommendListener;
import com.zaltatro.android.app.player.rightpage.adapter.RelatedKtvAdapter;
import com.zaltatro.android.app.player.rightpage.entity.RelatedKtvEntity;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;

import java.util.ArrayList;
import java.util.List;

public class RelatedKtvHolder extends RelatedBaseHolder implements CardRefreshable<RelatedKtvEntity.DataBean.RecommendOpusListBean> {
    private RelatedKtvAdapter ktvAdapter;

    /**
     * Holds the full list from setItems, not the trimmed one, so bindData can count every item.
     */
    private List<RelatedKtvEntity.DataBean.RecommendOpusListBean> ktvList;

    @Override
    public void refresh(Object obj, int position) {
        bindData((RightPageCards.RecommendHeader) obj, position);
    }

    public RelatedKtvHolder(View itemView, Context mContext,RecommendListener listener) {
        super(itemView,mContext,listener);
    }
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Overriding canScrollHorizontally to false keeps the row fixed, and nested scrolling is
        // turned off below, so the outer page handles all scrolling.
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // Creates the adapter here unless setItems has already created it through getAdapter.
        ktvAdapter = getAdapter();
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(ktvAdapter);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking is wrapped so that any Throwable from the collector cannot stop the
                // event post and the report that follow.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {}
                PlayerEventBus.post(new PlayerEvent((short) 100));
                StatisticsReporter.report(new StatisticsEvent(context, EasyTraceKeys.RELATED_KTV_MORE_CLICK));
            }
        });

        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable ignored) {}
                RelatedKtvEntity.DataBean.RecommendOpusListBean bean = ktvAdapter.getItem(position);
                // A null item makes the click do nothing: no navigation and no report.
                if (bean == null) return;

                FragmentStartHelper.startPlayOpusFragment(bean.opusId, bean.opusName, bean.songId, bean.opusHash);
                StatisticsReporter.report(new StatisticsEvent(context, EasyTraceKeys.RELATED_KTV_OPUS_CLICK).setSvar2(String.valueOf(bean.opusId)));
            }
        });
    }

    @Override
    public void bindData(RightPageCards.RecommendHeader obj, int position) {
        super.bindData(obj, position);

        ArrayList<RelatedKtvEntity.DataBean.RecommendOpusListBean> datas = ktvAdapter.getDatas();
        // The card counts as shown only when the adapter holds at least one item.
        onPageShown(CollectionUtils.isNotEmpty(datas));
        int length = 0;
        if (ktvList != null) {
            length = ktvList.size();
        }
        // The label uses the larger value, so totalCount 12 with 5 items gives 12, and totalCount
        // 0 with 5 items gives 5.
        length = totalCount > length ? totalCount : length;
        // When both are zero the label is not touched and keeps its earlier text.
        if(length > 0)
            countView.setText(formatCount(length));

        reportOpusIds(datas);
    }

    private void reportOpusIds(ArrayList<RelatedKtvEntity.DataBean.RecommendOpusListBean> datas) {
        // Ids are not collected while the card is hidden, so hidden binds neither report nor set
        // the flag.
        if(!isCardShown()) return;
        StringBuilder builder = new StringBuilder();
        int size = datas.size();
        RelatedKtvEntity.DataBean.RecommendOpusListBean bean;
        for(int i = 0; i < size; i++) {
            bean = datas.get(i);
            if(null != bean) {
                // Ids are joined with commas, and null beans are skipped, so items 11, null and 13
                // give "11,13".
                if(builder.length() > 0)
                    builder.append(",");
                builder.append(bean.opusId);
            }
        }

        // reported is a once-flag: after the first non-empty report, later binds do not
        // report again. Nothing in this class resets it.
        if(builder.length() > 0 && !reported) {
            reported = true;
            StatisticsReporter.report(new StatisticsEvent(context, EasyTraceKeys.RELATED_KTV_OPUS_EXPOSE).setSvar2(builder.toString()));
        }
    }

    public RelatedKtvAdapter getAdapter() {
        if (ktvAdapter == null) {
            ktvAdapter = new RelatedKtvAdapter(context);
        }
        return ktvAdapter;
    }

    @Override
    public void clear()  {
        // Resets the total and empties both lists. ktvList is the caller's own list from setItems,
        // so that list is emptied too.
        totalCount = 0;
        if(ktvList != null) ktvList.clear();
        if(ktvAdapter != null) {
            ktvAdapter.clearData();
            ktvAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setItems(List<RelatedKtvEntity.DataBean.RecommendOpusListBean> items, int totalCount) {
        this.totalCount = totalCount;
        ktvList = items;
        // only the first three opuses are shown on the card
        List<RelatedKtvEntity.DataBean.RecommendOpusListBean> currentList = new ArrayList<>();
        if (items != null && items.size() > 3) {
            currentList.add(items.get(0));
            currentList.add(items.get(1));
            currentList.add(items.get(2));
        } else {
            // A null or short list goes to the adapter unchanged, including null.
            currentList = items;
        }
        getAdapter().setData(currentList);
        ktvAdapter.notifyDataSetChanged();
    }
}
