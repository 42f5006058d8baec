package com.zaltatro.android.app.tabting.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.app.tabting.feed.model.LiveModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.holder.RecVideoHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.tingtab.KanVideoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live rooms of the listen tab's recommended-live module: one live card per room of the
 * module's LiveModel, each opening its room (or the module's short videos) when tapped. roomType
 * is the module's room style (0 big rooms, 1 a list), which the holder's exposure reports name.
 */
public class ExpoRoomAdapter extends KGRecyclerView.Adapter {

    private final DelegateFragment fragment;
    private final LayoutInflater inflater;
    private final int roomType;
    private final List<KanVideoEntity> rooms = new ArrayList<>();
    private TabModel currentData;

    public ExpoRoomAdapter(DelegateFragment fragment, int roomType) {
        this.fragment = fragment;
        this.roomType = roomType;
        this.inflater = LayoutInflater.from(fragment.getContext());
    }

    public int getRoomType() {
        return roomType;
    }

    /** Shows the rooms of a LiveModel; any other model leaves the rooms shown. */
    public void setData(TabModel data) {
        if (!(data instanceof LiveModel)) {
            return;
        }
        currentData = data;
        rooms.clear();
        List<KanVideoEntity> videos = ((LiveModel) data).videos;
        if (videos != null) {
            rooms.addAll(videos);
        }
        notifyDataSetChanged();
    }

    /** The room at position, or null outside the list. */
    public KanVideoEntity getRoom(int position) {
        return position >= 0 && position < rooms.size() ? rooms.get(position) : null;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        return new RecVideoHolder(inflater.inflate(R.layout.live_card, parent, false), fragment, rooms);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecVideoHolder) {
            ((RecVideoHolder) holder).bind(getRoom(position), currentData);
        }
    }

    @Override
    public int getCount() {
        return rooms.size();
    }
}
