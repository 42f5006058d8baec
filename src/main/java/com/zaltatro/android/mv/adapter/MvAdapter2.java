package com.zaltatro.android.mv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlist strip of the MV page: one cell per MV with its picture and name; the MV that plays
 * (by its id) has its name in the playing colour.
 */
public class MvAdapter2 extends KGRecyclerView.Adapter {
    private final Context context;
    private final List<MV> data = new ArrayList<MV>();
    private int currentId;

    public MvAdapter2(Context context) {
        this.context = context;
    }

    public void setData(List<MV> mvs) {
        data.clear();
        if (mvs != null) {
            data.addAll(mvs);
        }
    }

    /** The id (MV.getMvId()) of the MV that plays. */
    public void setCurrentId(int mvId) {
        this.currentId = mvId;
    }

    /** The strip stopped scrolling: its cells are bound again, so the playing MV's colour is current. */
    public void onScrollIdle() {
        notifyDataSetChanged();
    }

    public MV getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.mv_list_item, parent, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        MV mv = getItem(position);
        if (mv == null) {
            return;
        }
        Holder h = (Holder) holder;
        h.title.setText(mv.getFileName());
        h.title.setTextColor(mv.getMvId() == currentId && currentId != 0
                ? context.getResources().getColor(R.color.mv_list_playing) : 0xFFFFFFFF);
        Glide.with(context).load(mv.getThumbnail()).into(h.cover);
    }

    static class Holder extends KGRecyclerView.ViewHolder<MV> {
        final ImageView cover;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.mv_list_cover);
            title = (TextView) itemView.findViewById(R.id.mv_list_title);
        }
    }
}
