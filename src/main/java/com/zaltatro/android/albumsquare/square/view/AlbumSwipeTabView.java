package com.zaltatro.android.albumsquare.square.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.tabting.recommend.SwipeXTingTabView;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;

public class AlbumSwipeTabView extends SwipeXTingTabView {
    /**
     * Tab height in dp; 0 or less keeps each tab's current height.
     */
    public int indicatorHeight=0;
    /** Title sizes of the selected and of the other tabs, in sp; 0 or less keeps the strip's own sizes. */
    public int selectedTextSize = 0;
    public int normalTextSize = 0;
    /** Padding inside each tab, in dp. */
    public int tabPadding = 0;
    /** Space before each tab but the first, in dp; below 0 keeps the strip's own spacing. */
    public int tabMargin = -1;

    /** How far the indicator starts right of its tab's left edge, and ends left of its right edge, in px. */
    public float indicatorLeftOffset = 0f;
    public float indicatorRightOffset = 0f;

    public AlbumSwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void initViews() {
        super.initViews();
        setTabIndicatorColor(getContext().getResources().getColor(R.color.album_square_indicator_color));
        // 6 dp converted to px.
        dividerView = DisplayUtils.dp2px(6.0F);
    }

    /** A fixed width for every tab, in px (0: each tab keeps its own width). */
    public void setTabWidth(int width) {
        tagIconView = width;
    }

    @Override
    protected int getIndicatorLeft(android.view.View tab) {
        return super.getIndicatorLeft(tab) + Math.round(indicatorLeftOffset);
    }

    @Override
    protected int getIndicatorRight(android.view.View tab) {
        return super.getIndicatorRight(tab) - Math.round(indicatorRightOffset);
    }

    @Override
    public void updateSkin() {

    }

    public AlbumSwipeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Expects each tab child to be a RelativeLayout inside a LinearLayout, holding a dt1 TextView.
     */
    @Override
    protected void updateTabStyle(int position) {
        super.updateTabStyle(position);

        for (int i = 0; i < this.songNameView.getChildCount(); i++) {
            RelativeLayout v1 = ((RelativeLayout) this.songNameView.getChildAt(i));
            LinearLayout.LayoutParams vl = (LinearLayout.LayoutParams) v1.getLayoutParams();
            TextView tv = (TextView) v1.findViewById(com.zaltatro.android.remix.R.id.dt1);

            RelativeLayout.LayoutParams vl1 = (RelativeLayout.LayoutParams) tv.getLayoutParams();

            if (tagIconView > 0)
                vl.width = tagIconView;
            if(indicatorHeight>0)
                vl.height = DisplayUtils.dp2px((float) indicatorHeight);

            int padding = DisplayUtil.dip2px(getContext(), tabPadding);
            v1.setPadding(padding, 0, padding, 0);
            if (tabMargin >= 0) {
                vl.leftMargin = i == 0 ? 0 : DisplayUtil.dip2px(getContext(), tabMargin);
            }
            v1.setLayoutParams(vl);
            tv.setTextColor(Color.parseColor(i == position ? "#282930" : "#A0A3A9"));
            int textSize = i == position ? selectedTextSize : normalTextSize;
            if (textSize > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            vl1.setMargins(0, 0, 0, DisplayUtil.dip2px(getContext(), spacerView));
            // Passing 0 removes bottom alignment so the text is centered, lifted by spacerView dp
            // of bottom margin.
            vl1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            vl1.addRule(RelativeLayout.CENTER_IN_PARENT);

            tv.setLayoutParams(vl1);
        }
    }


}
