/*
 * Builds a popup menu of comment actions (reply, copy, delete, report, share) from the caller's
 * flags, inflates a layout chosen by the item count, and binds one child view to each menu item.
 * The constructor runs buildMenu, then initPopup, then bindItemViews, in that order, because the
 * layout choice needs the menu size and binding needs the inflated container. Callers set the row
 * position and anchor view before showing. A tap closes the popup and passes the chosen MenuItem,
 * with those two values, to the CommentListCallback.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class CommentMenuPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private Menu menu;
    private CommentListCallback actionListener;
    /**
     * The position and anchorView fields below are only passed back through onMenuItemClick, so
     * they must be set before the user taps; until then they are 0 and null.
     */
    private int position;
    private View anchorView;
    private View contentView;
    private ViewGroup menuContainer;
    private int extraOffset = 0;
    /**
     * Cache for getContentHeight. A value of 0 means not measured yet, so a layout that measures
     * to 0 is measured again on each call.
     */
    private int measuredHeight = 0;

    public CommentMenuPopup(
            Context context, CommentListCallback actionListener, boolean isMine, boolean canDelete,
            boolean showReply, boolean showCopy, boolean showShare, boolean showDownload) {
        super(context);
        this.context = context;
        this.menu = buildMenu(this.context, isMine, canDelete, showReply, showCopy, showShare,
                showDownload);
        this.actionListener = actionListener;
        initPopup(canDelete, showReply, showCopy, showShare, showDownload);
        bindItemViews();
    }

    private void initPopup(boolean canDelete, boolean showReply, boolean showCopy, boolean showShare,
            boolean showDownload) {
        LayoutInflater inflater = LayoutInflater.from(this.context);

        // The layout is chosen by item count, so a count of 1 picks baf and a count of 4 or more
        // picks bac. buildMenu always adds delete or report, so the count is never 0.
        switch (menu.size() - 1) {
            case 0:
                contentView = inflater.inflate(R.layout.baf, null);
                break;
            case 1:
                contentView = inflater.inflate(R.layout.bae, null);
                break;
            case 2:
                contentView = inflater.inflate(R.layout.bad, null);
                break;
            case 3:
            default:
                contentView = inflater.inflate(R.layout.bac, null);
                break;
        }

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background, focus and outside touch together let a tap outside the window or
        // the back key close it.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    /**
     * Pairs container child i with menu item i and tags the child with i, so onItemClicked can
     * find the item again. The inflated layout must not hold more children than the menu has
     * items.
     */
    private void bindItemViews() {
        menuContainer = (ViewGroup) contentView.findViewById(R.id.bof);
        int itemCount = menuContainer.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View item = menuContainer.getChildAt(i);
            item.setTag(i);
            bindItem(item, menu.getItem(i));
            item.setOnClickListener(this);
        }
    }

    /**
     * setCompoundDrawables draws the drawable with its own bounds, so the bounds are set to its
     * minimum size first. The icon is placed above the title.
     */
    private void bindItem(View item, MenuItem menuItem) {
        TextView tv = (TextView) item.findViewById(R.id.cbf);
        tv.setText(menuItem.getTitle());
        Drawable icon = menuItem.getIcon();
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        tv.setCompoundDrawables(null, icon, null, null);
    }

    /**
     * Example: isMine false, canDelete true, showReply and showShare true, and showCopy false give
     * reply, delete (order 3), report (order 4) and share. That is four items, so initPopup
     * inflates bac.
     */
    private Menu buildMenu(
            Context context, boolean isMine, boolean canDelete, boolean showReply, boolean showCopy,
            boolean showShare, boolean showDownload) {
        Menu menu = DataChecks.createMenu(context);
        if (showReply) {
            menu.add(0, R.id.vr, 1, com.zaltatro.common.R.string.kg_song_comment_reply)
                    .setIcon(R.drawable.ase);
        }
        if (showCopy) {
            menu.add(0, R.id.vl, 7, com.zaltatro.common.R.string.kg_song_comment_copy)
                    .setIcon(R.drawable.asc);
        }
        if (isMine) {
            menu.add(0, R.id.vm, 4, com.zaltatro.common.R.string.kg_song_comment_delete)
                    .setIcon(R.drawable.asd);
        } else {
            if (canDelete) {
                menu.add(0, R.id.vm, 3, com.zaltatro.common.R.string.kg_song_comment_delete)
                        .setIcon(R.drawable.asd);
            }
            menu.add(0, R.id.vs, 4, com.zaltatro.common.R.string.kg_song_comment_report)
                    .setIcon(R.drawable.asf);
        }
        if (showShare) {
            menu.add(0, R.id.vt, 6, com.zaltatro.common.R.string.kg_song_comment_share)
                    .setIcon(R.drawable.e3v);
        }
        return menu;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Call this only after construction, because menuContainer is set in bindItemViews. true
     * selects c75 and false selects c76.
     */
    public void setBackgroundStyle(boolean isBottom) {
        if (isBottom) {
            menuContainer.setBackgroundResource(R.drawable.c75);
        } else {
            menuContainer.setBackgroundResource(R.drawable.c76);
        }
    }

    /**
     * The tag set in bindItemViews is an Integer and is read back through its string form. The
     * popup is dismissed before the callback runs. With no listener, the tap only closes the
     * popup.
     */
    public void onItemClicked(View item) {
        int index = Integer.parseInt(String.valueOf(item.getTag()));
        dismiss();
        MenuItem menuItem = menu.getItem(index);
        if (actionListener != null) {
            actionListener.onMenuItemClick(menuItem, position, anchorView);
        }
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the result is the layout's natural wrap height.
     * The result is kept once it is positive.
     */
    public int getContentHeight() {
        if (measuredHeight <= 0) {
            contentView.measure(0, 0);
            measuredHeight = contentView.getMeasuredHeight();
        }
        return measuredHeight;
    }

    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed so that a failure there never blocks the menu action.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
        }
        onItemClicked(v);
    }
}
