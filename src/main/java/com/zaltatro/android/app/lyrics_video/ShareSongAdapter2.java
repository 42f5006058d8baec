/*
 * Shows a list of ShareSong items in a RecyclerView, with one header row at position 0 that
 * carries a fixed title and image, and one song row per list entry after it. Adapter position p >
 * 0 maps to songs index p - 1, so the item count is always one more than the list size. Clicks on
 * a row and on its action button go to two listeners that are set separately, and setSongs and
 * setSelectedSong both redraw every row.
 */
package com.zaltatro.android.app.lyrics_video;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.lyrics_video.util.TextFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.useraccount.utils.SongClickListener;
import com.zaltatro.framework.share.entity.ShareSong;

import java.util.List;

public class ShareSongAdapter2 extends RecyclerView.Adapter {
    private List<ShareSong> songs;
    private SongClickListener<ShareSong> itemClickListener;
    /**
     * Compared by reference in onBindViewHolder, so only the very same ShareSong instance shows
     * the selected icon; an equal copy does not.
     */
    private ShareSong selectedSong;
    private SongClickListener<ShareSong> actionClickListener;

    private String headerText;
    private String headerImageUrl;

    /**
     * The header text and image URL are fixed at construction and have no setter, so changing them
     * needs a new adapter.
     */
    public ShareSongAdapter2(String headerText, String headerImageUrl) {
        this.headerText = headerText;
        this.headerImageUrl = headerImageUrl;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 0 for input 0 and 1 for anything else, so passing the view type
        // through it gives back the same 0 or 1: 0 inflates the header layout and 1 inflates a
        // song row.
        if (getItemViewType(viewType) == 0) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.zf, parent, false);
            return new HeaderHolder(root);
        } else {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.ze, parent, false);
            return new SongHolder(root);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is bound as the header only when the holder really is a HeaderHolder.
        if (getItemViewType(position) == 0 && holder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) holder;
            com.bumptech.glide.Glide.with(header.cover.getContext())
                    .load(this.headerImageUrl)
                    .dontAnimate()
                    .into(header.cover);
            header.titleView.setText(this.headerText);
            // Clearing the listener leaves the header row with no click action.
            holder.itemView.setOnClickListener(null);
        } else {
            // position 0 is the header row
            final ShareSong song = this.songs.get(position - 1);

            SongHolder holder1 = (SongHolder) holder;
            // Glide loads whatever song.remixId holds into the cover; dontAnimate skips the fade,
            // so a recycled row swaps its image at once.
            com.bumptech.glide.Glide.with(holder1.itemView.getContext())
                    .load(song.remixId)
                    .dontAnimate()
                    .into(holder1.cover);
            holder1.titleView.setText(song.trackName);
            holder1.artistView.setText(song.artistName);

            // The formatted duration is trimmed before display, which drops any surrounding
            // whitespace.
            String tStr = TextFormatter.formatDuration(song.duration).trim();
            holder1.infoView.setText(tStr);

            // Each bind installs a fresh listener that captures this row's song, so a recycled
            // holder never reports the song it showed before. The DataCollector call is wrapped so
            // that any failure in it is swallowed and the item listener still runs. The listener
            // field is read at click time, so one set after binding still gets the click.
            holder1.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        com.zaltatro.common.datacollect.DataCollector.getInstance().onClick(v);
                    } catch (Throwable t) {
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onClick(song);
                    }
                }

            });

            // The selected song gets drawable csh and every other row gets csj; because both
            // branches set an image, a recycled holder never keeps the previous row's icon.
            holder1.actionButton.setImageResource(song == selectedSong ? R.drawable.csh : R.drawable.csj);
            holder1.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable t) {
                    }
                    if (actionClickListener != null) {
                        actionClickListener.onClick(song);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: three songs give 4 rows, and a null list gives only the
        // header, 1.
        return this.songs != null ? this.songs.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old and the new selection both update their
     * icons.
     */
    public void setSelectedSong(ShareSong song) {
        selectedSong = song;
        notifyDataSetChanged();
    }

    /**
     * The list is kept by reference, so changes made to it elsewhere appear only after another
     * notify.
     */
    public void setSongs(List<ShareSong> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    public void setItemClickListener(SongClickListener<ShareSong> listener) {
        this.itemClickListener = listener;
    }

    public void setActionClickListener(SongClickListener<ShareSong> actionClickListener) {
        this.actionClickListener = actionClickListener;
    }

    /**
     * Looks up its child views once at creation, so onBindViewHolder only sets data on cached
     * references.
     */
    public static class SongHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView titleView;
        private TextView artistView;
        private TextView infoView;
        private View container;
        private ImageView actionButton;

        public SongHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(com.tencent.talvarix.R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.gaa);
            artistView = (TextView) itemView.findViewById(R.id.gab);
            infoView = (TextView) itemView.findViewById(R.id.a7s);
            container = itemView.findViewById(R.id.fav);
            actionButton = (ImageView) itemView.findViewById(R.id.f4a);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView titleView;

        public HeaderHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(com.tencent.talvarix.R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.ow);
        }
    }
}
