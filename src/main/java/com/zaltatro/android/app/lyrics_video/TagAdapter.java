/*
 * RecyclerView adapter that shows LyricsVideoProtocol tags as an image with a label, capped at six
 * by setTags. Images load through Glide, with one drawable as both placeholder and error image. A
 * tap on a row passes its tag to the listener set by setTagListener.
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
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.common.useraccount.utils.SelectCallback;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter {

    /**
     * Null until setTags; getItemCount then reports 0.
     */
    private List<LyricsVideoProtocol.Tag> tags;
    private SelectCallback<LyricsVideoProtocol.Tag> tagListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder tagViewHolder, int i) {
        bindItemHolder((TagViewHolder) tagViewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    public TagViewHolder createItemHolder(ViewGroup viewGroup, int i) {
        return new TagViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.zt, viewGroup, false));
    }

    /**
     * Each bind sets a new click listener, so a recycled row never keeps the previous tag's
     * listener.
     */
    public void bindItemHolder(TagViewHolder holder, final int position) {
        Glide.with(holder.itemView.getContext())
                .load(tags.get(position).img)
                .placeholder(R.drawable.f07)
                .error(R.drawable.f07).dontAnimate().into(holder.image);
        holder.text.setText(tags.get(position).tag);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onTagClick(View v) {
                if (tagListener != null) {
                    // The tag is read by position at tap time, from whatever list tags holds then.
                    tagListener.onSelect(tags.get(position));
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    // Tracking errors are swallowed, so the tap still reaches the listener.
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable throwable) {
                }
                onTagClick(view);
            }
        });
    }

    public void setTags(List<LyricsVideoProtocol.Tag> tags) {
        // More than five tags are cut down to the first six
        this.tags = (tags.isEmpty() || tags.size() <= 5) ? tags : tags.subList(0, 6);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    public void setTagListener(SelectCallback<LyricsVideoProtocol.Tag> tagListener) {
        this.tagListener = tagListener;
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView text;

        /**
         * Both views come from the image and text ids of another package's R class.
         */
        public TagViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(com.tencent.talvarix.R.id.image);
            text = (TextView) itemView.findViewById(com.tencent.talvarix.R.id.text);
        }
    }
}
