package com.zaltatro.android.recentweek;

import com.zaltatro.android.recentweek.model.RecentWeekUser;

import java.util.ArrayList;

/** Hears the users who listened to one's songs in the last week: their total and the list. */
public interface RankCountCallback {
    void onVisitorsLoaded(int totalCount, ArrayList<RecentWeekUser> visitors);
}
