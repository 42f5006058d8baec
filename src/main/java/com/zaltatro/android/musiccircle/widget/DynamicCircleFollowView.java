/*
 * Styles the follow button for circle lists by installing a FollowStateListener on the
 * DynamicFollowView base. Unlike the detail-page variant, it has no dark-skin branch. The
 * unfollowed state gets primary-text icon and text on a LINE-coloured 13dp pill. The followed
 * state gets secondary text inside an outline-only pill.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

public class DynamicCircleFollowView extends DynamicFollowView {
    public DynamicCircleFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DynamicCircleFollowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOnFollowViewStateChangeListener(new FollowStateListener() {

            @Override
            public void onUnfollowedState(ImageView iconView, TextView textView) {
                iconView.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                textView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(DisplayUtils.dipToPx(13.0F));
                // The fill comes from the LINE skin colour, whereas the detail-page variant uses
                // BOLD_LINE.
                gradientDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
                setBackground(gradientDrawable);
            }

            @Override
            public void onFollowedState(TextView textView) {
                textView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(DisplayUtils.dipToPx(13.0F));
                // No fill colour is set, so only the 0.5dp stroke is drawn, at 20% alpha of the
                // primary text colour.
                gradientDrawable.setStroke(DisplayUtils.dipToPx(0.5f), CommentSkinColors.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.2f));
                setBackground(gradientDrawable);
            }
        });
    }
}
