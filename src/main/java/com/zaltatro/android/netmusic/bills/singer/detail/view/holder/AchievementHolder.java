package com.zaltatro.android.netmusic.bills.singer.detail.view.holder;

import com.zaltatro.android.userCenter.newest.entity.AchievementList;

/**
 * The achievements row of a user's page: the medals the user owns, and a "more" link to the
 * achievement page.
 */
public class AchievementHolder {

    /** Hears the row's taps: the "more" link, or a medal (its position in the row and the medal). */
    public interface Listener {
        void onMoreClick();

        void onItemClick(int position, AchievementList.AchievementItem item);
    }
}
