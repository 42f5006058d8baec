/*
 * Shows works as tall cover tiles, three to a screen width, each with a view count and a small
 * avatar. Each holder sets its size once, at creation. Every bind then resets the cover, creates a
 * fresh Glide target, stores it in coverTarget and loads into it. The callback applies its result
 * only if it is still the holder's current target, and the overlay view marks whether a cover has
 * loaded.
 */
package com.zaltatro.android.app.player.rightpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.entity.OpusInfo;

/**
 * 相关作品 Adapter
 */
public class RelatedOpusAdapter extends AbstractKGRecyclerAdapter<OpusInfo> {
    private LayoutInflater layoutInflater;

    public RelatedOpusAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.b1e, parent, false);
        return new OpusViewHolder(view);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ((OpusViewHolder) holder).bindData(getItem(position), position);
    }

    public class OpusViewHolder extends KGRecyclerView.ViewHolder {
        private View rootView;
        private ImageView coverImage;
        private View overlayView;
        private ImageView avatarImage;
        private TextView viewsText;
        /**
         * The target of the most recent cover load; older callbacks compare themselves against it
         * to find out that they are stale.
         */
        private com.bumptech.glide.request.target.SimpleTarget<GlideDrawable> coverTarget;

        @Override
        public void refresh(Object data, int position) {
            bindData((OpusInfo) data, position);
        }

        public OpusViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            initViews();
        }

        private void initViews() {
            // 三等分宽度，高度按 85:120 的比例
            int size = (DisplayUtils.getScreenWidth(rootView.getContext())
                    - 2 * DisplayUtils.dip2px(30f)
                    - 2 * DisplayUtils.dip2px(9f)) / 3;
            // Example: with size 282 px, height is (int) (282 * 120 / 85f) = (int) (33840 / 85f) =
            // 398 px; the product is computed as an int and the division in float.
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = (int) (size * 120 / 85f);
            rootView.setLayoutParams(layoutParams);

            coverImage = (ImageView) rootView.findViewById(R.id.ayf);
            viewsText = (TextView) rootView.findViewById(R.id.iry);
            // The placeholder is shown from creation until the first bind.
            coverImage.setImageResource(R.drawable.f3c);
            overlayView = rootView.findViewById(R.id.irk);
            avatarImage = (ImageView) rootView.findViewById(R.id.azk);
        }

        public void bindData(OpusInfo data, int position) {
            // Reset here because the SimpleTarget does not draw Glide's placeholder into the view.
            coverImage.setImageResource(R.drawable.f3c);
            Glide.with(coverImage.getContext())
                    .load(data.getListCover())
                    .placeholder(R.drawable.f3c)
                    .override(DisplayUtils.dip2px(85f), DisplayUtils.dip2px(120f))
                    .into(coverTarget = new com.bumptech.glide.request.target.SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            // Each bind assigns a new target, so a callback from an earlier bind
                            // no longer equals coverTarget and returns without touching the views.
                            if (this != coverTarget) {
                                return;
                            }
                            // The overlay is shown over a loaded cover and hidden otherwise.
                            if (resource != null) {
                                coverImage.setImageDrawable(resource);
                                overlayView.setVisibility(View.VISIBLE);
                            } else {
                                overlayView.setVisibility(View.GONE);
                            }
                        }
                    });
            // The view count is always shown, formatted by StringUtils.formatCount, even when it
            // is zero.
            viewsText.setText(StringUtils.formatCount(data.views));
            // The avatar loads straight into its ImageView with a 20 dp square size cap.
            Glide.with(avatarImage.getContext())
                    .load(data.img)
                    .placeholder(R.drawable.euk)
                    .override(DisplayUtils.dip2px(20f), DisplayUtils.dip2px(20f))
                    .into(avatarImage);
        }
    }
}
