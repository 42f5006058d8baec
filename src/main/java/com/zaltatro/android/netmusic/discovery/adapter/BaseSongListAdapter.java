package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.mv.MvCategoryData;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult.SpecialItem;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * The grid of playlists ("specials") of the discovery pages: one cell a list, with its cover,
 * name and play count, sized to the flow's item width. Clicks go to the page's callback.
 */
public class BaseSongListAdapter extends RecyclerFlowAdapter<SpecialItem> {

    /** What a page does with a cell: play the list, open it, or show its menu. */
    public interface SongAdapterCallback {
        void onPlayClick(View v, SpecialItem song, int position);

        void onItemClick(SpecialItem song, int position, boolean dialog);

        void onItemLongClick(SpecialItem song, int position);
    }

    /** A cell's tag was tapped. */
    public interface OnCategoryClickListener {
        void onCategoryClick(MvCategoryData.CategoryTag entity);
    }

    protected final SongAdapterCallback callback;
    private RequestManager requestManager;
    private boolean recommendCategory;
    private boolean showCategory;
    private int sortMode;
    private OnCategoryClickListener categoryClickListener;

    public BaseSongListAdapter(Context context, SongAdapterCallback callback, RequestManager requestManager) {
        super(context);
        this.callback = callback;
        this.requestManager = requestManager;
        computeItemWidth();
    }

    /** Whether the page shows the recommended category, whose cells show their tag. */
    public void setRecommendCategory(boolean recommendCategory) {
        this.recommendCategory = recommendCategory;
    }

    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

    /** The page's sort: 2 newest first, where the play count is not shown; 3 recommended. */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.categoryClickListener = listener;
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    /** Redraws the cells on screen, e.g. after the playing list changed. */
    public void releaseHolder() {
        notifyDataSetChanged();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent != null ? parent.getContext() : context;
        return new SongViewHolder(LayoutInflater.from(ctx).inflate(R.layout.special_song_item, parent, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongViewHolder) {
            ((SongViewHolder) holder).bind(getItem(position), position);
        }
    }

    private void loadCover(String url, ImageView cover) {
        if (requestManager != null) {
            requestManager.load(url).placeholder(R.drawable.f07).into(cover);
        } else {
            cover.setImageResource(R.drawable.f07);
        }
    }

    class SongViewHolder extends KGRecyclerView.ViewHolder<SpecialItem> {
        final ImageView cover;
        final ImageView play;
        final TextView name;
        final TextView playCount;
        final TextView tag;

        SongViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.special_cover);
            play = (ImageView) itemView.findViewById(R.id.special_play);
            name = (TextView) itemView.findViewById(R.id.special_name);
            playCount = (TextView) itemView.findViewById(R.id.special_play_count);
            tag = (TextView) itemView.findViewById(R.id.special_tag);
        }

        void bind(final SpecialItem item, final int position) {
            if (item == null) {
                return;
            }
            if (itemWidth > 0) {
                ViewGroup.LayoutParams lp = cover.getLayoutParams();
                lp.width = itemWidth;
                lp.height = itemWidth;
                cover.setLayoutParams(lp);
            }
            name.setText(TextUtils.isEmpty(item.specialName) ? item.name : item.specialName);
            String url = TextUtils.isEmpty(item.imgUrl) ? item.imageUrl : item.imgUrl;
            loadCover(url, cover);
            if (sortMode != 2 && item.playCount > 0) {
                playCount.setText(CountFormatter.formatPlayCount(item.playCount));
                playCount.setVisibility(View.VISIBLE);
            } else {
                playCount.setVisibility(View.GONE);
            }
            final String tagName = item.specialTag;
            if ((showCategory || recommendCategory) && !TextUtils.isEmpty(tagName)) {
                tag.setText(tagName);
                tag.setVisibility(View.VISIBLE);
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (categoryClickListener != null) {
                            MvCategoryData.CategoryTag entity = new MvCategoryData.CategoryTag();
                            entity.name = tagName;
                            entity.tagName = tagName;
                            categoryClickListener.onCategoryClick(entity);
                        }
                    }
                });
            } else {
                tag.setVisibility(View.GONE);
                tag.setOnClickListener(null);
            }
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onPlayClick(v, item, position);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onItemClick(item, position, false);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (callback != null) {
                        callback.onItemLongClick(item, position);
                    }
                    return true;
                }
            });
        }
    }
}
