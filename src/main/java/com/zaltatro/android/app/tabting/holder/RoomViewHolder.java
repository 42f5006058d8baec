package com.zaltatro.android.app.tabting.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.dto.sing.event.DynamicKRoomPlayer;

/**
 * One singing room of the listen tab's room row: its cover, name and the song sung now. A tap is
 * tracked with the row's model and the room's place in the row.
 */
public class RoomViewHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener {
    private final DelegateFragment fragment;
    private final ImageView cover;
    private final TextView nameView;
    private final TextView songView;
    private DynamicKRoomPlayer room;
    private TabModel item;
    private int position;

    public RoomViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        cover = (ImageView) itemView.findViewById(R.id.k_room_cover);
        nameView = (TextView) itemView.findViewById(R.id.k_room_name);
        songView = (TextView) itemView.findViewById(R.id.k_room_song);
        itemView.setOnClickListener(this);
    }

    public void bind(DynamicKRoomPlayer room, TabModel item, int position) {
        this.room = room;
        this.item = item;
        this.position = position;
        if (room == null) {
            return;
        }
        KuqunUtils.loadImageSized(cover, room.getKroomImg(), DisplayUtils.dip2px(fragment.getContext(), 100));
        nameView.setText(room.getKroomName());
        songView.setText(room.getKsongName());
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        if (room == null || item == null) {
            return;
        }
        TingTrackUtils.trackClick(item, "", String.valueOf(position + 1));
    }
}
