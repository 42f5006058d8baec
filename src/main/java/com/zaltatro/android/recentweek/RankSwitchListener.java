package com.zaltatro.android.recentweek;

/**
 * Hears the listen-rank visibility switch through RecentWeekManager: the state a fetch found
 * (true when the rank is shown, also on a failed fetch), and the raw status of an update request
 * (1 when the server took it).
 */
public interface RankSwitchListener {

    void onSwitchState(boolean isSwitchOpen);

    void onSwitchUpdated(int status);
}
