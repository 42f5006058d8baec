/*
 * Shows a list of DiscoveryTagHelper entries as a RecyclerView grid of tiles, each with an icon
 * that Glide loads from a resource id and a title. The constructor works out one tile width from
 * the screen width. Every view holder it creates forces both its container and its image to that
 * width. A tap is first reported to DataCollector and then passed to the RequestItem set through
 * setClickListener, as the holder's current adapter position.
 */
package com.zaltatro.android.albumsquare;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.useraccount.utils.RequestItem;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.List;

public class AlbumSquareAdapter extends RecyclerView.Adapter<AlbumSquareAdapter.PhotoViewHolder> {

    private List<DiscoveryTagHelper> items;
    private int itemWidth;
    private RequestItem<Integer> clickListener;

    public AlbumSquareAdapter(List<DiscoveryTagHelper> items) {
        this.items = items;
        // Tile width is the screen width less 48 dp, split into three. On a 1080 px wide screen
        // where 48 dp comes to 144 px, each tile is (1080 - 144) / 3 = 312 px. It is computed once
        // per adapter.
        this.itemWidth = (DisplayUtils.getScreenWidth(KGCommonApplication.getContext()) - DisplayUtils.dp2px(48.0F)) / 3;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(itemWidth, LayoutInflater.from(parent.getContext()).inflate(R.layout.ck8, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumSquareAdapter.PhotoViewHolder holder, int position) {
        Glide.with(holder.photo.getContext())
                .load(Integer.valueOf(items.get(position).iconResId))
                .into(holder.photo);
        holder.label.setText(items.get(position).title);
        // A new listener is set on every bind. It reads getAdapterPosition when the click happens
        // instead of capturing position, so the reported index follows later moves or removals.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onItemClick(View view) {
                if (clickListener != null) {
                    clickListener.call(holder.getAdapterPosition());
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    // Tracking failures are swallowed so they can never stop the click from
                    // reaching onItemClick.
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                onItemClick(view);
            }
        });
    }

    public void setClickListener(RequestItem<Integer> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup container;

        public PhotoViewHolder(int width, View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.m_w);
            photo = itemView.findViewById(R.id.m_x);
            label = itemView.findViewById(R.id.m_y);

            // The casts assume the container is the item root placed directly in the RecyclerView,
            // and that the image sits in a ConstraintLayout. Any other layout throws
            // ClassCastException here.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) container.getLayoutParams();
            layoutParams.width = width;
            container.setLayoutParams(layoutParams);

            ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) photo.getLayoutParams();
            layoutParams1.width = width;
            photo.setLayoutParams(layoutParams1);
        }

        public ImageView photo;
        public TextView label;
    }
}
