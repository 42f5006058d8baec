/*
 * Shows short-video entries as a row of four cover thumbnails plus a view count, uploader name and
 * avatar. Each holder computes a thumbnail width from the screen width once, when it is created,
 * and applies it to all four image views. bindData then loads up to four thumbnail URLs at that
 * width and a fixed height. onBoundViewHolder and refresh both end in bindData, so either path
 * fills the same views.
 */
package com.zaltatro.android.app.player.rightpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.rightpage.entity.RelatedChuanSvEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.List;

/**
 * 传sv Adapter
 */
public class RelatedChuanSvAdapter extends AbstractKGRecyclerAdapter<RelatedChuanSvEntity.DataBean> {
    /**
     * Created once from the constructor's context and reused for every row.
     */
    private LayoutInflater layoutInflater;

    public RelatedChuanSvAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.b1_, parent, false);
        return new ChuanSvViewHolder(view);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ((ChuanSvViewHolder) holder).bindData(getItem(position), position);
    }

    /**
     * The width computed at creation is kept in itemWidth so bindData can size its Glide requests
     * to match the laid-out views.
     */
    public class ChuanSvViewHolder extends KGRecyclerView.ViewHolder {
        private ImageView thumbView1, thumbView2, thumbView3, thumbView4;
        private TextView viewsText;
        private ImageView avatarImage;
        private TextView userNameText;
        private int itemWidth;

        @Override
        public void refresh(Object data, int position) {
            bindData((RelatedChuanSvEntity.DataBean) data, position);
        }

        public ChuanSvViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            thumbView1 = (ImageView) itemView.findViewById(R.id.irg);
            thumbView2 = (ImageView) itemView.findViewById(R.id.irh);
            thumbView3 = (ImageView) itemView.findViewById(R.id.iri);
            thumbView4 = (ImageView) itemView.findViewById(R.id.irj);
            viewsText = (TextView) itemView.findViewById(R.id.irl);
            avatarImage = (ImageView) itemView.findViewById(R.id.azk);
            userNameText = (TextView) itemView.findViewById(R.id.e3b);

            // 屏幕宽度去掉边距后四等分
            itemWidth = (DisplayUtils.getScreenWidth(itemView.getContext()) - DisplayUtils.dip2px(60f)) / 4;

            // The width computed above is written into each thumbnail's layout params, and heights
            // stay as the layout defines them. Example: on a 1080 px wide screen where dip2px(60f)
            // gives 180, each thumbnail is (1080 - 180) / 4 = 225 px wide, and integer division
            // drops any remainder.
            ViewGroup.LayoutParams layoutParams = thumbView1.getLayoutParams();
            layoutParams.width = itemWidth;
            thumbView1.setLayoutParams(layoutParams);

            layoutParams = thumbView2.getLayoutParams();
            layoutParams.width = itemWidth;
            thumbView2.setLayoutParams(layoutParams);

            layoutParams = thumbView3.getLayoutParams();
            layoutParams.width = itemWidth;
            thumbView3.setLayoutParams(layoutParams);

            layoutParams = thumbView4.getLayoutParams();
            layoutParams.width = itemWidth;
            thumbView4.setLayoutParams(layoutParams);
        }

        public void bindData(RelatedChuanSvEntity.DataBean data, int position) {
            List<String> list = data.video_img_list;
            // Requested height for every thumbnail load, paired with itemWidth so the decoded
            // bitmaps match the view size.
            int height = DisplayUtils.dip2px(82f);
            if (list != null) {
                // All four thumbnails are reset to the placeholder first, so a recycled row with
                // fewer URLs than before shows placeholders in the unused slots, not earlier
                // images.
                thumbView2.setImageResource(R.drawable.f3c);
                thumbView1.setImageResource(R.drawable.f3c);
                thumbView3.setImageResource(R.drawable.f3c);
                thumbView4.setImageResource(R.drawable.f3c);
                // Slot i loads list.get(i) only when count > i. Example: a list of two URLs fills
                // the first two slots and leaves the other two on the placeholder, and any URLs
                // past the fourth are ignored.
                int count = list.size();
                if (count > 0) {
                    Glide.with(itemView.getContext())
                            .load(list.get(0))
                            .placeholder(R.drawable.f3c)
                            .override(itemWidth, height)
                            .into(thumbView1);
                }
                if (count > 1) {
                    Glide.with(itemView.getContext())
                            .load(list.get(1))
                            .placeholder(R.drawable.f3c)
                            .override(itemWidth, height)
                            .into(thumbView2);
                }
                if (count > 2) {
                    Glide.with(itemView.getContext())
                            .load(list.get(2))
                            .placeholder(R.drawable.f3c)
                            .override(itemWidth, height)
                            .into(thumbView3);
                }
                if (count > 3) {
                    Glide.with(itemView.getContext())
                            .load(list.get(3))
                            .placeholder(R.drawable.f3c)
                            .override(itemWidth, height)
                            .into(thumbView4);
                }
            }

            // A count of zero or less hides the label; positive counts are formatted by
            // StringUtils.formatCount.
            if (data.views > 0) {
                viewsText.setVisibility(View.VISIBLE);
                viewsText.setText(StringUtils.formatCount(data.views));
            } else {
                viewsText.setVisibility(View.GONE);
            }
            userNameText.setText(data.getUserName());

            // The avatar uses its own placeholder and a 20 dp square size cap, and takes its
            // context from the view itself.
            Glide.with(avatarImage.getContext())
                    .load(data.getUserPic())
                    .placeholder(R.drawable.euk)
                    .override(DisplayUtils.dip2px(20f), DisplayUtils.dip2px(20f))
                    .into(avatarImage);
        }
    }

}
