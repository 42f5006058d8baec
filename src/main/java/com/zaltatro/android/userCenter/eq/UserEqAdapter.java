/*
 * Binds ViperItem entries into a grid of cover tiles, each a quarter of the screen width with a
 * title, plus an optional loading footer after the last item. The list is held by reference: the
 * owning fragment appends to it and then calls a notify method. The footer flag adds one to
 * getItemCount and makes the last position view type 1. Covers load through Glide as bitmaps, and
 * a keyed tag on the image view stops a late result from landing on a recycled holder.
 */
package com.zaltatro.android.userCenter.eq;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.List;

public class UserEqAdapter extends RecyclerView.Adapter {
    private DelegateFragment fragment;
    /**
     * Shared with the caller, not copied; items appended there appear once the caller notifies the
     * adapter.
     */
    private List<ViperItem> items;
    private View.OnClickListener itemClickListener;
    private LayoutInflater inflater;
    private int itemWidth;
    private int itemHeight;
    private Drawable placeholder;
    /**
     * When true, one extra position after the last item holds the loading footer.
     */
    private boolean hasFooter;

    public UserEqAdapter(DelegateFragment fragment, List<ViperItem> items) {
        this.fragment = fragment;
        this.items = items;
        inflater = LayoutInflater.from(fragment.getContext());
        // A quarter of the screen width after subtracting 2dp. For example, a 1080px screen at 3x
        // density gives (1080 - 6) / 4 = 268 px with integer division.
        itemWidth = (DisplayUtils.getScreenWidth(fragment.getContext()) - DisplayUtils.dip2px(fragment.getContext(), 2.0F)) / 4;
        itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        placeholder = fragment.getResources().getDrawable(R.drawable.ddb);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The footer sits at position items.size(), so inserting or removing at that index keeps
     * RecyclerView's positions in step with getItemCount.
     */
    public void setFooterVisible(boolean showFooter) {
        if (showFooter) {
            hasFooter = true;
            notifyItemInserted(items.size());
        } else {
            hasFooter = false;
            notifyItemRemoved(items.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the footer and type 2 a normal item; the footer can only be the last position,
        // and only while hasFooter is set.
        if (hasFooter && position == getItemCount() - 1) {
            return 1;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the loading layout; any other type inflates the item layout.
        if (viewType == 1) {
            LoadingViewHolder loadingViewHolder = new LoadingViewHolder(inflater.inflate(R.layout.bt9, parent, false));
            return loadingViewHolder;
        } else {
            ItemViewHolder viewHolder = new ItemViewHolder(inflater.inflate(R.layout.be_, parent, false));
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders need no binding, so only type 2 positions are bound.
        int type = getItemViewType(position);
        if (type == 2) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            ViperItem item = items.get(position);
            // Width comes from the constructor's quarter-screen calculation; height wraps content.
            itemViewHolder.container.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));

            final String url = item.getCoverUrl();
            // The URL is tagged under a separate key so the Glide callback can check that this
            // holder still shows the same item.
            itemViewHolder.cover.setTag(R.id.vd, url);
            // Reset to the placeholder first so a recycled holder doesn't keep showing the
            // previous item's cover while loading.
            itemViewHolder.cover.setImageDrawable(placeholder);
            com.bumptech.glide.Glide.with(fragment)
                    .load(url)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .placeholder(R.drawable.ddb)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // the holder may have been rebound to another item meanwhile
                            if (TextUtils.equals(url, (CharSequence) itemViewHolder.cover.getTag(R.id.vd))) {
                                itemViewHolder.cover.setImageBitmap(resource);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {

                        }
                    });

            // The unkeyed tag holds the item itself, and the click listener reads it back to know
            // what was clicked; it sits alongside the keyed URL tag without clashing.
            itemViewHolder.cover.setTag(item);
            itemViewHolder.cover.setOnClickListener(itemClickListener);
            itemViewHolder.title.setText(item.getName());
        }
    }

    @Override
    public int getItemCount() {
        // Null items means nothing has loaded yet, so there are no rows, not even the footer.
        if (items == null) {
            return 0;
        }
        if (hasFooter) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    /**
     * Footer holder; nothing in it is bound.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the cover, title and sizing container of one grid cell, looked up once when the view
     * is inflated.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView title;
        private RelativeLayout container;

        public ItemViewHolder(View itemView) {
            super(itemView);

            cover = (ImageView) itemView.findViewById(R.id.ijv);
            title = (TextView) itemView.findViewById(R.id.ijw);
            container = (RelativeLayout) itemView.findViewById(R.id.arb);
        }
    }
}
