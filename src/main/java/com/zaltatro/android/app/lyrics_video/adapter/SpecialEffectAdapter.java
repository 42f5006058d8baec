/*
 * Binds special-effect previews on top of the base adapter: setData stores an effect result and
 * notifies a full data change, and each bind loads the picture of the effect at the same position
 * with Glide, caching both source and resized images on disk.
 */
package com.zaltatro.android.app.lyrics_video.adapter;

import android.support.v7.widget.RecyclerView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;

public class SpecialEffectAdapter extends LyricsBaseAdapter {
    private LyricsVideoProtocol.SpecialEffectResult specialEffectResult;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LyricsBaseAdapter.BaseViewHolder) holder, position);
    }

    @Override
    public void bindItem(final LyricsBaseAdapter.BaseViewHolder holder, int position) {
        super.bindItem(holder, position);
        // Rows beyond the effect list, and any row bound before setData, keep only what the base
        // bind set.
        if (specialEffectResult == null || specialEffectResult.data == null || specialEffectResult.data.isEmpty() || position >= specialEffectResult.data.size())
            return;
        LyricsVideoProtocol.SpecialEffectGifInfo specialEffectGifInfo = specialEffectResult.data.get(position);
        // A URL ending in gif is decoded as a bitmap, so only a still frame shows; any other URL
        // goes through Glide's default loading.
        if (specialEffectGifInfo.pic_url.endsWith("gif")) {
            com.bumptech.glide.Glide.with(holder.itemView.getContext())
                    .load(specialEffectGifInfo.pic_url)
                    .asBitmap()
                    .placeholder(R.drawable.no)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(holder.image);
        } else {
            com.bumptech.glide.Glide.with(holder.itemView.getContext())
                    .load(specialEffectGifInfo.pic_url)
                    .placeholder(R.drawable.no)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(holder.image);
        }
    }


    public void setData(LyricsVideoProtocol.SpecialEffectResult specialEffectResult) {
        this.specialEffectResult = specialEffectResult;
        notifyDataSetChanged();
    }
}
