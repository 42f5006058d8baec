/*
 * Shows songs in a recycler view, one row per KGMusic with a cover image, name, singer, a state
 * image and a favorite toggle. Rows are created and filled by the base adapter's hooks. Each bind
 * passes the context, the item, its position and the current listener into the holder. The holder
 * reports a favorite click to that listener as a position plus the intended favorite state, and
 * leaves the actual favoriting to the listener.
 */
package com.zaltatro.android.netmusic.bills.singer.song.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.tabting.layout.AnimationHelper;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.widget.FavButton;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.widget.text.SkinColorTextView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * @Desc: 新歌收藏adapter
 */
public class FavSongAdapter extends AbstractKGRecyclerAdapter<KGMusic> {
    /**
     * Kept from construction and handed to every bind, so Glide loads for all rows run against
     * this context.
     */
    private Context context;

    public FavSongAdapter(Context context) {
        this.context = context;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int position) {
        // Inflated against the parent with attachToRoot false, so the recycler view can attach the
        // row itself.
        return new SongViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.b_c, parent, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // The listener is passed at bind time, so a listener set after rows exist only reaches
        // them on their next bind.
        if (holder instanceof SongViewHolder) {
            ((SongViewHolder) holder).bind(context, getItem(position), position, favClickListener);
        }
    }

    public interface OnFavClickListener {
        void onFavClick(FavButton btn, int position, boolean isFav);
    }

    /**
     * Null until setFavClickListener is called; a click then only flips the button.
     */
    private OnFavClickListener favClickListener;

    public void setFavClickListener(OnFavClickListener listener) {
        this.favClickListener = listener;
    }

    static class SongViewHolder extends KGRecyclerView.ViewHolder<KGMusic> {
        ImageView coverImage;
        SkinColorTextView nameText;
        SkinColorTextView infoText;
        FavButton favButton;
        KGCornerImageView cornerImage;
        View favContainer;
        /**
         * Both overwritten by every bind, so a recycled holder reports the row it currently shows,
         * not the one it was created for.
         */
        int position;
        OnFavClickListener favClickListener;

        public SongViewHolder(View itemView) {
            super(itemView);
            coverImage = findView(R.id.j8m);
            nameText = findView(R.id.j8e);
            infoText = findView(R.id.j8f);
            favContainer = findView(R.id.j8g);
            favButton = findView(R.id.j8o);
            // Starts unfavored; bind later sets the real state from the item.
            favButton.setFav(false);
            cornerImage = findView(R.id.j8n);
            cornerImage.setRadius(DisplayUtils.dip2px(6));
            favContainer.setOnClickListener(new View.OnClickListener() {
                public void onToggleClick(View view) {
                    // The intended state is the inverse of what the button shows, read before
                    // anything changes it.
                    boolean isFav = !favButton.isFav();
                    // The button only animates and flips for a valid user, but the listener is
                    // told the intended state either way.
                    if (UserPrefs.hasValidUser()) {
                        AnimationHelper.playAnimation(favButton);
                        favButton.setFav(isFav);
                    }
                    if (favClickListener != null) {
                        favClickListener.onFavClick(favButton, position, isFav);
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        // Any failure in click tracking is swallowed so the toggle still runs.
                        com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                    } catch (Throwable t) {
                    }
                    onToggleClick(v);
                }
            });
        }

        protected <E extends View> E findView(int id) {
            return (E) itemView.findViewById(id);
        }

        public void bind(Context context, KGMusic data, int position, OnFavClickListener listener) {
            this.position = position;
            this.favClickListener = listener;
            // The image URL is resized to 240 before loading, and the placeholder drawable shows
            // until the load completes.
            com.bumptech.glide.Glide.with(context)
                    .load(StringUtils.getSizedImageUrl(data.getImageUrl(), 240))
                    .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                    .into(coverImage);
            nameText.setText(data.getDisplayName());
            infoText.setText(data.getSingerName());

            // The current song gets the widget color on both texts, others get primary and
            // secondary text colors; the corner image is made visible in both cases.
            boolean isCurrentSong = PlaybackServiceUtil.comparePlaySongAndInputSong(data);
            if (isCurrentSong) {
                nameText.setColorType(SkinColorType.COMMON_WIDGET);
                infoText.setColorType(SkinColorType.COMMON_WIDGET);
                cornerImage.setVisibility(View.VISIBLE);
            } else {
                nameText.setColorType(SkinColorType.PRIMARY_TEXT);
                infoText.setColorType(SkinColorType.SECONDARY_TEXT);
                cornerImage.setVisibility(View.VISIBLE);
            }

            // e0e only when this row is the current song and playback is running; every other case
            // uses e0f.
            int resId = R.drawable.e0f;
            if (isCurrentSong) {
                resId = PlaybackServiceUtil.isPlaying()
                        ? R.drawable.e0e
                        : R.drawable.e0f;
            }
            cornerImage.setImageResource(resId);
            // Only a positive count means favored, so the dialog's 0 and -1 lookups both show
            // unfavored.
            favButton.setFav(data.getFavStatus() > 0);
        }
    }
}
