/*
 * RecyclerView adapter for a list of ShareSong covers, each with a title and a check icon that
 * marks the selected song. Covers load through Glide. The checked state is recomputed from
 * selectedSong on every bind, so setSelectedSong and setSongs both trigger a full refresh. Taps on
 * the check icon go to itemListener and taps on the row container go to coverListener; the adapter
 * never changes the selection itself.
 */
package com.zaltatro.android.app.lyrics_video;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.useraccount.utils.SelectCallback;
import com.zaltatro.framework.share.entity.ShareSong;

import java.util.List;

public class ShareSongImageAdapter extends RecyclerView.Adapter {

    /**
     * Package-private; null until setSongs, when getItemCount reports 0.
     */
    List<ShareSong> songs;
    private SelectCallback<ShareSong> coverListener;
    private SelectCallback<ShareSong> itemListener;
    /**
     * Compared by reference, so it must be the same instance that songs holds.
     */
    private ShareSong selectedSong;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder imageViewHolder, int i) {
        bindItemHolder((ImageViewHolder) imageViewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    public ImageViewHolder createItemHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.zs, viewGroup, false);
        return new ImageViewHolder(view);
    }

    public void bindItemHolder(ImageViewHolder holder, final int position) {
        ShareSong song = songs.get(position);
        // The cover address holds a {size} token, which is replaced with 120 before loading. A
        // song with no cover address shows the placeholder.
        Glide.with(holder.coverImage.getContext())
                .load(song.remixId == null ? null : song.remixId.replace("{size}", "120"))
                .placeholder(R.drawable.f0_)
                .error(R.drawable.f0_).dontAnimate().into(holder.coverImage);
        holder.titleText.setText(songs.get(position).trackName);
        // Each rebind resets the icon on a recycled view: the checked drawable for the selected
        // song only, the unchecked one otherwise.
        holder.checkIcon.setImageResource(song == selectedSong ? R.drawable.csh : R.drawable.csj);
        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            public void onItemClick(View v) {
                if (itemListener != null) {
                    // The song is looked up by the bound position at tap time, so it is read from
                    // whatever list songs holds then.
                    itemListener.onSelect(songs.get(position));
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    // Tracking failures are swallowed, so the tap still reaches the listener.
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable throwable) {
                }
                onItemClick(view);
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onCoverClick(View v) {
                if (coverListener != null) {
                    coverListener.onSelect(songs.get(position));
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable throwable) {
                }
                onCoverClick(view);
            }
        });
    }

    /**
     * Null is accepted and shows an empty list.
     */
    public void setSongs(List<ShareSong> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    public void setCoverListener(SelectCallback<ShareSong> coverListener) {
        this.coverListener = coverListener;
    }

    public void setItemListener(SelectCallback<ShareSong> itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Redraws every row, so the previous selection's check is cleared too.
     */
    public void setSelectedSong(ShareSong selectedSong) {
        this.selectedSong = selectedSong;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songs == null ? 0 : songs.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        private View container;
        private ImageView coverImage;
        private TextView titleText;
        private ImageView checkIcon;

        /**
         * Cover and title come from another package's R class, while the container and check icon
         * use this app's ids.
         */
        public ImageViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(com.tencent.talvarix.R.id.image);
            titleText = (TextView) itemView.findViewById(com.tencent.talvarix.R.id.text);
            container = itemView.findViewById(R.id.fav);
            checkIcon = (ImageView) itemView.findViewById(R.id.f4a);
        }
    }
}
