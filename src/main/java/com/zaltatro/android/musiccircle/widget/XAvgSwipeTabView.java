/*
 * Displays a swipe tab strip that splits its container width evenly among the tabs and draws a
 * count badge on each tab. addTabItem appends tabs in order and ignores the index. onMeasure
 * measures once through XSwipeTabView, then forces each child to containerWidth / childCount and
 * full height, measuring again only if some params changed. setTitleCount chooses the badge text,
 * image and size from the count, and isTitleCountVisible reads the badge's visibility back.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.swipeTab.XSwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;

public class XAvgSwipeTabView extends XSwipeTabView {
    public XAvgSwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAvgSwipeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void addTabItem(View itemView, int index) {
        // The index is ignored, so the view always goes to the end of the container.
        tabContainer.addView(itemView);
    }

    @Override
    protected View getItemView() {
        // Inflated without a parent, so the view starts with no layout params, and onMeasure
        // creates them.
        return LayoutInflater.from(getContext()).inflate(R.layout.x_common_swipe_tabview_md, null);
    }

    @Override
    protected void bindTabTitle(View itemLayout, TextView textView) {
        super.bindTabTitle(itemLayout, textView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (tabContainer != null) {
            final int childCount = tabContainer.getChildCount();
            if (childCount > 0) {
                // Integer division drops the remainder: 1000px over 3 tabs gives 333px each,
                // leaving 1px unused.
                int avgW = tabContainer.getMeasuredWidth() / childCount;
                boolean changed = false;
                for (int i = 0; i < childCount; i++) {
                    View view = tabContainer.getChildAt(i);
                    if (view != null) {
                        // Children are assumed to carry LinearLayout params once they have any.
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                        if (lp == null) {
                            lp = new LinearLayout.LayoutParams(avgW, LinearLayout.LayoutParams.MATCH_PARENT);
                            view.setLayoutParams(lp);
                            changed = true;
                        }
                        // Width and height are set again when existing params hold other
                        // values from the inflated layout.
                        if (lp.width != avgW || lp.height != LinearLayout.LayoutParams.MATCH_PARENT) {
                            lp.width = avgW;
                            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                            view.setLayoutParams(lp);
                            changed = true;
                        }
                    }
                }
                // The second measure runs only when params were changed, so a steady layout
                // measures once per pass.
                if (changed) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }

    @Override
    public boolean isTitleCountVisible(int index) {
        // The index must be a valid child position, because this method does no range check.
        final View itemLayout = tabContainer.getChildAt(index);
        final FrameLayout titleCountLayout = (FrameLayout) itemLayout.findViewById(R.id.fl_title_count);
        return titleCountLayout != null && titleCountLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setTitleCount(int index, boolean useMyStyle, int count) {
        // An index out of range does nothing.
        if (index >= 0 && index < tabContainer.getChildCount()) {
            final FrameLayout titleCountLayout = (FrameLayout) tabContainer.getChildAt(index).findViewById(R.id.fl_title_count);
            final TextView tv_title_count = (TextView) tabContainer.getChildAt(index).findViewById(R.id.tv_title_count);
            final ImageView iv_title_count = (ImageView) tabContainer.getChildAt(index).findViewById(R.id.iv_title_count);
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv_title_count.getLayoutParams();
            // Positive counts with useMyStyle pick a band: above 99 shows "99+" at 22x12dp, 10 to
            // 99 shows the number at 18x12dp, and 1 to 9 at 12x12dp. For example, 150 shows "99+".
            if (count > 0 && useMyStyle) {
                if (count > 99) {
                    tv_title_count.setText("99+");
                    iv_title_count.setImageResource(com.zaltatro.android.remix.R.drawable.jy);
                    lp.width = DisplayUtils.dp2px(22.0F);
                    lp.height = DisplayUtils.dp2px(12.0F);
                } else if (count > 9) {
                    tv_title_count.setText(String.valueOf(count));
                    iv_title_count.setImageResource(com.zaltatro.android.remix.R.drawable.jz);
                    lp.width = DisplayUtils.dp2px(18.0F);
                    lp.height = DisplayUtils.dp2px(12.0F);
                } else if (count > 0) {
                    tv_title_count.setText(String.valueOf(count));
                    iv_title_count.setImageResource(com.zaltatro.android.remix.R.drawable.jx);
                    lp.width = DisplayUtils.dp2px(12.0F);
                    lp.height = DisplayUtils.dp2px(12.0F);
                }
                titleCountLayout.setVisibility(View.VISIBLE);
            } else if (count <= -10) {  // 红点
                tv_title_count.setText("");
                iv_title_count.setImageResource(com.zaltatro.android.remix.R.drawable.cer);
                lp.width = DisplayUtils.dp2px(8.0F);
                lp.height = DisplayUtils.dp2px(8.0F);
                titleCountLayout.setVisibility(View.VISIBLE);
            } else {
                // Hides the badge for 0, for -1 to -9, and for any positive count when useMyStyle
                // is false.
                titleCountLayout.setVisibility(View.GONE);
            }
        }
    }
}
