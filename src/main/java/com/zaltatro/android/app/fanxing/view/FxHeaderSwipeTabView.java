package com.zaltatro.android.app.fanxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.KanMainFragment;
import com.zaltatro.common.swipeTab.SwipeTabView;

import java.util.Arrays;

/**
 * The header of the live main page: a back button (only when the page was opened from outside
 * the live tab), the page's tabs, and the search and message buttons. A tab can carry a hint or
 * a count after its title.
 */
public class FxHeaderSwipeTabView extends LinearLayout {

    /** What the header's buttons ask of the page. */
    public interface HeaderSwipeTabListener {
        void onSearchClicked();

        void onMessageClicked();

        void onBackClicked();
    }

    private final TextView backView;
    private final SwipeTabView tabView;
    private HeaderSwipeTabListener listener;

    public FxHeaderSwipeTabView(Context context) {
        this(context, null);
    }

    public FxHeaderSwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backView = makeButton("返回");
        backView.setVisibility(GONE);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClicked();
                }
            }
        });
        addView(backView);
        tabView = new SwipeTabView(context);
        tabView.setTabArray(Arrays.asList(KanMainFragment.tabTitles));
        tabView.setHasTitleNumHint(true);
        addView(tabView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView searchView = makeButton("搜索");
        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchClicked();
                }
            }
        });
        addView(searchView);
        TextView messageView = makeButton("消息");
        messageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMessageClicked();
                }
            }
        });
        addView(messageView);
    }

    private TextView makeButton(String text) {
        TextView button = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        button.setPadding(padding, padding, padding, padding);
        button.setTextColor(0xFF333333);
        button.setText(text);
        return button;
    }

    public void setHeaderSwipeTabViewListener(HeaderSwipeTabListener listener) {
        this.listener = listener;
    }

    /** Opened from outside the live tab: the back button shows. */
    public void setFromOut(boolean fromOut) {
        backView.setVisibility(fromOut ? VISIBLE : GONE);
    }

    public void setOnTabSelectedListener(SwipeTabView.OnTabSelectedListener listener) {
        tabView.setOnTabSelectedListener(listener);
    }

    public void setCurrentItem(int index) {
        tabView.setCurrentItem(index);
    }

    public void onPageScrolled(int position, float offset, int offsetPixels) {
        tabView.onPageScrolled(position, offset, offsetPixels);
    }

    /** Lays the tabs out again around the selected one. */
    public void setTabItemSizeAndMargin(int selectedIndex) {
        tabView.setCurrentItem(selectedIndex);
        tabView.requestLayout();
    }

    public void updateSkin() {
        tabView.updateSkin();
    }

    /** The tabs themselves. */
    public SwipeTabView getSwipeXTingTabView() {
        return tabView;
    }

    /** A hint after the title of the tab at index; empty shows none. */
    public void setTabHint(int index, String hint) {
        tabView.setTabHint(index, hint);
    }

    /** The count after the title of the tab at index when show, else none. */
    public void setBadge(int index, boolean show, int count) {
        tabView.setTabHint(index, show && count > 0 ? String.valueOf(count) : "");
    }
}
