/*
 * Fills a related-listeners card with users held by the adapter. Clicking a user opens that user's
 * center page and reports a click statistic. setItems passes the whole list to the adapter, which
 * is created on first use. bindData reads the list back to decide whether the card shows and to
 * set the count from the list size. The more button stays hidden throughout, and resetFooter sets
 * the adapter's exposure-reported flag back to false.
 */
package com.zaltatro.android.app.player.rightpage.card;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.player.rightpage.RightPageCards;
import com.zaltatro.android.app.player.rightpage.adapter.RecommendListener;
import com.zaltatro.android.app.player.rightpage.adapter.RelatedListenerAdapter;
import com.zaltatro.android.app.player.rightpage.entity.RelatedListenerEntity;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

public class RelatedListenerHolder extends RelatedBaseHolder implements CardRefreshable<RelatedListenerEntity.DataBean.UserListBean> {
    private RelatedListenerAdapter listenerAdapter;

    @Override
    public void refresh(Object obj, int position) {
        // The cast throws ClassCastException if obj is not a RecommendHeader.
        bindData((RightPageCards.RecommendHeader) obj, position);
    }

    public RelatedListenerHolder(View itemView, Context mContext, RecommendListener listener) {
        super(itemView, mContext,listener);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Creates the adapter here unless setItems has already created it through getAdapter.
        listenerAdapter = getAdapter();
        recyclerView.setAdapter(listenerAdapter);
        // This holder never shows moreButton. It is hidden here and again in onPageShown.
        moreButton.setVisibility(View.GONE);
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable ignored) {}
                RelatedListenerEntity.DataBean.UserListBean bean = listenerAdapter.getItem(position);
                // The same user id opens the profile and is sent as svar2 in the click report.
                openUserCenter(bean.id);

                StatisticsReporter.report(new StatisticsEvent(context, EasyTraceKeys.RELATED_LISTENER_USER_CLICK).setSvar2(String.valueOf(bean.id)));
            }
        });
    }

    @Override
    public void bindData(RightPageCards.RecommendHeader obj, int position) {
        super.bindData(obj, position);
        ArrayList<RelatedListenerEntity.DataBean.UserListBean> lists = listenerAdapter.getDatas();
        onPageShown(CollectionUtils.isNotEmpty(lists));
        // The count is the list size alone. An empty or null list leaves the label's earlier text
        // in place.
        if (lists != null && lists.size() > 0)
            countView.setText(formatCount(lists.size()));
    }

    @Override
    protected void onPageShown(boolean isShown) {
        super.onPageShown(isShown);
        // The hide runs after the base call, so the button ends hidden whatever the base method
        // does with it.
        moreButton.setVisibility(View.GONE);
    }

    public void openUserCenter(long userId) {
        // Builds the arguments for NewestUserCenterMainFragment: the clicked user's id, source 0,
        // a fixed source-page label and the new-instance flag set to true.
        Bundle bundle = new Bundle();
        bundle.putLong("guest_user_id", userId);
        bundle.putInt("source", 0);
        bundle.putString("user_info_source_page","播放页/关联推荐/正在听这首歌的用户");
        bundle.putBoolean("flag_new_instance", true);
        FragmentLauncher.startFragment(NewestUserCenterMainFragment.class, bundle);
    }

    public RelatedListenerAdapter getAdapter() {
        if (null == listenerAdapter) {
            listenerAdapter = new RelatedListenerAdapter(context);

        }
        return listenerAdapter;
    }

    @Override
    public void clear() {
        // Only the adapter is emptied here, and totalCount is left as it was.
        if(listenerAdapter != null) {
            listenerAdapter.clearData();
            listenerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setItems(List<RelatedListenerEntity.DataBean.UserListBean> items, int totalCount) {
        // Items are passed whole, not trimmed, and totalCount is not stored.
        getAdapter().setData(items);
        listenerAdapter.notifyDataSetChanged();
    }

    public void resetFooter() {
        // Nothing happens if no adapter has been created yet.
        if(listenerAdapter != null)
            listenerAdapter.setExposureReported(false);
    }
}
