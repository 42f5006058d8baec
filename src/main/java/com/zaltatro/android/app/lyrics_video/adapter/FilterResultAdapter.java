/*
 * Shows filter thumbnails on top of the base adapter's rows: setData stores a filter result and
 * notifies a full data change, and each bind then looks up the filter at the same position and
 * loads its picture with Glide, with both source and resized images cached on disk.
 */
package com.zaltatro.android.app.lyrics_video.adapter;

import android.support.v7.widget.RecyclerView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;

public class FilterResultAdapter extends LyricsBaseAdapter {
    private LyricsVideoProtocol.FilterResult filterResult;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LyricsBaseAdapter.BaseViewHolder) holder, position);
    }

    @Override
    public void bindItem(final LyricsBaseAdapter.BaseViewHolder holder, int position) {
        super.bindItem(holder, position);
        // Positions with no matching filter keep only what the base bind set; this covers any bind
        // before setData and any position past the end of the data list.
        if (filterResult == null || filterResult.data == null || filterResult.data.isEmpty() || position >= filterResult.data.size())
            return;
        LyricsVideoProtocol.FilterInfo filterInfo = filterResult.data.get(position);
        com.bumptech.glide.Glide.with(holder.itemView.getContext())
                .load(filterInfo.pic_url)
                .centerCrop()
                .placeholder(R.drawable.no)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(holder.image);
    }

    public void setData(LyricsVideoProtocol.FilterResult filterResult) {
        this.filterResult = filterResult;
        notifyDataSetChanged();
    }
}
