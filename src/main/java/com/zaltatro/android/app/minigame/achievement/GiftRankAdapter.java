/*
 * RecyclerView adapter for a gift value ranking. Each row is inflated from one layout and bound by
 * GiftRankViewHolder with its position and entry. It also gets a click handler that tracks the
 * click and then passes the position and entry to an optional listener. The list is fixed at
 * construction and must not be null, since getItemCount reads its size.
 */
package com.zaltatro.android.app.minigame.achievement;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.minigame.achievement.api.GameGiftContributionRankEntity;
import com.zaltatro.android.app.minigame.achievement.viewholder.GiftRankViewHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

import java.util.List;

/**
 * 礼物价值排行榜adapter
 */
public class GiftRankAdapter extends RecyclerView.Adapter<GiftRankViewHolder> {

    private OnItemClickListener itemClickListener;
    private List<GameGiftContributionRankEntity.DataBean.RankListBean> rankList;
    public interface OnItemClickListener {
        void onItemClick(int pos, GameGiftContributionRankEntity.DataBean.RankListBean item);
    }

    public GiftRankAdapter(List<GameGiftContributionRankEntity.DataBean.RankListBean> rankList) {
        this.rankList = rankList;
    }

    @Override
    public GiftRankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.by6, parent, false);
        return new GiftRankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GiftRankViewHolder holder, int position) {
        holder.bind(position, rankList.get(position));
        // A new handler is attached on every bind, replacing the one left from the view's earlier
        // position. It uses the position captured when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                // With no listener set, a click is only tracked.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, rankList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rankList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
