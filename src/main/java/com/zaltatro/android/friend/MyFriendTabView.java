/*
 * Draws the friend page tab bar as a row of equal-width tabs, each with a name and a count.
 * setTabArrays turns string resource ids into TabItems and rebuilds the row, which resets the
 * selection to the first tab. selectTab marks the chosen tab's name and count views as selected
 * and reports the choice through onTabSelected. Counts and red dots are written into the child
 * views, so they must be set after the row is built and are lost whenever it is rebuilt.
 */
package com.zaltatro.android.friend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 我的好友页面的标签栏
 */
@Deprecated
public class MyFriendTabView extends SwipeTabView
{
    public MyFriendTabView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs);
    }

    public MyFriendTabView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setTabArrays(List<Integer> tabArray)
    {
        // A null or empty list returns early and keeps the current tabs.
        if (CollectionUtils.isEmpty(tabArray))
            return;

        tabs.clear();
        for (int i = 0; i < tabArray.size(); i++)
        {
            String tabName = getContext().getString(tabArray.get(i));
            if (tabName == null)
            {
                tabName = "";
            }
            // Each tab's index is its position in the list, and addTab stores that index as the
            // view tag.
            tabs.add(new SwipeTabView.TabItem(i, tabName));
        }
        updateTabViews();
    }

    @Override
    protected void updateTabViews()
    {
        tabContainer.removeAllViews();
        for (int i = 0, size = tabs.size(); i < size; i++)
        {
            addTab(tabs.get(i));
        }

        currentItem = 0;
        selectTab(currentItem);
    }

    @Override
    public void setCurrentItem(int currItem)
    {
        currentItem = currItem;
        selectTab(currentItem);
    }

    @Override
    public int getCurrentItem()
    {
        return currentItem;
    }

    @Override
    protected void addTab(TabItem tab)
    {
        View tabView = getItemView();
        TextView tabName = (TextView) tabView.findViewById(R.id.dsv);
        tabView.setOnClickListener(tabClickListener);
        tabName.setText(tab.getTitle());
        tabView.setTag(tab.getIndex());
        // A width of 0 with weight 1 splits the container width evenly among the tabs.
        LinearLayout.LayoutParams paramsXD = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        tabContainer.addView(tabView, paramsXD);
    }

    @Override
    protected View getItemView()
    {
        return LayoutInflater.from(getContext()).inflate(R.layout.av4, null);
    }

    /**
     * 设置tab的计数，type为int
     */
    @Override
    public void setTabCounts(List<? extends CharSequence> counts)
    {
        if (CollectionUtils.isEmpty(counts))
            return;

        for (int i = 0; i < counts.size(); i++)
        {
            // Only String entries are applied; any other CharSequence leaves that tab's count as
            // it was.
            if (counts.get(i) instanceof String)
            {
                setTabCount(i, (String) counts.get(i));
            }
        }
    }

    /**
     * 设置每个tab的计数
     */
    public void setTabCount(int index, String count)
    {
        // Indexes outside the built tabs are ignored, and so is a tab view that has no count
        // field.
        if (index < 0 || index >= tabContainer.getChildCount())
            return;
        TextView tabCount = (TextView) tabContainer.getChildAt(index).findViewById(R.id.dsw);
        if (tabCount == null)
            return;
        tabCount.setText("/" + formatCount(count));
    }

    private String formatCount(String count)
    {
        // Counts of 10000 or more become units of 10000 with one decimal, cut down rather than
        // rounded: 12345 gives 1.2万, 19999 gives 1.9万 and 10000 gives 1万. Smaller counts are
        // returned as given, and a string that is not an integer throws NumberFormatException.
        int countInt = Integer.valueOf(count).intValue();

        if (countInt >= 10000)
        {
            DecimalFormat df = new DecimalFormat("#.#");
            df.setRoundingMode(RoundingMode.DOWN);
            return df.format(countInt / (10000.0)) + "万";
        }
        else
            return count;
    }

    @Override
    protected void selectTab(int position)
    {
        for (int i = 0, size = tabContainer.getChildCount(); i < size; i++)
        {
            View tabName = tabContainer.getChildAt(i).findViewById(R.id.dsv);
            View tabCount = tabContainer.getChildAt(i).findViewById(R.id.dsw);
            tabName.setSelected(i == position);
            tabCount.setSelected(i == position);
        }
        onTabSelected(position);
    }

    /**
     * 显示或隐藏tab计数旁的红点
     */
    @Override
    public void setTabRedDot(int index, boolean isExist)
    {
        if (index < 0 || index >= tabContainer.getChildCount())
            return;
        final TextView tabCount = (TextView) tabContainer.getChildAt(index).findViewById(R.id.dsw);
        if (tabCount == null)
            return;
        // The dot is placed to the right of the count text, at its drawable's minimum size with
        // 5dp padding; hiding it clears every compound drawable of that view.
        if (isExist)
        {
            Drawable drawable1 = getContext().getResources().getDrawable(R.drawable.kg_skin_mine_red);
            if (null != drawable1)
            {
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                tabCount.setCompoundDrawables(null, null, drawable1, null);
                tabCount.setCompoundDrawablePadding(DisplayUtils.dipToPx(getContext(), 5.0f));
            }
        }
        else
        {
            tabCount.setCompoundDrawables(null, null, null, null);
        }
    }
}
