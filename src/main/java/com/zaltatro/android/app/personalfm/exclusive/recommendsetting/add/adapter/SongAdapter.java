package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add.SongSource;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of one source on the add-songs page: each row its name, its subtitle and whether the
 * song is one of the recommendation sources (status 3, the added mark) or can be added (status 1,
 * the add mark); a song that can't be played shows the unavailable mark. A tap on a row goes to the
 * list's item click listener.
 */
public class SongAdapter extends KGRecyclerView.Adapter {
    private final Context context;
    private List<SongSource.SongItem2> data = new ArrayList<>();

    public SongAdapter(Context context) {
        this.context = context;
    }

    /** Does not notify; the caller calls notifyDataSetChanged. */
    public void setData(List<SongSource.SongItem2> data) {
        this.data = data == null ? new ArrayList<SongSource.SongItem2>() : data;
    }

    public SongSource.SongItem2 getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(context).inflate(R.layout.b0e, parent, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ((SongViewHolder) holder).bind(getItem(position));
    }

    private static class SongViewHolder extends KGRecyclerView.ViewHolder<SongSource.SongItem2> {
        private final TextView name;
        private final TextView subtitle;
        private final TextView action;
        private final ImageView mark;

        SongViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.dn3);
            subtitle = (TextView) itemView.findViewById(R.id.djh);
            action = (TextView) itemView.findViewById(R.id.ftg);
            mark = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.add);
        }

        void bind(SongSource.SongItem2 song) {
            name.setText(song.getName());
            subtitle.setText(song.getSubtitle());
            action.setVisibility(View.GONE);
            mark.setVisibility(View.VISIBLE);
            if (!song.isAvailable()) {
                mark.setImageResource(R.drawable.esi);
            } else {
                mark.setImageResource(song.getStatus() == 3 ? R.drawable.esh : R.drawable.esg);
            }
            itemView.setSelected(song.getStatus() == 3);
        }
    }
}
