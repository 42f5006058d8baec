/*
 * Backs the song picker for sharing. Row 0 is always a fixed library entry ("曲库") with a built-in
 * cover, whatever song sits there. Other rows show the song's fileName and load its remixId value
 * as a rounded cover URL, and the row at selectedPosition is highlighted. A click is tracked by
 * DataCollector and then passed to onSongSelected when the delegate is an
 * AlbumContentEditPreviewFragment. setSelectedPosition only stores the index, so callers must
 * refresh the rows themselves.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.square.content.AlbumContentEditPreviewFragment;
import com.zaltatro.android.albumsquare.square.view.RoundedCornersTransformation;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.share.entity.ShareSong;

import java.util.List;

/**
 * 选择需要分享的歌曲列表
 */
public class ShareSongAdapter extends AbstractKGRecyclerAdapter<ShareSong> {

    DelegateFragment delegate;
    /**
     * The default 0 is the library row, and row 0 never shows the highlight because its branch
     * ignores the selection.
     */
    private int selectedPosition = 0; //选中的条目下标 默认 0

    /**
     * Paddings and corner radius are converted from dp to pixels once, when the adapter is built.
     */
    private int leftPadding = DisplayUtils.dip2px(20.0F);
    private int rightPadding = DisplayUtils.dip2px(10.0F);

    private int cornerRadius = DisplayUtils.dip2px(6.0F);

    public ShareSongAdapter(DelegateFragment delegate) {
        this.delegate = delegate;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        return new ShareSongViewHolder(delegate.getLayoutInflater()
                .inflate(R.layout.bu, parent, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            // A null holder is skipped; otherwise the row's item and position go to refresh, which
            // casts the item to ShareSong.
            holder.refresh(getItem(position), position);
        }
    }

    @Override
    public void setData(List<ShareSong> data) {
        super.setData(data);
    }

    /**
     * Stores the index only; no rows are redrawn until the adapter is notified.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    class ShareSongViewHolder extends KGRecyclerView.ViewHolder {

        FrameLayout container;
        ImageView coverView;
        TextView titleView;

        @Override
        public void refresh(Object o, int position) {
            bindSong((ShareSong) o, position);
        }

        public ShareSongViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.esc);
            titleView = (TextView) itemView.findViewById(R.id.esd);
            container = (FrameLayout) itemView.findViewById(R.id.esb);

        }

        public void bindSong(ShareSong song, int position) {
            // The base refresh runs first, and then the song-specific binding follows.
            super.refresh(song, position);
            if (position == 0) { // 第一条：曲库
                itemView.setPadding(leftPadding, 0, 0, 0);
                // The background is cleared because a recycled view may still carry the selection
                // highlight.
                container.setBackgroundResource(0);
                titleView.setText("曲库");
                Glide.with(delegate.getContext()).load(R.drawable.dg1).bitmapTransform(new RoundedCornersTransformation(delegate.getContext(), cornerRadius)).into(coverView);
            } else {
                // Rows after the first use the smaller 10dp inset as their left padding, and the
                // other sides are zero.
                itemView.setPadding(rightPadding, 0, 0,0);
                if (getSelectedPosition() == position) {
                    container.setBackgroundResource(R.drawable.am);
                } else {
                    container.setBackgroundResource(0);
                }
                String moduleName = song.fileName;
                // A null or empty name sets empty text so a recycled row does not keep an old
                // title.
                if (moduleName != null && !TextUtils.isEmpty(moduleName)) {
                    titleView.setText(moduleName);
                } else {
                    titleView.setText("");
                }

                String url = song.remixId;
                // The placeholder shows while the URL loads; with no URL, the same placeholder is
                // loaded directly with the same rounded corners.
                if (url != null && !TextUtils.isEmpty(url)) {
                    Glide.with(delegate.getContext())
                            .load(url)
                            .centerCrop()
                            .bitmapTransform(new RoundedCornersTransformation(delegate.getContext(), cornerRadius))
                            .placeholder(R.drawable.chp)
                            .into(coverView);
                } else {
                    Glide.with(delegate.getContext())
                            .load(R.drawable.chp)
                            .bitmapTransform(new RoundedCornersTransformation(delegate.getContext(), cornerRadius))
                            .into(coverView);
                }
            }
            // A new listener is set on every bind so it captures this bind's song and position
            // rather than those of an earlier use of the view.
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onItemClick(View v) {
                    if (delegate instanceof AlbumContentEditPreviewFragment) {
                        ((AlbumContentEditPreviewFragment) delegate).onSongSelected(song, position);
                    }
                }

                @Override
                public void onClick(View v) {
                    // A tracking failure is swallowed so the selection callback still runs.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    onItemClick(v);
                }
            });
        }
    }
}
