/*
 * Binds an hour-rank user row: a circular avatar, a nickname sized to leave room for its tag, a
 * live badge whose animation runs only while the user is live, and a tinted rounded card. Tapping
 * the row enters the user's live room when the user is live and opens the user's profile
 * otherwise. Views are looked up on every show, and the listener and background are replaced each
 * time, because holders are reused.
 */
package com.zaltatro.android.app.fanxing.category.ui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.category.entity.AbsHourRankListEntity;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.fanxing.shortvideo.ShortVideoController;
import com.zaltatro.fanxing.util.CloudImageHelper;
import com.zaltatro.glide.CircleTransformation;

public class UserRankViewHolder extends RecyclerView.ViewHolder {

    private Activity activity;

    public UserRankViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
    }

    public void show(final AbsHourRankListEntity.UserEntity user) {
        if (user == null || itemView == null) {
            return;
        }
        ImageView iconView = (ImageView) itemView.findViewById(R.id.fwl);
        // The avatar URL is rewritten to the 85x85 size before loading, and the default image
        // shows until the avatar arrives.
        String imageUrl = CloudImageHelper.replaceAvatarSize(user.getUserLogo(), "85x85");
        com.bumptech.glide.Glide.with(activity).load(imageUrl).placeholder(com.zaltatro.common.R.drawable.fx_icon_user_image_default_blue)
                .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransformation(activity)})
                .into(iconView);

        TextView nickNameView = (TextView) itemView.findViewById(R.id.fwm);

        View tagView = itemView.findViewById(R.id.fwp);
        // The tag is measured at its natural size so its width can be subtracted from the space
        // left for the nickname.
        tagView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int tagWidth = tagView.getMeasuredWidth();
        int screenwidth = DisplayUtils.getScreenWidth(nickNameView.getContext());
        // Max width is the screen width minus 90 dp, minus 20 dp more when the user is live, minus
        // the tag width. On a 1080 px screen at density 3 with a 60 px tag, a live user gets 1080
        // - 330 - 60 = 690 px.
        nickNameView.setMaxWidth(screenwidth - DisplayUtils.dip2px(nickNameView.getContext(),
                (float) ((user.isLiving() ? 20 : 0) + 90)) - tagWidth);

        nickNameView.setText(user.getNickName());

        ImageView statusImg = (ImageView) itemView.findViewById(R.id.fwn);
        final Drawable drawable = statusImg.getDrawable();
        // The badge animation is started or stopped explicitly because a reused row may still be
        // running it from a previous live user.
        if (user.isLiving()) {
            statusImg.setVisibility(View.VISIBLE);
            if (drawable != null) {
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            }
        } else {
            statusImg.setVisibility(View.GONE);
            if (drawable != null) {
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
            }
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {}

                onItemClick(v);
            }

            public void onItemClick(View v) {
                // Live status is read at click time from the user that was bound when the listener
                // was set.
                if (user != null) {
                    if (user.isLiving()) {
                        LiveRoomEnterBuilder.obtain()
                                .setSource(Source.HOUR_RANK)
                                .setKugouId(user.kugouId)
                                .setRoomIdFromLong(user.getRoomId())
                                .setLiveRoomType(LiveRoomType.PC)
                                .enter(activity);
                    } else {
                        ShortVideoController.openProfile(activity, user.getKugouId(), user.nickName, user.userLogo);
                    }
                }
            }
        });

        applyCardBackground();

    }

    public void applyCardBackground() {
        if (itemView != null) {
            GradientDrawable bg = new GradientDrawable();
            // 255 × 0.04 = 10.2, truncated to a drawable alpha of 10, keeps the card tint faint; a
            // new drawable is built on each call.
            bg.setAlpha((int) (255 * 0.04f));
            bg.setColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            bg.setCornerRadius(DisplayUtil.dp2px(KGApplication.getContext(), 6.0F));
            itemView.findViewById(R.id.fwk).setBackgroundDrawable(bg);
        }

    }
}
