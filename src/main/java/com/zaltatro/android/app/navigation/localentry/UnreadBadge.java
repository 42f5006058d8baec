package com.zaltatro.android.app.navigation.localentry;

import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * The count of live rooms beside the followed-singers entry: how many rooms are live that the
 * user hasn't looked at. Opening the list or the panel clears it; while the panel is open the
 * rooms count as seen.
 */
public class UnreadBadge {
    private TextView badgeView;
    private int count;

    public void setBadgeView(TextView badgeView) {
        this.badgeView = badgeView;
        refresh();
    }

    public void updateCount(List<?> rooms, boolean popupShowing) {
        count = popupShowing || rooms == null ? 0 : rooms.size();
        refresh();
    }

    public int getCount() {
        return count;
    }

    public boolean hasUnread() {
        return count > 0;
    }

    public void resetCount() {
        count = 0;
        refresh();
    }

    private void refresh() {
        if (badgeView != null) {
            badgeView.setText(String.valueOf(count));
            badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
