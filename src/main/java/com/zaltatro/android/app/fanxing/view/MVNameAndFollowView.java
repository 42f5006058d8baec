/*
 * Shows a feed item's avatar and name in a row with a follow button, and swaps the name for the
 * button and back as the follow state changes. bind fills the name and avatar from the badge for
 * local-listen items, from the ad fields for ads, or else from the item's own name and cover, and
 * tags all three views with the item so one shared click listener can tell what was tapped.
 * setFollowBtnVisiable shows a tinted "+ 关注" pill in place of the name, and showFollowed turns it
 * into "已关注" before an exit animation brings the name back.
 */
package com.zaltatro.android.app.fanxing.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.CircleImageView;

public class MVNameAndFollowView extends RelativeLayout {

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView followView;
    private FanxingRoomItem feedItem;

    public MVNameAndFollowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MVNameAndFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is attached to this view at once, so the finders in initViews can resolve the
        // child ids straight after.
        LayoutInflater.from(getContext()).inflate(R.layout.au1, this, true);
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }


    private void initViews() {
        avatarView = (CircleImageView) findViewById(R.id.i7b);
        nameView = (TextView) findViewById(R.id.i7c);
        // This padding (8dp left, 4dp top and bottom, 0 right) is set in code and overrides
        // whatever the layout gives the name view.
        nameView.setPadding(DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(4), 0, DisplayUtils.dpToPx(4));
        followView = (TextView) findViewById(R.id.i7a);
    }

    public void bind(Fragment fragment, FanxingRoomItem feedItem, OnClickListener clickListener) {
        // The item is stored before the null check, so binding null clears the stored item but
        // leaves the views with their previous text, image and listeners.
        this.feedItem = feedItem;
        if (feedItem == null) {
            return;
        }

        // 设置名字和头像的content description
        if (feedItem.isLocalListen()) {
            // Local-listen is tested before isAd, so an item flagged both ways shows its badge
            // text; the same text is the avatar's content description.
            nameView.setText(feedItem.getBadge().text);
            avatarView.setContentDescription(feedItem.getBadge().text);
        } else if (feedItem.isAd) {
            nameView.setText(feedItem.getAdName());
            avatarView.setContentDescription(feedItem.getAdName());
        } else {
            nameView.setText(feedItem.getName());
            avatarView.setContentDescription(feedItem.getName());
        }

        // The avatar follows the same priority as the name; ad and cover URLs go through
        // toSizedUrl, while the badge image URL is loaded as is, and each load shows the e72
        // placeholder and is tied to the fragment.
        if (feedItem.isLocalListen()) {
            com.bumptech.glide.Glide.with(fragment).load(feedItem.getBadge().imageUrl).placeholder(R.drawable.e72).into(avatarView);
        } else if (feedItem.isAd) {
            com.bumptech.glide.Glide.with(fragment).load(toSizedUrl(feedItem.getAdCover())).placeholder(R.drawable.e72).into(avatarView);
        } else if (feedItem.getCoverList() != null && feedItem.getCoverList().size() > 0) {
            if (feedItem.getCoverList() != null && feedItem.getCoverList().size() > 0) {
                com.bumptech.glide.Glide.with(fragment).load(toSizedUrl(feedItem.getCoverUrl())).placeholder(R.drawable.e72).into(avatarView);
            }
        } else {
            // An item with no covers gets the placeholder directly, so a reused view does not keep
            // an earlier item's picture.
            avatarView.setImageResource(R.drawable.e72);
        }

        avatarView.setTag(feedItem);
        avatarView.setOnClickListener(clickListener);

        nameView.setTag(feedItem);
        nameView.setOnClickListener(clickListener);

        followView.setTag(feedItem);
        followView.setOnClickListener(clickListener);
    }

    /**
     * Fills the "{size}" slot with 120, so "a/{size}.jpg" becomes "a/120.jpg"; a null or empty URL
     * gives "", and a URL without the slot comes back unchanged.
     */
    private String toSizedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.replace("{size}", "120");
    }

    /**
     * 设置关注按钮字体的颜色
     */
    public void setTextColor(int color) {
        if (null != followView) {
            followView.setTextColor(color);
        }
    }

    /**
     * true hides the name and shows the pill, playing the fk animation only if the pill was not
     * already visible, so repeated calls do not replay it; false swaps back with no animation.
     */
    public void setFollowBtnVisiable(boolean showFollow) {
        if (showFollow) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.1f));
            float r = DisplayUtils.dpToPx(15f);
            // Radii come in pairs for the top-left, top-right, bottom-right and bottom-left
            // corners, so the left edge stays square and the right side is rounded by 15dp.
            gd.setCornerRadii(new float[]{0, 0, r, r, r, r, 0, 0});
            followView.setBackground(gd);
            followView.setText("+ 关注");
            followView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            nameView.setVisibility(View.GONE);
            if (followView.getVisibility() != View.VISIBLE) {
                followView.setVisibility(View.VISIBLE);
                Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fk);
                followView.startAnimation(showAnimation);
            }
        } else {
            followView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
        }
    }

    public void showFollowed() {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET), 0.1f));
        float r = DisplayUtils.dpToPx(15f);
        gd.setCornerRadii(new float[]{0, 0, r, r, r, r, 0, 0});
        followView.setBackground(gd);

        followView.setText("已关注");
        followView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        final Animation followAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fm);
        followAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The pill is hidden and the name shown only when the exit animation ends, so
                // "已关注" stays visible through the delay and the animation.
                followView.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Starting the animation 300ms later gives the new label a moment on screen first.
        followView.postDelayed(new Runnable() {
            @Override
            public void run() {
                followView.startAnimation(followAnimation);
            }
        }, 300);
    }
}
