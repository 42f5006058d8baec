/*
 * Shows songs as rows with a cover, song name, singer name and an optional version label built
 * from the language. Each holder owns one reusable Glide target that writes loaded covers into its
 * image view. bindData resets the cover, starts a load into that target and fills in the text.
 * Rows are inflated from one layout through a LayoutInflater made once in the constructor.
 */
package com.zaltatro.android.app.player.rightpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.zaltatro.android.app.player.rightpage.entity.RelatedMusicEntity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * 相关该歌曲的歌曲 Adapter
 */
public class RelatedMusicAdapter extends AbstractKGRecyclerAdapter<RelatedMusicEntity> {
    private LayoutInflater layoutInflater;

    public RelatedMusicAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.b1c, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ((MusicViewHolder) holder).bindData(getItem(position), position);
    }

    public class MusicViewHolder extends KGRecyclerView.ViewHolder {
        /**
         * Kept as the item view so initViews can look up its children without taking a parameter.
         */
        private View rootView;
        private KGCornerImageView coverImage;
        private TextView titleText;
        private TextView languageText;
        private TextView versionText;
        /**
         * One target per holder, reused on every bind; Glide clears the request a target already
         * holds before it starts a new one, so rebinding replaces the holder's earlier load.
         */
        private final com.bumptech.glide.request.target.SimpleTarget<GlideDrawable> coverTarget = new com.bumptech.glide.request.target.SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // On a null result the placeholder set in bindData stays in place.
                if (resource != null) {
                    coverImage.setImageDrawable(resource);
                }
            }
        };

        @Override
        public void refresh(Object data, int position) {
            bindData((RelatedMusicEntity) data, position);
        }

        public MusicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            initViews();
        }

        private void initViews() {
            coverImage = (KGCornerImageView) rootView.findViewById(R.id.epr);
            titleText = (TextView) rootView.findViewById(R.id.dn3);
            languageText = (TextView) rootView.findViewById(R.id.djh);
            versionText = (TextView) rootView.findViewById(R.id.ird);
        }

        public void bindData(RelatedMusicEntity data, int position) {
            final KGMusic music = data.music;
            // Set by hand because the SimpleTarget does not put Glide's placeholder into the view.
            coverImage.setImageResource(R.drawable.d91);
            // The {size} token in the image URL is replaced by 150, so .../{size}/a.jpg becomes
            // .../150/a.jpg; the decode is capped at 85 x 120 dp.
            Glide.with(coverImage.getContext())
                    .load(music.getImageUrl().replace("{size}", "150"))
                    .placeholder(R.drawable.d91)
                    .override(DisplayUtils.dip2px(85f), DisplayUtils.dip2px(120f))
                    .into(coverTarget);
            titleText.setText(music.getSongName());
            languageText.setText(music.getSingerName());
            // Logging runs only when DebugLog.isDebug is set, so the message string is not built
            // otherwise.
            if (DebugLog.isDebug) {
                DebugLog.log("RelativeMusicAdapter", "refresh: Language=" + music.getLanguage() + " DisplayName=" + music.getDisplayName());
            }
            // showVersion is decided per item. When it is set, the label shows the language plus a
            // fixed suffix; otherwise GONE removes the label so a recycled row does not keep it.
            if (data.showVersion) {
                versionText.setVisibility(View.VISIBLE);
                versionText.setText(music.getLanguage() + "版");
            } else {
                versionText.setVisibility(View.GONE);
            }
        }
    }

}
