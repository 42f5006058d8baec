/*
 * Tab strip built on SwipeMonitorLayoutTabView. addTab inflates one item view per tab, holding a
 * title, an optional count suffix and an optional icon. updateTabSelection then restyles every
 * child: bold, size, colour, icon alpha and accessibility text. The indicator position comes from
 * the measured width of the title row. Badges are created lazily inside that same row and cached
 * by position. The size, colour and icon setters only store values, which take effect on the next
 * updateTabSelection.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.musiccircle.bean.MZTabEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.swipeTab.SwipeMonitorLayoutTabView;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Collection;
import java.util.HashMap;

public class MZSwipTabView extends SwipeMonitorLayoutTabView {
    /**
     * Maps a tab's child index to a drawable resource id for the icon shown beside its title.
     */
    private SparseArray<Integer> tabIcons = new SparseArray<>();
    /**
     * A value of -1 means no override; updateTabSelection only applies sizes above 0.
     */
    private float unselectedTextSize = -1;
    private float selectedTextSize = -1;
    /**
     * Boxed so that null can mean "keep the colours from the item layout".
     */
    private Integer selectedTextColor = null;
    private Integer unselectedTextColor = null;

    public MZSwipTabView(Context context) {
        super(context);
    }

    public MZSwipTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MZSwipTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSelectedTextSize(float textSize) {
        // If this is called before setTabItemSize, that method keeps this value because it only
        // fills selectedTextSize when it is not positive.
        this.selectedTextSize = textSize;
    }

    /**
     * 单独设置颜色的，会直接调用setTextColor
     */
    public void setTextColors(int selectedTextColor, int unselectedTextColor) {
        // Once these are non-null, every updateTabSelection calls setTextColor on each title,
        // replacing the colour state list that came from the layout.
        this.selectedTextColor = selectedTextColor;
        this.unselectedTextColor = unselectedTextColor;
    }

    @Override
    protected View getItemView() {
        // Inflated with a null parent, so the root's XML layout params are dropped; addTabView
        // supplies its own.
        return LayoutInflater.from(getContext()).inflate(R.layout.c3w, null);
    }

    @Override
    public void updateSkin() {
        super.updateSkin();
        // Runs after the parent's skin update, so the strip stays without a background whatever
        // skin is applied.
        setBackground(null);
        setBackgroundColor(0);
    }

    /**
     * 指示器左边界，标题带图标时需要把图标宽度算进去
     */
    @Override
    protected int getIndicatorLeft(View selectedView) {
        // Centers an indicator of width indicatorWidth under the title, offset 15dp into the tab.
        // Example at 3x density: tab left 0, title 300px, indicatorWidth 60 gives 45 + (300 - 60) / 2
        // = 165.
        if (null == selectedView)
            return 0;
        // This icon's visibility is set in updateTabSelection, so the indicator position depends
        // on that having run for the current icons.
        View iconView = selectedView.findViewById(R.id.lag);
        if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
            // Centres the indicator on the title width minus a 20dp icon slot. At 3x density with
            // tab left 0, title 300 and indicatorWidth 60: 45 + (300 - 60 - 60) / 2 + 60 = 195.
            return selectedView.getLeft() + DisplayUtils.dpToPx(15) + (getTitleWidth(selectedView) - indicatorWidth - DisplayUtils.dpToPx(20)) / 2 + DisplayUtils.dpToPx(20);
        }

        return selectedView.getLeft() + DisplayUtils.dpToPx(15) + (getTitleWidth(selectedView) - indicatorWidth) / 2;
    }

    @Override
    protected int getIndicatorRight(View selectedView) {
        // The indicator's width always equals indicatorWidth.
        return getIndicatorLeft(selectedView) + indicatorWidth;
    }

    public void setIconResource(int position, int resId) {
        // Stored only; the icon appears on the next updateTabSelection for that child index.
        tabIcons.put(position, resId);
    }

    private int getTitleWidth(View item) {
        if (null == item)
            return 0;
        // The same row that updateBadge adds badges to, so a visible badge widens the width used
        // for centring the indicator. getWidth is 0 before the first layout.
        View llTitle = item.findViewById(R.id.c58);
        if (DebugLog.DEBUG) {
            DebugLog.log("log.test.width", llTitle.getWidth() + "");
        }
        return llTitle.getWidth();
    }

    @Override
    protected void addTabView(View tabView, TextView textView) {
        // Each tab wraps its content width and is fixed at 45dp tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(45));
        tabContainer.addView(tabView, params);
    }

    @Override
    protected void addTab(SwipeTabView.TabItem tab) {
        // A fresh item per tab. The shared tabClickListener handles taps, and the tag carries the
        // tab id.
        ViewGroup parentView = (ViewGroup) getItemView();
        TextView title = (TextView) parentView.findViewById(R.id.dt1);
        parentView.setOnClickListener(tabClickListener);
        title.setText(tab.title);
        parentView.setTag(tab.getTabId());

        TextView text = (TextView) parentView.findViewById(com.zaltatro.common.R.id.tab_title_skin_count);
        text.setTag(tab.title);
        if (!TextUtils.isEmpty(tab.title) && tab.title instanceof MZTabEntity.Tab) {
            MZTabEntity.Tab tab1 = (MZTabEntity.Tab) tab.title;
            int count;
            // Positive counts show as "(formatted)" in the title's colours; zero or negative hides
            // the view. Titles that are not MZTabEntity.Tab leave this view as inflated.
            if ((count = tab1.getCount()) > 0) {
                text.setVisibility(View.VISIBLE);
                text.setText("(" + StringUtils.formatCount(count) + ")");
                text.setTextColor(title.getTextColors());
            } else {
                text.setText("");
                text.setVisibility(View.GONE);
            }
        }

        addTabView(parentView, title);
    }

    /**
     * Keys are String.valueOf(position), matching child indexes in tabContainer.
     */
    private HashMap<String, BadgeView> badgeViews = new HashMap<>();

    public void hideAllBadges() {
        // Only hides badges; a later updateBadge with isVisible true shows the cached view again.
        Collection<BadgeView> badgeViews1 = badgeViews.values();
        if (null != badgeViews1) {
            for (View badgeView : badgeViews1) {
                if (badgeView != null)
                    badgeView.setVisibility(View.GONE);
            }
        }
    }

    public void updateBadge(boolean isVisible, int count, int position) {
        // Hiding a position that never got a badge is a no-op, so no badge view is created just to
        // be hidden.
        if (!isVisible && badgeViews.get(String.valueOf(position)) == null) {
            return;
        }

        if (isVisible) {
            BadgeView badgeView = badgeViews.get(String.valueOf(position));
            if (badgeView != null) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                // An out-of-range position returns before anything is created or cached.
                if (position >= tabContainer.getChildCount() || position < 0) {
                    return;
                }
                View view1 = tabContainer.getChildAt(position);
                // The badge is appended after the title text inside this row.
                LinearLayout llTitle = (LinearLayout) view1.findViewById(R.id.c58);
                if (badgeView == null) {
                    badgeView = new BadgeView(getContext());
                    ImageView img = new ImageView(getContext());
                    img.setImageResource(R.drawable.kg_skin_mine_red);
                    badgeView.setIcon(img);

                    TextView text = new TextView(getContext());
                    text.setTextColor(Color.WHITE);
                    text.setTextSize(10);
                    text.setGravity(Gravity.CENTER);
                    text.setIncludeFontPadding(false);
                    badgeView.setBadgeText(text);

                    LinearLayout.LayoutParams llPam = new LinearLayout.LayoutParams((ViewGroup.LayoutParams.WRAP_CONTENT),
                            (ViewGroup.LayoutParams.WRAP_CONTENT));
                    llPam.gravity = Gravity.CENTER_VERTICAL;
                    badgeView.setLayoutParams(llPam);

                    // Cached before being attached, so later calls for this position reuse it
                    // instead of creating a second badge.
                    badgeViews.put(String.valueOf(position), badgeView);
                    llTitle.addView(badgeView);
                }
                badgeView.setVisibility(View.VISIBLE);
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) badgeView.getLayoutParams();
            // Text versus dot: 150 shows "99+", 42 shows "42" on the two-digit background, and 7
            // shows "7" on the one-digit background. A count of 0 or less shows the red dot icon
            // instead of text.
            if (count > 0) {
                if (count > 99) {
                    badgeView.badgeText.setText("99+");
                    badgeView.badgeText.setBackgroundResource(R.drawable.ckg);
                } else {
                    badgeView.badgeText.setText(String.valueOf(count));
                    if (count > 9)
                        badgeView.badgeText.setBackgroundResource(R.drawable.f88);
                    else
                        badgeView.badgeText.setBackgroundResource(R.drawable.f86);
                }
                lp.leftMargin = DisplayUtils.dpToPx(5);
                badgeView.icon.setVisibility(View.GONE);
                badgeView.badgeText.setVisibility(View.VISIBLE);
            } else {
                lp.leftMargin = DisplayUtils.dpToPx(5);
                badgeView.icon.setVisibility(View.VISIBLE);
                badgeView.badgeText.setVisibility(View.GONE);
            }
        } else {
            BadgeView badgeView = badgeViews.get(String.valueOf(position));
            if (badgeView != null)
                badgeView.setVisibility(View.GONE);
        }

    }

    /**
     * Stacks the dot icon and the number text in one frame; updateBadge toggles which of the two
     * is visible.
     */
    private class BadgeView extends FrameLayout {

        ImageView icon;
        TextView badgeText;

        public BadgeView(Context context) {
            super(context);
        }

        /**
         * Each call adds another child, so this is meant to be called once per badge.
         */
        public void setIcon(ImageView view) {
            icon = view;
            addView(view);
        }

        public void setBadgeText(TextView view) {
            badgeText = view;
            addView(view);
        }
    }

    @Override
    public void setTabItemSize(float size){
        super.setTabItemSize(size);
        // The given size becomes the unselected size, and the selected size falls back to it only
        // while no positive selected size is set.
        unselectedTextSize = size;
        if(selectedTextSize <= 0){
            selectedTextSize = size;
        }
    }

    @Override
    protected void updateTabSelection(int pos) {
        // Restyles every child on each call. A pos of -1 selects none and leaves the indicator's
        // hidden state unchanged.
        boolean selected = false;
        for (int j = 0; j < tabContainer.getChildCount(); j++) {
            selected = j == pos;
            TextView title = (TextView) tabContainer.getChildAt(j).findViewById(R.id.dt1);
            title.setSelected(selected);

            ImageView iv = (ImageView) tabContainer.getChildAt(j).findViewById(R.id.lag);
            // The drawable is reloaded on every call with 15dp bounds. Unselected icons are drawn
            // at 60% alpha.
            if (tabIcons.get(j) != null) {
                iv.setVisibility(View.VISIBLE);
                Drawable dr = getResources().getDrawable(tabIcons.get(j));
                dr.setBounds(new Rect(0, 0, DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(15)));
                iv.setImageDrawable(dr);
                iv.setAlpha(selected ? 1.0f : 0.6f);
            } else {
                iv.setVisibility(View.GONE);
            }

            TextView count = (TextView) tabContainer.getChildAt(j).findViewById(com.zaltatro.common.R.id.tab_title_skin_count);
            // This runs before the colour overrides below, so the count picks up the title's
            // colours as they stood at the start of this pass.
            count.setTextColor(title.getTextColors());
            count.setSelected(title.isSelected());

            if(title.isSelected()){
                //选中
                title.getPaint().setFakeBoldText(true);
                if(selectedTextSize > 0){
                    title.setTextSize(selectedTextSize);
                }
                if(selectedTextColor != null){
                    title.setTextColor(selectedTextColor);
                }
            }else{
                title.getPaint().setFakeBoldText(false);
                if(unselectedTextSize> 0){
                    title.setTextSize(unselectedTextSize);
                }

                if(unselectedTextColor != null){
                    title.setTextColor(unselectedTextColor);
                }
            }

            // The selected tab's spoken description gets the suffix "已选中" (selected).
            title.setContentDescription(j == pos ? title.getText().toString()+"已选中" : title.getText().toString());
        }
        if (pos > -1) {
            setHideIndicator(false);
        }
    }
}
