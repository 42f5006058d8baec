/*
 * Shows one contributor's avatar in a gift contribution ranking row. The single ImageView is
 * looked up once in the constructor. Each bind then asks Glide for the rank entry's user image,
 * cropped into a circle by CircleTransformation, with a placeholder drawable shown until the image
 * arrives.
 */
package com.zaltatro.android.app.minigame.achievement.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.minigame.achievement.api.GameGiftContributionRankEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.glide.CircleTransformation;

public class GiftRankViewHolder extends RecyclerView.ViewHolder {
    private ImageView avatar;

    public GiftRankViewHolder(View itemView) {
        super(itemView);
        avatar = (ImageView) itemView.findViewById(R.id.kxj);
    }

    public void bind(int position, GameGiftContributionRankEntity.DataBean.RankListBean rankEntity) {
        Glide.with(avatar.getContext())
                .load(rankEntity.getUser_img())
                .placeholder(R.drawable.euk)
                .bitmapTransform(new BitmapTransformation[]{new CircleTransformation(avatar.getContext())})
                .into(avatar);
    }
}
