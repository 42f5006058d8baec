/*
 * Draws the tab strip for the program pages on top of SwipeTabView. Each tab is inflated from a
 * layout, labelled, tagged with its index, added with a left margin that differs for the first
 * tab, and wired to the shared tab click listener. Backgrounds are suppressed at construction and
 * on every background update. The selected tab gets bold 15dp text and the rest plain 14dp, and
 * skin changes rebuild the tabs and recolour the indicator.
 */
package com.zaltatro.android.audiobook.asset;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;

public class MineProgramTabView extends SwipeTabView {

    private int defaultMargin;

    private int firstItemMargin;

    public MineProgramTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabStyle();
    }

    private void initTabStyle() {
        // Tabs after the first use 22dp converted to pixels; the first tab's margin comes from a
        // dimension resource.
        defaultMargin = DisplayUtils.dip2px(22.0f);
        firstItemMargin = getResources().getDimensionPixelSize(R.dimen.a6c);
        // Background drawing is turned off here, and updateTabBackground keeps it null, so the
        // strip never paints one.
        setForbiddenSetBackground(true);
        setAutoSetBg(false);
        setBackgroundDrawable(null);
    }

    protected void addItemToContainer(View child, int index) {
        tabContainer.setGravity(Gravity.CENTER_VERTICAL);
        // The view is added before its margin is set, because an item inflated with a null parent
        // gets default layout params only when it is added.
        tabContainer.addView(child);
        applyLeftMargin(child, index);
    }

    private void applyLeftMargin(View child, int index) {
        // The margin is set only when the params support margins; index 0 gets firstItemMargin and
        // every other index gets defaultMargin.
        if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).leftMargin = index != 0 ? defaultMargin : firstItemMargin;
        }
    }

    @Override
    protected void addTab(SwipeTabView.TabItem tab) {
        View view = getItemView();
        TextView text = (TextView) view.findViewById(R.id.dt1);
        text.setText(tab.title);
        // The tag stores the tab index so the shared click listener can tell tabs apart.
        view.setTag(tab.getIndex());
        addItemToContainer(view, tab.getIndex());
        view.setOnClickListener(tabClickListener);
    }

    @Override
    protected View getItemView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.c9w, null);
    }

    @Override
    protected void updateTabBackground() {
        setBackgroundDrawable(null);
    }

    /**
     * Stops at the first child without the dt1 text view. Selection and size follow index, while
     * the accessibility suffix follows currentItem.
     */
    @Override
    public void updateTabSelection(int index) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView textView = (TextView) tabContainer.getChildAt(i).findViewById(R.id.dt1);
            if (textView == null) {
                break;
            }
            textView.setSelected(i == index);
            textView.setContentDescription(i == currentItem ? (textView.getText().toString() + "已选中") :
                    textView.getText().toString());
            if (index == i) {
                textView.getPaint().setFakeBoldText(true);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                textView.getPaint().setFakeBoldText(false);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
        }
    }

    @Override
    public void updateSkin() {
        super.updateSkin();
        // Rebuilds the tabs from tabItems, takes the indicator colour from the skin's gradient
        // colour, and invalidates so the strip redraws.
        refreshTabs(tabItems);
        setTabIndicatorColor(SkinManager.getInstance().getColor(SkinColorType.GRADIENT_COLOR));
        invalidate();
    }
}
