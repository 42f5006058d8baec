/*
 * Gives the follow button used on circle detail pages its own colours by installing a
 * FollowStateListener on the DynamicFollowView base. In the unfollowed state, a dark skin gets
 * black text and icon on a white 13dp pill, and other skins get primary-text colour on a BOLD_LINE
 * pill. The followed state always uses fixed translucent white text over a 6% tint of the primary
 * text colour.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

public class DynamicCircleDetailFollowView extends DynamicFollowView {
    public DynamicCircleDetailFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DynamicCircleDetailFollowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // The listener is installed in both constructors, after super returns. When it runs is
        // decided by DynamicFollowView.
        setOnFollowViewStateChangeListener(new FollowStateListener() {

            @Override
            public void onUnfollowedState(ImageView iconView, TextView textView) {
                if (MusicCircleHelper.isDarkSkinTheme()) {
                    iconView.setColorFilter(Color.BLACK);
                    textView.setTextColor(Color.BLACK);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setCornerRadius(DisplayUtils.dipToPx(13.0F));
                    gradientDrawable.setColor(Color.WHITE);
                    // setBackground here is the follow view's own method, so the pill replaces the
                    // background of the whole button, not of the text view.
                    setBackground(gradientDrawable);
                } else {
                    iconView.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                    textView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setCornerRadius(DisplayUtils.dipToPx(13.0F));
                    gradientDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
                    setBackground(gradientDrawable);
                }
            }

            @Override
            public void onFollowedState(TextView textView) {
                // This is a fixed ARGB literal, so the followed text colour does not change with
                // the skin.
                textView.setTextColor(0x99ffffff);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(DisplayUtils.dipToPx(13.0F));
                gradientDrawable.setColor(CommentSkinColors.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.06));
                setBackground(gradientDrawable);
            }
        });
    }
}
