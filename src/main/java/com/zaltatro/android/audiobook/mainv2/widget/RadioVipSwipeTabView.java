/*
 * A horizontally scrolling tab strip on SwipeMonitorLayoutTabView that inflates its own container
 * and tab layouts and leaves indicator drawing to the base class. Selection marks each tab's
 * KGRadioVipTagsTextView and turns the indicator on for a valid position, and updateTabTextStyle
 * makes the selected tab bold at 14 dip and the others plain at 13 dip.
 */
package com.zaltatro.android.audiobook.mainv2.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.audiobook.widget.KGRadioVipTagsTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.swipeTab.SwipeMonitorLayoutTabView;

/**
 * 自定义swipeTabView,添加了自定义布局
 */
public class RadioVipSwipeTabView extends SwipeMonitorLayoutTabView {

    /**
     * Both constructors run the same setup, so views built in code and from XML behave alike.
     */
    public RadioVipSwipeTabView(Context context) {
        super(context);
        initRadioTabView();
    }

    public RadioVipSwipeTabView(
            Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initRadioTabView();
    }

    private void initRadioTabView() {
        setHScrollTab(true);
        setForbiddenSetBackground(true);
        setAutoSetBg(false);
        setBottomLineVisible(false);
        setBackgroundDrawable(null);
        setTabIndicatorColor(Color.parseColor(""));
    }

    @Override
    protected View getItemView() {
        // Inflated with a null root, so the container's default layout params apply once the tab
        // is added.
        return LayoutInflater.from(getContext()).inflate(R.layout.a53, null);
    }

    @Override
    protected void inflateTabLayout() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.b69, this);
    }

    @Override
    protected void updateTabSelection(int select_position) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            KGRadioVipTagsTextView textView = (KGRadioVipTagsTextView) tabContainer.getChildAt(i)
                    .findViewById(R.id.dt1);
            textView.setTabSelected(i == select_position);
            textView.setDrawTabBg(false);
        }
        // Only positions from 0 upwards turn the indicator on; -1 leaves its visibility as it was.
        if (select_position > -1) {
            setTabIndicatorVisible(true);
        }
    }

    @Override
    public void updateTabTextStyle(int position) {
        // Stops at the first tab without the text view, leaving any later tabs as they were.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            KGRadioVipTagsTextView textView = (KGRadioVipTagsTextView) tabContainer.getChildAt(i)
                    .findViewById(R.id.dt1);
            if (textView == null) {
                break;
            }
            if(position == i){
                textView.getPaint().setFakeBoldText(true);//设置加粗
                // Sizes are in dip, so they scale with screen density.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            }else{
                textView.getPaint().setFakeBoldText(false);//设置普通
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
            }
        }
    }
}
