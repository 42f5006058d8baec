/*
 * A follow button that swaps its pill background, label and text colour by a follow flag, coloured
 * from the skin's COMMON_WIDGET colour. Both backgrounds are built in initView before the first
 * setFollowStatus call, which sets one of them as background. updateSkin recolours the unfollowed
 * pill and the base colour, then reapplies the stored flag so the shown state picks up the new
 * skin.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.android.netmusic.bills.singer.follow.widget.BaseAnimFollowView;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;

public class SingerTitleFollowView extends BaseAnimFollowView implements SkinAware {

    /**
     * Last value passed to setFollowStatus; updateSkin reapplies it.
     */
    private boolean following = false;
    private GradientDrawable unfollowBackground;
    private GradientDrawable followBackground;

    public SingerTitleFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SingerTitleFollowView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        createBackgrounds();
        // Must come after createBackgrounds, or the background set here would be null.
        setFollowStatus(false);
        setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        // Opaque white, fixed; skin changes never touch it.
        setAnimTextColor(0xffffffff);
    }

    public void setFollowStatus(boolean follow) {
        this.following = follow;
        if (follow) {
            // Followed state: faint white pill with white text at 0x7F alpha, about 50%; the
            // unfollowed state uses the skin-coloured pill with opaque white text.
            setText("已关注");
            setBackgroundDrawable(followBackground);
            setTextColor(0x7FFFFFFF);
        } else {
            setText("关注");
            setBackgroundDrawable(unfollowBackground);
            setTextColor(0xffffffff);
        }
    }

    public boolean isFollowing() {
        return following;
    }

    private void createBackgrounds() {
        // One 17.5dp radius, converted to pixels once, shared by both pills.
        final float radius = DisplayUtil.dip2px(getContext(), 17.5f);

        followBackground = new GradientDrawable();
        // Alpha 0x19 is about 10% white, so the followed pill is only a light tint over what lies
        // behind it.
        followBackground.setColor(0x19ffffff);
        followBackground.setShape(GradientDrawable.RECTANGLE);
        followBackground.setCornerRadius(radius);

        unfollowBackground = new GradientDrawable();
        unfollowBackground.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        unfollowBackground.setShape(GradientDrawable.RECTANGLE);
        unfollowBackground.setCornerRadius(radius);
    }

    @Override
    public void updateSkin() {
        setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        // The followed pill's colour is fixed, so only the unfollowed one is recoloured here.
        unfollowBackground.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        setFollowStatus(following);
    }
}
