package com.zaltatro.android.mv;

import android.content.Context;

import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.TitleQuickActionWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" menu of the MV page: the quick-action window with the backend-play item, whose checked
 * state follows the page's backend-play setting.
 */
public class PlaybackController extends TitleQuickActionWindow {
    private final List<ActionItem> items = new ArrayList<>();
    private boolean backendPlay;

    /** layoutRes and itemLayoutRes name the window's and its rows' layouts; the rows are built here. */
    public PlaybackController(Context context, int layoutRes, int itemLayoutRes, TitleMenuItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public void addActionItem(ActionItem item) {
        super.addActionItem(item);
        items.add(item);
        applyBackendPlay(item);
    }

    @Override
    public void clearAllActionItems() {
        super.clearAllActionItems();
        items.clear();
    }

    public void setBackendPlay(boolean backendPlay) {
        this.backendPlay = backendPlay;
        for (ActionItem item : items) {
            applyBackendPlay(item);
        }
    }

    public boolean isBackendPlay() {
        return backendPlay;
    }

    private void applyBackendPlay(ActionItem item) {
        if (item.getItemId() == com.zaltatro.android.remix.R.id.bfs && item.getMenuItem().isCheckable()) {
            item.getMenuItem().setChecked(backendPlay);
        }
    }

    /** Redraws the window while it shows. */
    public void refresh() {
        if (isShowing()) {
            update();
        }
    }
}
