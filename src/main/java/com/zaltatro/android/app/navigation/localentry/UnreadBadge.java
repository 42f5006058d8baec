package com.zaltatro.android.app.navigation.localentry;

import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The count of live rooms beside the followed-singers entry: how many rooms are live that the
 * user hasn't looked at. Opening the list or the panel clears it; while the panel is open the
 * rooms count as seen.
 */
public class UnreadBadge {
    private TextView badgeView;
    private int count;
    private final Set<Object> seenRooms = new HashSet<>();
    private List<?> currentRooms;

    public void setBadgeView(TextView badgeView) {
        this.badgeView = badgeView;
        refresh();
    }

    public void updateCount(List<?> rooms, boolean popupShowing) {
        currentRooms = rooms;
        count = 0;
        if (rooms == null) {
            seenRooms.clear();
        } else {
            seenRooms.retainAll(rooms);
            if (popupShowing) {
                seenRooms.addAll(rooms);
            }
            for (Object room : rooms) {
                if (!seenRooms.contains(room)) {
                    count++;
                }
            }
        }
        refresh();
    }

    public int getCount() {
        return count;
    }

    public boolean hasUnread() {
        return count > 0;
    }

    public void resetCount() {
        if (currentRooms != null) {
            seenRooms.addAll(currentRooms);
        }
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
