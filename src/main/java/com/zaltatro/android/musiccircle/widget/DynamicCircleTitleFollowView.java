/*
 * Gives the circle-title join control its two looks by installing a state listener on the base
 * follow view. Each time the followed flag is refreshed, the listener repaints the text color,
 * icon tint and rounded background from the current skin colors. The base setter refreshes as soon
 * as the listener is registered, so the style is applied when construction ends.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 动态圈标题的“加入”控件。加入前后的样式变换
 */
public class DynamicCircleTitleFollowView extends DynamicFollowView {

    public DynamicCircleTitleFollowView(Context context) {
        super(context);
        initView();
    }

    public DynamicCircleTitleFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DynamicCircleTitleFollowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Registered in every constructor. The base setter calls refreshState at once, so the
        // current followed flag is painted with these colors before the view is shown.
        setOnFollowViewStateChangeListener(new FollowStateListener() {
            @Override
            public void onFollowedState(TextView textView) {
                textView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));

                // Followed look: an outline only, with 13dp corners and a 0.5dp stroke in the
                // primary text color at 20% alpha. No fill color is set.
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(DisplayUtils.dip2px(13.0f));
                background.setStroke(DisplayUtils.dip2px(0.5f),
                        CommentSkinColors.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.2f));
                setBackground(background);
            }

            @Override
            public void onUnfollowedState(ImageView imageView, TextView textView) {
                int widgetColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
                // The white (simple) skin keeps the plain white button, like the default skin.
                boolean fromPlaylist = SkinUtils.isSimpleSkin();
                int bgColor = Color.WHITE;
                int contentColor;
                // && binds before ||. So any night skin, or any skin that is neither simple nor
                // default, gets the widget-colored background with white content. Simple and
                // default skins that are not night get white with black content.
                if (!fromPlaylist && !SkinUtils.isDefaultSkin() || SkinUtils.isNightSkin()) {
                    bgColor = widgetColor;
                    contentColor = Color.WHITE;
                } else {
                    contentColor = Color.BLACK;
                }
                imageView.setColorFilter(contentColor);
                textView.setTextColor(contentColor);

                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(DisplayUtils.dip2px(13.0f));
                background.setColor(bgColor);
                setBackground(background);
            }
        });
    }
}
