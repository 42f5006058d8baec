package com.zaltatro.common.swipeTab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip whose tabs are views of a subclass's own layout: each tab's view goes through
 * {@link #bindTabTitle} and {@link #addTabItem(View, int)}, and a tab can carry a count beside its
 * title. In the default mode the tabs are laid out as {@link SwipeTabView} does; otherwise they
 * sit {@code itemMargin} apart with {@code layoutMargin} at both ends of the row, sharing it evenly
 * when the number of tabs is given.
 */
public class XSwipeTabView extends SwipeTabView {

    private boolean useDefaultMode = true;
    private int itemMargin;
    private int tabCount;
    private final SparseIntArray titleCounts = new SparseIntArray();

    public XSwipeTabView(Context context) {
        super(context);
    }

    public XSwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XSwipeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void addTabView(View view, TextView title) {
        bindTabTitle(view, title);
        addTabItem(view, tabContainer.getChildCount());
    }

    /** Styles the title of a tab's view once the strip has set its text. */
    protected void bindTabTitle(View itemLayout, TextView textView) {
    }

    /** Puts the view of the tab at index into the row. */
    protected void addTabItem(View itemView, int index) {
        if (useDefaultMode) {
            super.addTabView(itemView, firstText(itemView));
            return;
        }
        LinearLayout.LayoutParams params = tabCount > 0
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = index == 0 ? 0 : itemMargin;
        tabContainer.addView(itemView, params);
    }

    /** Whether the tab at index shows a count. */
    public boolean isTitleCountVisible(int index) {
        return titleCounts.get(index) > 0;
    }

    /** Shows the count after the title of the tab at index; 0 or less shows none. */
    public void setTitleCount(int index, boolean useMyStyle, int count) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        titleCounts.put(index, count);
        CharSequence title = tabs.get(index).title;
        TextView view = firstText(tabContainer.getChildAt(index));
        if (view != null) {
            view.setText(count > 0 ? title + " " + (useMyStyle && count > 99 ? "99+" : String.valueOf(count)) : title);
        }
    }

    /** False: tabs are laid out with the margins given here rather than as SwipeTabView does. */
    public void setUseDefaultMode(boolean useDefaultMode) {
        this.useDefaultMode = useDefaultMode;
    }

    /** The space between two tabs, in px. */
    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
    }

    /** The space at both ends of the row, in px. */
    public void setLayoutMargin(int layoutMargin) {
        tabContainer.setPadding(layoutMargin, tabContainer.getPaddingTop(), layoutMargin, tabContainer.getPaddingBottom());
    }

    /** The number of tabs; once given, the tabs share the row evenly. */
    public void setTabCount(int tabCount) {
        this.tabCount = tabCount;
    }

    private static TextView firstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
