/*
 * Supplies the cells of a PictureLayout. The constructor derives cell sizes from the inherited
 * insertPlayIcon. createLayoutParams fits each picture into a square cell, stretched to at most
 * 5/3 along its longer side. getImageView makes rounded, center-cropped images that all share the
 * inherited miniAppStackManager listener, and createPlaceholderView builds a numbered placeholder.
 */
package com.zaltatro.android.userCenter.newest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.PictureLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

public class UserCenterPictureLayout extends PictureLayout {
    private final int itemSize;

    public UserCenterPictureLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCenterPictureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both inherited sizes take insertPlayIcon less 83 dp, split three ways, and itemSize
        // takes it less 73 dp, split two ways. At 3 px per dp with insertPlayIcon 1080, this gives
        // (1080-249)/3 = 277 and (1080-219)/2 = 430.
        localIconView = (insertPlayIcon - DisplayUtil.dip2px(KGApplication.getContext(), 83)) / 3;
        mvIconView = localIconView;
        itemSize = (insertPlayIcon - DisplayUtil.dip2px(KGApplication.getContext(), 73)) / 2;
    }

    @Override
    protected LinearLayout.LayoutParams createLayoutParams(int picWidth, int picHeight) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemSize, itemSize);
        // With itemSize 430, a 300x600 picture wants a height of 860 but is capped at 430*5/3 =
        // 716, giving 430x716. A zero width makes the float ratio infinite, the int cast
        // saturates, and the cap wins. Equal sides keep the square.
        if (picHeight > picWidth) {
            int maxH = itemSize * 5 / 3;
            int realH = (int) (itemSize * 1.0f / picWidth * picHeight);
            realH = Math.min(maxH, realH);
            lp = new LinearLayout.LayoutParams(itemSize, realH);
        } else if (picHeight < picWidth) {
            int maxW = itemSize * 5 / 3;
            int realW = (int) (itemSize * 1.0f / picHeight * picWidth);
            realW = Math.min(maxW, realW);
            lp = new LinearLayout.LayoutParams(realW, itemSize);
        }
        return lp;
    }

    @Override
    protected ImageView getImageView() {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        RoundedImageView iv = new RoundedImageView(getContext());
        iv.setCornerRadius(DisplayUtils.dp2px(6));
        iv.setLayoutParams(flp);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setOnClickListener(miniAppStackManager);
        return iv;
    }

    @Override
    protected View createPlaceholderView(int index) {
        // The view is not attached here, so the caller adds it. The label shows the index as
        // decimal text, for example "3".
        FrameLayout place = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.bi5, this, false);
        ((TextView) place.findViewById(R.id.dzy)).setText(index + "");
        return place;
    }
}
