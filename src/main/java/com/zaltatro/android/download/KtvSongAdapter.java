package com.zaltatro.android.download;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.entity.AccompanySortItem;
import com.zaltatro.android.common.entity.KtvChorusOpus;
import com.zaltatro.android.common.entity.KtvSongInfo;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded accompaniments and chorus works, newest first: one row each with its name and
 * size, in the order of the merged rows.
 */
public class KtvSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private List<AccompanySortItem> rows = new ArrayList<AccompanySortItem>();
    private List<KtvSongInfo> songs = new ArrayList<KtvSongInfo>();
    private List<KtvChorusOpus> chorusWorks = new ArrayList<KtvChorusOpus>();

    public KtvSongAdapter(Context context, AbsFrameworkFragment fragment, KGRecyclerView list) {
        this.context = context;
    }

    public void setData(List<AccompanySortItem> rows) {
        this.rows = rows != null ? rows : new ArrayList<AccompanySortItem>();
    }

    public void setSongList(List<KtvSongInfo> songs) {
        this.songs = songs != null ? songs : new ArrayList<KtvSongInfo>();
    }

    public void setChorusList(List<KtvChorusOpus> chorusWorks) {
        this.chorusWorks = chorusWorks != null ? chorusWorks : new ArrayList<KtvChorusOpus>();
    }

    /** The name and size that the row shows. */
    String rowText(int position) {
        AccompanySortItem row = rows.get(position);
        if (row.getType() == 0) {
            KtvSongInfo song = songs.get(row.getIndex());
            return song.getSongName() + "  " + MusicCloudHelper.formatSize(song.getFileSize());
        }
        KtvChorusOpus opus = chorusWorks.get(row.getIndex());
        return opus.getOpusName() + "  " + MusicCloudHelper.formatSize(opus.getAccompanySize() + opus.getVocalSize());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(context)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(rowText(position));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
