package com.zaltatro.android.friend;

/**
 * Posted when the follow list has its rows ready: how many follows it shows and which filter menu
 * position is selected.
 */
public class FollowDataPrepareEvent {
    public final int count;
    public final int selectedPosition;

    public FollowDataPrepareEvent(int count, int selectedPosition) {
        this.count = count;
        this.selectedPosition = selectedPosition;
    }
}
