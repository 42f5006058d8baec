/*
 * A SwipeTabView with an R.color.yd indicator and a white background. The selected tab's text is
 * 15dp and bold, and the other tabs are 13dp and normal weight. The selected tab's content
 * description gains "已选中" for accessibility. applyTabColors sets the text colour states separately
 * from initView, and skin updates are ignored, so these colours stay fixed.
 */
package com.zaltatro.android.app.minigame.rank;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * @Descrip:游戏业务定制的tab，带有指定颜色的下划线
 */
public class RankTabView extends SwipeTabView {
    public RankTabView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public RankTabView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void addTab(SwipeTabView.TabItem stub) {
        super.addTab(stub);
    }

    @Override
    protected void initView() {
        setAutoSetBg(false);
        super.initView();
        setTabIndicatorColor(getResources().getColor(R.color.yd));
        setAutoSetBg(false);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Unselected tabs use the hint colour and the selected tab uses the same colour as the
     * indicator set in initView().
     */
    public void applyTabColors() {
        int cn = getResources().getColor(com.zaltatro.common.R.color.v8_edit_text_hint);
        int cs = getResources().getColor(R.color.yd);
        setTabItemColor(DisplayUtil.createColorStateList(cn, cs));
    }

    @Override
    protected void updateTabSelection(int position) {
        // Each tab child is expected to hold a TextView with id dt1; the cast fails otherwise.
        for (int i = 0; i < this.tabContainer.getChildCount(); i++) {
            TextView textView = (TextView) this.tabContainer.getChildAt(i).findViewById(R.id.dt1);
            boolean isTarget = i == position;
            textView.setSelected(isTarget);
            textView.setContentDescription(isTarget ? textView.getText().toString() + "已选中" : textView.getText().toString());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (isTarget ? 15 : 13));
            // Style 1 is Typeface.BOLD and 0 is Typeface.NORMAL.
            textView.setTypeface(Typeface.defaultFromStyle(isTarget ? 1 : 0));
        }
        // Any valid position shows the indicator; -1 leaves its hidden state unchanged.
        if (position > -1) {
            this.setHideIndicator(false);
        }

    }

    /**
     * Left empty so skin changes never replace the fixed colours set in this class.
     */
    @Override
    public void updateSkin() {

    }
}
