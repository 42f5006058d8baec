/*
 * RecyclerView adapter that shows game entries, one row per entry, inflating each row from one
 * layout and passing the position, the entry and one shared click listener to the holder's bind.
 * setGames only swaps the list reference, so the caller must call notifyDataSetChanged afterwards,
 * as GameLifeSubFragment does.
 */
package com.zaltatro.android.app.minigame.achievement;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.minigame.achievement.api.GameInfoEntity;
import com.zaltatro.android.app.minigame.achievement.viewholder.GameRankViewHolder;
import com.zaltatro.android.remix.R;

import java.util.Collections;
import java.util.List;

public class GameAchievementAdapter extends RecyclerView.Adapter<GameRankViewHolder> {

    /**
     * Starts as an empty list so getItemCount returns 0 before any data arrives.
     */
    private List<GameInfoEntity.DataBean.GameListBean> games = Collections.emptyList();
    private GameRankViewHolder.OnGameClickListener clickListener;

    GameAchievementAdapter(GameRankViewHolder.OnGameClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public GameRankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.by8, parent, false);
        return new GameRankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GameRankViewHolder holder, int position) {
        holder.bind(position, games.get(position), clickListener);
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    public void setGames(List<GameInfoEntity.DataBean.GameListBean> games) {
        this.games = games;
    }
}
