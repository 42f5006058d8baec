/*
 * Renders a list of SongItem2 song rows, optionally followed by a loading footer built in
 * onCreateFooterViewHolder. Counting and typing treat positions before the footer slot as songs
 * (view type 2) and the rest as base rows, and the base count is added only when hasFooter is set.
 * setLoading then rebinds that last row to start or stop its animation. Song rows show name,
 * artist and fee styling, mark selection with the cover image when showCheckbox is on, and report
 * clicks with item and position to OnItemClickListener.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.eq.adapter.EqBaseAdapter;
import com.zaltatro.android.app.eq.widget.DarkLoadingLayout;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.framework.musicfees.MusicFeeUtils;

import java.util.List;

public class SongListAdapter extends EqBaseAdapter {

    /**
     * Held by reference, so addItems appends into the same list object the caller passed in.
     */
    private List<SongItem2> items;
    private int dataCount;
    private boolean showCheckbox;
    private OnItemClickListener listener;
    private boolean hasFooter;
    private boolean showLoading;
    private XCommonLoadingLayout loadingLayout;

    public static class SongViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView songName;
        public TextView artist;

        public SongViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.muz);
            songName = (TextView) itemView.findViewById(com.zaltatro.common.R.id.tv_song_name);
            artist = (TextView) itemView.findViewById(R.id.ept);
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One song row: the music plus a mutable selected flag that is read when the row is bound.
     */
    public static class SongItem2 {
        private KGMusic music;
        private boolean selected;

        public SongItem2(KGMusic music, boolean selected) {
            this.music = music;
            this.selected = selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }

        public KGMusic getMusic() {
            return music;
        }
    }

    public SongListAdapter(List<SongItem2> items, OnItemClickListener listener) {
        this(items, listener, false);
    }

    public SongListAdapter(List<SongItem2> items, OnItemClickListener listener, boolean showCheckbox) {
        // Uses the list size, or 0 for a null list, as dataCount, and turns the footer off.
        this(items, items != null ? items.size() : 0, listener, showCheckbox, false);
    }

    public SongListAdapter(List<SongItem2> items, int dataCount, OnItemClickListener listener, boolean showCheckbox, boolean hasFooter) {
        this.items = items;
        this.dataCount = dataCount;
        this.listener = listener;
        this.showCheckbox = showCheckbox;
        this.hasFooter = hasFooter;
    }

    public void setLoading(boolean loading) {
        // Without a footer there is no loading row to update, so the flag is left unchanged.
        if (!this.hasFooter)
            return;
        this.showLoading = loading;
        // The footer is the last position, so only that row is rebound.
        notifyItemChanged(getItemCount() - 1);
    }

    public void addItems(List<SongItem2> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Other types keep whatever the base builds; type 2 replaces that result with a song-row
        // holder.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            case 2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ctg, parent, false);
                holder = new SongViewHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup listView) {
        loadingLayout = new DarkLoadingLayout(listView.getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the footer spans the list width and
        // sizes its height to its content.
        loadingLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        loadingLayout.setViewSize(1);
        loadingLayout.setViewType(2);
        loadingLayout.setImageSrc(listView.getContext().getResources().getDrawable(R.drawable.fqq));
        LoadingViewHolder loadingVH = new LoadingViewHolder(loadingLayout);
        return loadingVH;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItem returns null outside the song range, so item is only dereferenced in the
        // song-row branch.
        final SongItem2 item = getItem(position);
        final int itemViewType = getItemViewType(position);
        final Context context = holder.itemView.getContext();
        switch (itemViewType) {
            case 1: {
                // The cast expects the XCommonLoadingLayout built in onCreateFooterViewHolder.
                // GONE frees the footer's space when not loading, and the animation is started or
                // stopped to match.
                XCommonLoadingLayout itemView = (XCommonLoadingLayout) holder.itemView;
                itemView.setVisibility(showLoading ? View.VISIBLE : View.GONE);
                if (showLoading) {
                    itemView.startLoading();
                } else {
                    itemView.stopLoading();
                }
                break;
            }
            case 2: {
                SongViewHolder viewHolder = (SongViewHolder) holder;
                viewHolder.songName.setText(item.getMusic().getSongName());
                viewHolder.artist.setText(item.getMusic().getArtistName());
                boolean limitFree = MusicFeeUtils.isLimitFree(item.getMusic().getTransParam());
                boolean isPay = MusicFeeUtils.isPay(item.getMusic().getFeeType());
                // The trailing icon e9d is shown only for songs that are neither limit-free nor
                // paid. For example, a paid song gets no icon and dimmed text.
                if (limitFree || isPay) {
                    viewHolder.songName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    viewHolder.songName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.e9d, 0);
                }
                int songNameColor;
                int artistColor;
                if (isPay) {
                    songNameColor = context.getResources().getColor(com.zaltatro.common.R.color.white_10alpha);
                    artistColor = songNameColor;
                } else {
                    songNameColor = context.getResources().getColor(R.color.a63);
                    artistColor = context.getResources().getColor(com.zaltatro.common.R.color.white_40alpha);
                }
                viewHolder.songName.setTextColor(songNameColor);
                viewHolder.artist.setTextColor(artistColor);
                if (showCheckbox) {
                    // INVISIBLE keeps the cover's space, so the text does not shift as selection
                    // changes; without showCheckbox the cover's visibility is left untouched.
                    viewHolder.cover.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
                }
                // The position is captured at bind time; after addItems, the full rebind from
                // notifyDataSetChanged refreshes it.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View v) {
                        if (listener != null)
                            listener.onItemClick(item, position);
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                            // click tracking must never block the click itself
                        }
                        handleClick(v);
                    }
                });
                break;
            }
        }
    }

    public SongItem2 getItem(int position) {
        // Song positions run from 0 up to getItemCount() minus the footer slot. With hasFooter, a
        // base count of 1 and 5 items, positions 0 to 4 are songs and position 5 returns null.
        if (position >= 0 && position < getItemCount() - (this.hasFooter ? 1 : 0))
            return items.get(position);
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        // Uses the same bound as getItem: in-range positions are type 2, and anything else keeps
        // the base type.
        if (position >= 0 && position < getItemCount() - (this.hasFooter ? 1 : 0))
            return 2;
        return viewType;
    }

    @Override
    public int getItemCount() {
        // the base count (footer row) is only included when the footer is enabled
        return (this.hasFooter ? super.getItemCount() : 0) + (this.items != null ? items.size() : 0);
    }

    public interface OnItemClickListener {
        void onItemClick(SongItem2 item, int position);
    }
}
