package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * The pop-up menu of a title bar: a list of action items shown under the anchor (the menu button),
 * right-aligned by default. A tap on an item tells the listener and closes the menu. Subclasses
 * change the alignment, width, item height, separators and placement.
 */
public class TitleQuickActionWindow extends PopupWindow {

    /** Told which item was tapped. */
    public interface TitleMenuItemClickListener {
        void onMenuItemClick(MenuItem item);
    }

    /** Told when the menu shows. */
    public interface OnShowListener {
        void onShow();
    }

    protected final Context context;
    private final TitleMenuItemClickListener itemClickListener;
    private final ArrayList<ActionItem> actionItems = new ArrayList<>();
    private final int fixedWidth;
    /** Where the menu sits across the screen: Gravity.LEFT, RIGHT or CENTER_HORIZONTAL. */
    protected int horizontalGravity = Gravity.RIGHT;
    private int windowGravity = Gravity.TOP | Gravity.RIGHT;
    private int windowY;
    private OnShowListener onShowListener;

    public TitleQuickActionWindow(Context context, TitleMenuItemClickListener listener) {
        this(context, 0, 0, listener);
    }

    /** A menu filled from the menu resource (0 for none), the given width in pixels (0: its own). */
    public TitleQuickActionWindow(Context context, int menuResId, int width, TitleMenuItemClickListener listener) {
        super(context);
        this.context = context;
        this.itemClickListener = listener;
        this.fixedWidth = width;
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (menuResId != 0) {
            PopupMenu popupMenu = new PopupMenu(context, new View(context));
            popupMenu.getMenuInflater().inflate(menuResId, popupMenu.getMenu());
            Menu menu = popupMenu.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    addActionItem(new ActionItem(menu.getItem(i)));
                }
            }
        }
    }

    public void addActionItem(ActionItem item) {
        actionItems.add(item);
    }

    public void clearAllActionItems() {
        actionItems.clear();
    }

    public void setOnShowListener(OnShowListener listener) {
        onShowListener = listener;
    }

    public void setHorizontalGravity(int gravity) {
        horizontalGravity = gravity;
    }

    /** The gravity the window is shown with on the screen. */
    public void setGravity(int gravity) {
        windowGravity = gravity;
    }

    /** Places the window's top at y; withMargin keeps it off the screen's side edge. */
    public void setWidgetSpecs(int y, boolean withMargin) {
        windowY = y;
        setWidth(getWindowWidth());
        if (withMargin) {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Whether the window takes its content's width. */
    public boolean isWrapMode() {
        return fixedWidth == 0;
    }

    public int getWindowWidth() {
        return fixedWidth != 0 ? fixedWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected boolean isShowIndicator() {
        return true;
    }

    /** Whether a line separates the items. */
    protected boolean isSepatator() {
        return true;
    }

    protected int getMenuItemHeight() {
        return DisplayUtils.dip2px(48.0F);
    }

    protected int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Measures the content and places the window under the anchor. */
    protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
        contentView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.TOP | horizontalGravity);
        setWidgetSpecs(anchorRect.bottom, true);
    }

    /** Shows the menu under the anchor. */
    public void showAlignRight(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1],
                location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        View contentView = buildContentView();
        setContentView(contentView);
        onMeasureAndLayout(anchorRect, contentView);
        int x = (windowGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? anchorRect.left
                : (windowGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT
                ? getScreenWidth() - anchorRect.right : 0;
        showAtLocation(anchor, windowGravity, x, windowY);
        if (onShowListener != null) {
            onShowListener.onShow();
        }
    }

    private View buildContentView() {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        if (isShowIndicator()) {
            View indicator = new View(context);
            indicator.setBackgroundColor(Color.WHITE);
            list.addView(indicator, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(6.0F)));
        }
        for (int i = 0; i < actionItems.size(); i++) {
            final ActionItem item = actionItems.get(i);
            if (i > 0 && isSepatator()) {
                View line = new View(context);
                line.setBackgroundColor(0x1f000000);
                list.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView text = new TextView(context);
            text.setText(item.getTitle());
            text.setTextColor(0xff333333);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setPadding(DisplayUtils.dip2px(16.0F), 0, DisplayUtils.dip2px(16.0F), 0);
            text.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            text.setEnabled(item.getMenuItem().isEnabled());
            text.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onMenuItemClick(item.getMenuItem());
                }
            });
            list.addView(text, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getMenuItemHeight()));
        }
        return list;
    }
}
