/*
 * Adapts a list of themes into grid cells, each showing the theme name, an animated GIF cover and
 * a check mark on the one selected position. The list is held by reference and setThemes does not
 * notify, so the owner must call notifyDataSetChanged after changing data. setSelectedPosition
 * rebinds every cell so the old selection loses its check mark. Cell clicks are tracked, then the
 * adapter position is forwarded to the listener.
 */
package com.zaltatro.android.app.player.shortvideo.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.player.shortvideo.entity.SvThemeEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

import java.util.List;

public class SvThemeAdapter extends RecyclerView.Adapter {
    /**
     * Shared with the caller, so appends made through the caller's reference appear here without a
     * new setThemes call.
     */
    private List<SvThemeEntity.DataBean> themes;
    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * Defaults to 0, so the first cell is checked until another position is set.
     */
    int selectedPosition;

    public SvThemeAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full refresh is needed because both the newly selected cell and the previously checked
        // one must rebind.
        this.notifyDataSetChanged();
    }

    public void setThemes(List<SvThemeEntity.DataBean> themes) {
        // Does not notify; the caller triggers the refresh.
        this.themes = themes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SvThemeViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SvThemeViewHolder vh = (SvThemeViewHolder) holder;
        if (vh != null) {
            // themes is non-null here because getItemCount returns 0 for a null list, so no bind
            // happens.
            vh.bind(this.themes.get(position), position);
        }

    }

    @Override
    public int getItemCount() {
        return this.themes == null ? 0 : this.themes.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class SvThemeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView coverView;
        private View checkView;

        public SvThemeViewHolder(ViewGroup parent) {
            // Inflated without attaching, because the RecyclerView attaches the item view itself.
            super(LayoutInflater.from(context).inflate(R.layout.bd3, parent, false));
            this.nameView = (TextView) this.itemView.findViewById(R.id.jg7);
            this.coverView = (ImageView) this.itemView.findViewById(R.id.jg3);
            this.checkView = this.itemView.findViewById(R.id.jg4);
            // Starts hidden; bind decides visibility for each position.
            this.checkView.setVisibility(View.GONE);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                public void handleItemClick(View v) {
                    if (itemClickListener != null) {
                        // getAdapterPosition can be NO_POSITION (-1) while a layout is pending,
                        // and the value is passed on unchanged.
                        itemClickListener.onItemClick(getAdapterPosition());
                    }

                }

                @Override
                public void onClick(View v) {
                    // Tracking failures are swallowed so they never block the click handling
                    // below.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable throwable) {
                    }

                    this.handleItemClick(v);
                }
            });
        }

        public void bind(SvThemeEntity.DataBean dataBean, int position) {
            // Both branches load and animate the same GIF. Only the check view's visibility
            // differs, and it is shown here before the load starts.
            if (position == selectedPosition) {
                this.checkView.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(context).load(dataBean.img).asGif().centerCrop().into(new SimpleTarget<com.bumptech.glide.load.resource.gif.GifDrawable>() {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, GlideAnimation<? super com.bumptech.glide.load.resource.gif.GifDrawable> glideAnimation) {
                        coverView.setImageDrawable(resource);
                        Drawable drawable = coverView.getDrawable();
                        // GifDrawable is Animatable, and the GIF is started explicitly so it plays
                        // once set.
                        if (drawable instanceof Animatable) {
                            Animatable animatable = (Animatable) drawable;
                            animatable.start();
                        }

                    }
                });
            } else {
                com.bumptech.glide.Glide.with(context).load(dataBean.img).asGif().centerCrop().into(new SimpleTarget<com.bumptech.glide.load.resource.gif.GifDrawable>() {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, GlideAnimation<? super com.bumptech.glide.load.resource.gif.GifDrawable> glideAnimation) {
                        coverView.setImageDrawable(resource);
                        Drawable drawable = coverView.getDrawable();
                        if (drawable instanceof Animatable) {
                            Animatable animatable = (Animatable) drawable;
                            animatable.start();
                        }

                    }
                });
                this.checkView.setVisibility(View.GONE);
            }

            this.nameView.setText(dataBean.theme_name);
        }
    }
}
