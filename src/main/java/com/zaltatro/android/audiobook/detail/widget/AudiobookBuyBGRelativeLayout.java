/*
 * Gives a rounded layout a tab-colored background that follows the skin. applyBackground loads the
 * skin_tab drawable once, tints it with the skin's TAB color at a 0.95 alpha scale using SRC_IN,
 * and sets it as the background. updateSkin reapplies it when the skin changes.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.app.fanxing.RoundRelativeLayout;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class AudiobookBuyBGRelativeLayout extends RoundRelativeLayout implements SkinAware {
    public AudiobookBuyBGRelativeLayout(Context context, AttributeSet attrs) {
        // Delegates with defStyle -1, so applyBackground runs in the other constructor and then
        // again here.
        this(context, attrs, -1);
        applyBackground();
    }

    public AudiobookBuyBGRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        applyBackground();
    }

    private Drawable background;

    public void applyBackground() {
        // The drawable is loaded once and reused; later calls only replace its color filter.
        if (background == null) {
            background = getResources().getDrawable(R.drawable.skin_tab);
        }
        background.setColorFilter(CommentSkinColors.getSkinColorAlphaScaled(SkinColorType.TAB, 0.95),
                PorterDuff.Mode.SRC_IN);
        setBackgroundDrawable(background);
    }

    @Override
    public void updateSkin() {
        applyBackground();
    }


}
