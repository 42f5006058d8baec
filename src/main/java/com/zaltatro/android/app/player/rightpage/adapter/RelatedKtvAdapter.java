/*
 * Lays out work entries as square cover tiles, three to a screen width, each with a nickname and a
 * score badge. Each holder sizes its item and cover once at creation. bindData then loads the
 * cover into a custom Glide target, which writes the image and shows an overlay only if the holder
 * still holds the same item. The boundData field ties each bind to its callback, so a late load
 * for a recycled row is dropped.
 */
package com.zaltatro.android.app.player.rightpage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.zaltatro.android.app.player.rightpage.entity.RelatedKtvEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.ktv.android.record.helper.SongScoreHelper;

/**
 * 相关k歌作品 Adapter
 */
public class RelatedKtvAdapter extends AbstractKGRecyclerAdapter<RelatedKtvEntity.DataBean.RecommendOpusListBean> {
    private LayoutInflater layoutInflater;

    public RelatedKtvAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.b1a, parent, false);
        return new KtvViewHolder(view);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ((KtvViewHolder) holder).bindData(getItem(position), position);
    }

    public class KtvViewHolder extends KGRecyclerView.ViewHolder {
        private RelativeLayout coverLayout;
        private ImageView coverImage;
        private TextView nicknameText;
        private ImageView scoreIcon;
        private View overlayView;
        /**
         * The item bound most recently; the load callback compares it by reference with the item
         * it was started for.
         */
        private RelatedKtvEntity.DataBean.RecommendOpusListBean boundData;

        @Override
        public void refresh(Object data, int position) {
            bindData((RelatedKtvEntity.DataBean.RecommendOpusListBean) data, position);
        }

        public KtvViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            // 屏幕宽度去掉两侧边距和两个间隔后三等分
            int size = (DisplayUtils.getScreenWidth(itemView.getContext())
                    - 2 * DisplayUtils.dip2px(30f)
                    - 2 * DisplayUtils.dip2px(9f)) / 3;
            // Example: on a 1080 px screen where dip2px(30f) gives 90 and dip2px(9f) gives 27,
            // size is (1080 - 180 - 54) / 3 = 282 px. The item gets that width, and the cover
            // layout becomes a 282 x 282 square.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = size;
            itemView.setLayoutParams(layoutParams);

            coverLayout = (RelativeLayout) itemView.findViewById(R.id.irm);
            layoutParams = coverLayout.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            coverLayout.setLayoutParams(layoutParams);

            coverImage = (ImageView) itemView.findViewById(R.id.ayf);
            nicknameText = (TextView) itemView.findViewById(R.id.e38);
            scoreIcon = (ImageView) itemView.findViewById(R.id.ijs);
            overlayView = itemView.findViewById(R.id.irk);
        }

        public void bindData(final RelatedKtvEntity.DataBean.RecommendOpusListBean data, int position) {
            boundData = data;
            // A SimpleTarget does not draw Glide's placeholder into the ImageView, so the
            // placeholder is set here by hand before the load starts.
            coverImage.setImageResource(R.drawable.f3c);
            Glide.with(coverImage.getContext())
                    .load(data.playerBase.headImg)
                    .placeholder(R.drawable.f3c)
                    .override(DisplayUtils.dip2px(75f), DisplayUtils.dip2px(75f))
                    .into(new com.bumptech.glide.request.target.SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            // Recycling can rebind this holder before the load finishes; if
                            // boundData is no longer the item captured by this callback, the
                            // result belongs to an old row and is dropped.
                            if (boundData != data) {
                                return;
                            }
                            // The overlay is shown only over a loaded cover and is hidden
                            // otherwise.
                            if (resource != null) {
                                coverImage.setImageDrawable(resource);
                                overlayView.setVisibility(View.VISIBLE);
                            } else {
                                overlayView.setVisibility(View.GONE);
                            }
                        }
                    });
            nicknameText.setText(data.playerBase.nickname);
            // The badge is hidden only when score is 0 and scoreLevel is null or empty; for
            // example, score 0 with a level, or any non-zero score, shows it. INVISIBLE rather
            // than GONE keeps its space in the layout.
            if (!(data.score == 0 && TextUtils.isEmpty(data.scoreLevel))) {
                scoreIcon.setVisibility(View.VISIBLE);
                scoreIcon.setImageResource(SongScoreHelper.getLevelForSmallIconRest(data.score, data.scoreLevel));
            } else {
                scoreIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
}
