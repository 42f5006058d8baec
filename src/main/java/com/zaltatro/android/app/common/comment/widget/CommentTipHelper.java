/*
 * Shows a tip bubble with a down arrow beside the second qualifying comment row of a list, adding
 * it to a RelativeLayout overlay and keeping it level with that row while the list scrolls.
 * showForComment picks the row, calcTipPosition turns the row's screen position into a
 * right-aligned spot, and the tip is removed by hideTip after 7 seconds or when tapped. The list's
 * scroll events must be forwarded to onScroll. It records each first-visible row's height and top
 * in itemOffsets, sums them into a scrolled distance that moves the tip up, and hides the tip
 * while it sits above the status bar.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.CommentListAdapter;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.view.PopupArrowView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.setting.comment.CommentSettingPrefs;

public class CommentTipHelper {
    /**
     * Pixel sizes are computed once at class load from dp values.
     */
    private final static int bubbleHeight = DisplayUtils.dip2px(26f);
    private final static int arrowHeight = DisplayUtils.dip2px(5f);
    private final static int arrowWidth = DisplayUtils.dip2px(10f);
    PopupArrowView arrowView;
    /**
     * The overlay the tip was added to. It stays null until showForComment succeeds, and hideTip
     * only removes the view when it is set.
     */
    private View parentView;
    private int bubbleWidth;
    private LinearLayout tipLayout;
    /**
     * Adapter position of the first visible row, and, for each position, the last seen height and
     * top of that row. Both are filled by onScroll, and itemOffsets is cleared by hideTip.
     */
    private int firstVisiblePosition = 0;
    private SparseArray itemOffsets = new SparseArray(10);

    public CommentTipHelper(Context context, String showText) {
        TextView bubbleTextView = new TextView(context);
        bubbleTextView.setText(showText);
        bubbleTextView.setPadding(DisplayUtils.dip2px(12f), 0, DisplayUtils.dip2px(12f), 0);
        bubbleTextView.setTextColor(Color.WHITE);
        bubbleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(12f));
        bubbleTextView.setSingleLine();//限制单行
        bubbleTextView.setGravity(Gravity.CENTER);
        bubbleTextView.setIncludeFontPadding(false);

        // Text width plus horizontal padding. It is measured after the text size and padding are
        // set so that it matches what is drawn. calcTipPosition uses it to right-align the tip.
        bubbleWidth = (int) (bubbleTextView.getPaint().measureText(showText)
                + bubbleTextView.getPaddingLeft() + bubbleTextView.getPaddingRight());

        GradientDrawable gd = new GradientDrawable();
        // A radius of half the height gives fully rounded ends.
        gd.setCornerRadius(bubbleHeight / 2);
        gd.setColor(context.getResources().getColor(R.color.be));
        bubbleTextView.setBackground(gd);
        bubbleTextView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, bubbleHeight));

        arrowView = new PopupArrowView(context);
        LinearLayout.LayoutParams lpArrow = new LinearLayout.LayoutParams(arrowWidth, arrowHeight);
        // The arrow sits at the right end, 15dp in, under the right-aligned bubble.
        lpArrow.gravity = Gravity.RIGHT;
        lpArrow.rightMargin = DisplayUtils.dip2px(15);
        arrowView.setLayoutParams(lpArrow);
        arrowView.setColor(context.getResources().getColor(R.color.be));

        tipLayout = new LinearLayout(context);
        tipLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tipLayout.setOrientation(LinearLayout.VERTICAL);
        tipLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        tipLayout.setClipChildren(false);
        tipLayout.addView(bubbleTextView);
        tipLayout.addView(arrowView);

        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onTipClick(v);
            }

            public void onTipClick(View v) {
                hideTip();
            }
        });
    }

    public View getTipView() {
        return tipLayout;
    }

    /**
     * Example: with a 1080px screen, bubbleWidth 300, dip2px(5f)=15, dip2px(26f)=78 and
     * dip2px(10f)=30, a parent whose top is at 600 gives x = 1080-300-15 = 765 and y = 600-78+30 =
     * 552. A null parent returns {0, 0}, which showForComment rejects.
     */
    public int[] calcTipPosition(View parent) {
        int[] location = new int[2];

        if (parent == null) {
            return location;
        }
        parent.getLocationOnScreen(location);

        return new int[]{
                DisplayUtils.getScreenWidth(parent.getContext()) - bubbleWidth - DisplayUtils.dip2px(5f),
                location[1] - bubbleHeight + DisplayUtils.dip2px(10f)};
    }

    /**
     * @param adapter         数据适配器
     * @param view            需要添加到的canvas view
     * @param commentListView 列表
     */
    public View showForComment(final CommentListAdapter adapter, View view, CommentListView commentListView) {
        // Without an adapter or with no items, no tip is shown.
        if (adapter == null
                || !CollectionUtils.isNotEmpty(adapter.getItems())) {
            return null;
        }
        int pos = 0;
        int count = 0;
        // Counts comments that are not isDetailRecCmt and have type 0, 6, 7 or 8, stopping at the
        // second, so pos ends at that second match's index. Example: types [3, 0, 6, 0] give pos
        // 2.
        for (int i = 0; i < adapter.getItems().size() && count < 2; i++) {
            CommentEntity comment = (CommentEntity) adapter.getItems().get(i);
            if (comment.isDetailRecCmt)
                continue;
            if (comment.getType() == 0
                    || comment.getType() == 6
                    || comment.getType() == 7
                    || comment.getType() == 8) {
                pos = i;
                count++;
            }
        }
        if (count < 2) {
            return null;
        }
        // Header views shift the rows down. getChildAt indexes visible children, so this hits the
        // adapter row only while the list is at its top. If that child is missing, the one before
        // it is tried.
        pos += commentListView.getHeaderViewsCount();
        View anchorView = commentListView.getChildAt(pos);
        if (anchorView == null) {
            anchorView = commentListView.getChildAt(pos - 1);
        }
        // Only a RelativeLayout row is accepted as the anchor.
        if (anchorView == null || !(anchorView instanceof RelativeLayout)) {
            return null;
        }
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int[] xy = calcTipPosition(anchorView);
        // A non-positive coordinate, such as a row above the screen top, means no tip is shown.
        if (xy == null || xy[0] <= 0 || xy[1] <= 0) {
            return null;
        }

        // leftMargin takes the screen x as it is. topMargin subtracts the overlay's screen top so
        // that y is relative to the overlay.
        if (view instanceof RelativeLayout) {
            int[] viewLocation = new int[2];
            view.getLocationOnScreen(viewLocation);

            RelativeLayout.LayoutParams lpCanvans = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpCanvans.leftMargin = xy[0];
            lpCanvans.topMargin = xy[1] - viewLocation[1];
            ((RelativeLayout) view).addView(getTipView(), lpCanvans);
            parentView = view;

            // The tip is recorded as shown only once it has actually been added.
            CommentSettingPrefs.getInstance().markCommentSetGodReplyPopWindowsShown();
            // The tip hides after 7 seconds. If it was already removed, this only sets GONE and
            // clears itemOffsets again.
            anchorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideTip();
                }
            }, 7000);
            return getTipView();
        }

        return null;
    }

    /**
     * Sets GONE as well as removing the view, because onScroll and updateVisibility treat GONE as
     * hidden for good and stop moving it. Any exception is printed and swallowed.
     */
    public void hideTip() {
        try {
            if (parentView != null && parentView instanceof RelativeLayout && getTipView() != null) {
                getTipView().setVisibility(View.GONE);
                ((RelativeLayout) parentView).removeView(getTipView());
            }
            if (itemOffsets != null) {
                itemOffsets.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be fed from the list's scroll listener. It stores the first visible row's height and
     * top under that row's adapter position, then moves the tip up by the total scrolled distance.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (getTipView() == null
                || getTipView().getVisibility() == View.GONE
                || view == null) {
            return;
        }
        firstVisiblePosition = firstVisibleItem;
        View firstView = view.getChildAt(0);
        if (firstView == null)
            return;
        ItemOffset o = (ItemOffset) itemOffsets.get(firstVisibleItem);
        if (o == null)
            o = new ItemOffset();
        o.height = firstView.getHeight();
        o.top = firstView.getTop();
        itemOffsets.append(firstVisibleItem, o);
        int scroll = getScrolledDistance();
        // A negative translation lifts the tip as the content scrolls up, keeping it beside its
        // row.
        getTipView().setTranslationY(-scroll);

        updateVisibility();
    }

    /**
     * getY includes translationY. Once the tip rises above the status bar height it is made
     * INVISIBLE, not GONE, so later scroll events can still move it and show it again.
     */
    private void updateVisibility() {
        if (getTipView() == null || getTipView().getVisibility() == View.GONE) {
            return;
        }
        int H = DisplayUtils.getStatusBarHeight(getTipView().getContext());
        float y = getTipView().getY();
        if (y < H) {
            getTipView().setVisibility(View.INVISIBLE);
        } else {
            getTipView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: stored heights 200 for position 0 and 150 for position 1, with position 2 first
     * visible at top -40, give 200+150+40 = 390. Positions that were never stored add nothing.
     */
    private int getScrolledDistance() {
        int allHeight = 0;
        for (int i = 0; i < firstVisiblePosition; i++) {
            ItemOffset o = (ItemOffset) itemOffsets.get(i);
            if (o != null)
                allHeight += o.height;
        }
        ItemOffset o = (ItemOffset) itemOffsets.get(firstVisiblePosition);
        if (o == null)
            o = new ItemOffset();
        allHeight -= o.top;
        return allHeight;
    }

    /**
     * Last seen height and top of one row, in pixels.
     */
    class ItemOffset {
        int height = 0;
        int top = 0;
    }
}
