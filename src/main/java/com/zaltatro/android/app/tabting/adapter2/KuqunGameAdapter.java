/*
 * Shows a game-center tab model as a list of game rows. setData copies the model's games into a
 * private list and refreshes the list. Every row uses one holder type. On bind, each holder gets
 * the game at its position, the shared model and the index.
 */
package com.zaltatro.android.app.tabting.adapter2;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.app.minigame.api.GameContentEntity;
import com.zaltatro.android.app.tabting.holder.GameViewHolder;
import com.zaltatro.android.app.tabting.feed.model.GameCenterModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class KuqunGameAdapter extends KGRecyclerView.Adapter {


    /**
     * The adapter keeps its own list of the model's games. Later changes to the model's list are
     * not shown until setData runs again.
     */
    private List<GameContentEntity> games = new ArrayList<>();
    private DelegateFragment fragment;
    private LayoutInflater inflater;
    private TabModel currentData;

    public KuqunGameAdapter(DelegateFragment fragment){
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.fragment.getContext());
    }

    /**
     * A null model is ignored and the current rows stay. Any other model is cast to
     * GameCenterModel, and a null games list leaves the adapter empty.
     */
    public void setData(TabModel data){
        if(data == null){
            return;
        }
        currentData = data;
        List<GameContentEntity> list = ((GameCenterModel)data).games;
        games.clear();
        if(list != null){
            games.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is not consulted, so every row is a GameViewHolder. Inflating with
        // a null root means the root layout parameters from the XML are not applied.
        return new GameViewHolder(inflater.inflate(R.layout.bly, null), fragment);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if(holder == null){
            return;
        }

        ((GameViewHolder)holder).bind(getGame(position), currentData, position);
    }

    @Override
    public int getCount() {
        if(games != null){
            return games.size();
        }
        return 0;
    }

    /**
     * A position outside 0..size-1 gives null instead of throwing, so bind can receive a null
     * game.
     */
    private GameContentEntity getGame(int position){
        if(games != null && position >= 0 && position < games.size()){
            return games.get(position);
        }
        return null;
    }

}
