/*
 * Shows a room tab model as a list of room player entries. setData accepts only a KRoomModel, and
 * binding accepts only a RoomViewHolder, so inputs of any other type are ignored instead of cast.
 * On bind, each holder gets the player at its position, the current model and the index.
 */
package com.zaltatro.android.app.tabting.adapter2;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.app.tabting.holder.RoomViewHolder;
import com.zaltatro.android.app.tabting.feed.model.KRoomModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.dto.sing.event.DynamicKRoomPlayer;

import java.util.ArrayList;
import java.util.List;

public class KuqunRoomAdapter extends KGRecyclerView.Adapter{


    private List<DynamicKRoomPlayer> players = new ArrayList<>();
    private DelegateFragment fragment;
    private LayoutInflater inflater;
    private TabModel currentData;

    public KuqunRoomAdapter(DelegateFragment fragment){
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.fragment.getContext());
    }

    /**
     * Any input that is not a KRoomModel, including null, is ignored, and the current players and
     * model stay. A null players list empties the adapter.
     */
    public void setData(TabModel data){
        if(!(data instanceof KRoomModel)){
            //不是KRoomModel的话 检查类型是否正确
            return;
        }
        currentData = data;
        List<DynamicKRoomPlayer> list = ((KRoomModel)data).players;
        players.clear();
        if(list != null){
            players.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same RoomViewHolder, inflated without a parent.
        return new RoomViewHolder(inflater.inflate(R.layout.blt, null), fragment);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // instanceof is false for null, so this single check also skips a null holder.
        if(!(holder instanceof RoomViewHolder)){
            return;
        }

        ((RoomViewHolder)holder).bind(getPlayer(position), currentData, position);
    }

    @Override
    public int getCount() {
        if(players != null){
            return players.size();
        }
        return 0;
    }


    /**
     * A position out of range gives null, which is then passed to bind as the player.
     */
    private DynamicKRoomPlayer getPlayer(int position){
        if(players != null && position >= 0 && position < players.size()){
            return players.get(position);
        }
        return null;
    }
}
