package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

import com.zaltatro.android.netmusic.bills.singer.detail.view.holder.AchievementHolder;
import com.zaltatro.android.userCenter.newest.entity.AchievementList;

/**
 * The achievements row of a user's page: the user's live achievements as last loaded, and who
 * hears the row's taps.
 */
public class AchievementInfo extends SingerItem {

    /** The row type of the singer detail list that shows the achievements. */
    public static final int TYPE = 22;

    private AchievementList achievement;
    private AchievementHolder.Listener listener;

    @Override
    public int getType() {
        return TYPE;
    }

    public AchievementList getAchievement() {
        return achievement;
    }

    public void setAchievement(AchievementList achievement) {
        this.achievement = achievement;
    }

    public AchievementHolder.Listener getListener() {
        return listener;
    }

    public void setListener(AchievementHolder.Listener listener) {
        this.listener = listener;
    }
}
