/*
 * Draws a swipe tab strip in which each tab has a title, an optional count label and an icon.
 * refreshTabs clears four per-tab lists and resets spacing before the base class rebuilds the
 * tabs. Each getItemView call appends one entry to every list, so index i refers to the same tab
 * in all of them. updateTabSelection restyles tabs from those lists. layoutItems sets each tab's
 * width: with four or fewer tabs the screen is split evenly, and with more, tabs get their
 * measured width plus margins that are tuned so the strip either fills the screen exactly or ends
 * on a cut at the middle of a tab. setCountText shows or hides a tab's count.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.swipeTab.SwipeMonitorLayoutTabView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CountSwipeTabView extends SwipeMonitorLayoutTabView {

    /**
     * Pixel values that are only assigned in refreshTabs, and stay 0 until it runs.
     */
    private float itemMargin;
    private float paddingStart;
    private float paddingEnd;

    /**
     * Holds the R.id.m0o view of each tab; these are the views whose widths are measured in
     * layoutItems.
     */
    private List<View> itemViews = new ArrayList<>();
    private List<TextView> titleViews = new ArrayList<>();
    private List<TextView> countViews = new ArrayList<>();
    private List<ImageView> indicatorViews = new ArrayList<>();

    public CountSwipeTabView(Context context) {
        super(context);
    }

    public CountSwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountSwipeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void refreshTabs() {
        itemMargin = DisplayUtil.dip2px(getContext(), 16.0f);
        paddingStart = DisplayUtil.dip2px(getContext(), 7.5f);
        paddingEnd = DisplayUtil.dip2px(getContext(), 7.5f);
        // Clearing before the rebuild keeps indexes aligned with tabs; otherwise the new tabs
        // would be appended after stale entries.
        itemViews.clear();
        titleViews.clear();
        countViews.clear();
        indicatorViews.clear();
        super.refreshTabs();
    }

    @Override
    protected void updateTabTextColor() {
    }

    @Override
    protected View getItemView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cf0, null);
        View indicatorView = view.findViewById(R.id.m0o);
        TextView textView = (TextView) view.findViewById(R.id.dt1);
        TextView countView = (TextView) view.findViewById(com.zaltatro.common.R.id.tab_title_skin_count);
        ViewUtils.setMargins(countView, DisplayUtil.dip2px(getContext(), 3.0f), 0, 0, 0);
        ImageView iconView = (ImageView) view.findViewById(R.id.m0p);
        // Counts start hidden until setCountText supplies non-empty text.
        countView.setVisibility(View.GONE);
        itemViews.add(indicatorView);
        titleViews.add(textView);
        countViews.add(countView);
        indicatorViews.add(iconView);
        return view;
    }

    @Override
    protected void updateTabSelection(int position) {
        // Relies on countViews and indicatorViews having at least as many entries as titleViews,
        // which getItemView guarantees by filling all of them together.
        for (int i = 0, size = titleViews.size(); i < size; i++) {
            TextView textView = titleViews.get(i);
            textView.setSelected(i == position);
            textView.setContentDescription(i == position ? textView.getText().toString() + "已选中" : textView.getText().toString());
            textView.getPaint().setFakeBoldText(i == position);
            TextView countTextView = countViews.get(i);
            countTextView.setSelected(i == position);
            // The count on an unselected tab is drawn at half opacity.
            countTextView.setAlpha(i == position ? 1.0f : 0.5f);
            countTextView.setContentDescription(i == position ? textView.getText().toString() + "已选中" : textView.getText().toString());
            ImageView iconView = indicatorViews.get(i);
            iconView.setSelected(i == position);
        }

        // A negative position leaves the indicator's hidden state unchanged.
        if (position > -1) {
            setHideIndicator(false);
        }
    }

    protected void layoutItems() {
        // Nothing is sized before any tabs or measured views exist.
        if (tabContainer == null || tabContainer.getChildCount() == 0 || itemViews.size() == 0) {
            return;
        }

        int count = tabContainer.getChildCount();
        int width = DisplayUtil.getScreenWidth(getContext());

        float[] weights = new float[count];
        if (count <= 4) {
            for (int i = 0; i < count; i++) {
                // Uses integer division, so the remainder is dropped: 1082 / 4 gives 270 per tab.
                weights[i] = width / count;
            }
        } else {
            //设置padding
            setIndicatorPaddingLeft((int) paddingStart);
            // Padding is only applied in the scrolling layout with more than four tabs.
            setPadding((int) paddingStart, 0, (int) paddingEnd, 0);
            //计算各项宽度
            float dp = 0;
            for (int i = 0; i < itemViews.size(); i++) {
                weights[i] = ViewUtils.measureWidth(itemViews.get(i));
                dp += weights[i];
            }
            // Counts one margin on each side of every tab.
            dp += itemMargin * 2 * count;
            float dw = width - dp - paddingStart - paddingEnd;
            if (DebugLog.isDebug) {
                DebugLog.log("yijunwu", "dw " + dw);
            }
            //剩余宽度权重分配
            if (dw >= 0) {
                // Spreads the leftover space as extra margin on both sides of each tab. For
                // example, width 1000, five 120 px tabs, margin 20 and paddings 10: dw = 180, p =
                // 38, each tab becomes 196 and the strip totals exactly 1000.
                float p = itemMargin + dw / count / 2;
                for (int i = 0; i < count; i++) {
                    weights[i] = weights[i] + (p * 2);
                }
                if (DebugLog.isDebug) {
                    DebugLog.log("yijunwu", "p 1 " + p);
                }
            } else {
                //计算漏了多少在窗口
                float tempWidth = paddingStart;
                float moreP = 0;
                float morePLose = 0;
                float n = 0;
                float nLose = 0;
                for (int i = 0; i < count; i++) {
                    float curWidth = weights[i] + itemMargin + itemMargin;
                    tempWidth = tempWidth + curWidth;
                    if (tempWidth >= width) {
                        float illegal = tempWidth - width;
                        // When the edge falls in the first half of tab i, the 2i+1 margins before
                        // its middle grow by moreP so that middle lands on the edge.
                        if (illegal <= curWidth / 2) {
                            //填补在后面
                            moreP = curWidth / 2 - illegal;
                            n = i * 2 + 1;
                        } else {
                            //填补在前面
                            moreP = (weights[i - 1] + itemMargin + itemMargin) / 2 + (curWidth - illegal);
                            n = (i - 1) * 2 + 1;
                            morePLose = illegal - curWidth / 2;
                            nLose = i * 2 + 1;
                        }
                        break;
                    }
                }

                //计算最终的间距，缩小后过小时改为补足间距
                float p = itemMargin;
                if (morePLose > 0) {
                    float lostP = p - morePLose / nLose;
                    // Shrinking is only allowed down to half of itemMargin. Below that, when moreP
                    // is positive, the margins grow instead. In the example, lostP 10 is not below
                    // 10, so p = 10 and tab 4 is cut exactly at its middle.
                    if (lostP < itemMargin / 2 && moreP > 0) {
                        p = p + (moreP / n);
                    } else {
                        p = lostP;
                    }
                } else if (moreP > 0) {
                    p = p + (moreP / n);
                }

                if (DebugLog.isDebug) {
                    DebugLog.log("yijunwu", "p 2 " + p + " moreP=" + moreP + " n=" + n + " morePLose=" + morePLose + " nLose=" + nLose);
                }

                for (int i = 0; i < count; i++) {
                    weights[i] = weights[i] + p * 2;
                }
            }
        }

        //设置View的宽度
        for (int i = 0; i < count; i++) {
            View view = tabContainer.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            // The float width is truncated to whole pixels.
            layoutParams.width = (int) weights[i];
            view.setLayoutParams(layoutParams);
            ViewUtils.setGravity(view, Gravity.CENTER);
        }

        requestLayout();
    }

    public void requestLayoutItems() {
        // Posting defers layoutItems to a later pass on the UI thread, after pending work such as
        // attaching and measuring tabs has run.
        post(new Runnable() {
            @Override
            public void run() {
                layoutItems();
            }
        });
    }

    public void setCountText(int index, String text) {
        // An index past the last tab is ignored.
        if (index >= countViews.size()) {
            return;
        }
        // Null or empty text hides the count.
        if (!StringUtils.isEmpty(text)) {
            countViews.get(index).setText(text);
            countViews.get(index).setVisibility(View.VISIBLE);
        } else {
            countViews.get(index).setVisibility(View.GONE);
        }
    }
}
