/*
 * Copies each weekly rank reward from a loaded room config into the weekRankRewards map of the
 * cache held in levelInfoCache, keyed by level_id; a null config or reward list adds nothing.
 */
package com.zaltatro.ktv.level;

import com.zaltatro.ktv.android.kroom.config.RoomConfigManager;
import com.zaltatro.ktv.android.kroom.entity.KRoomConfig;

class WeekRankRewardCallback implements RoomConfigManager.ConfigCallback {
    LevelInfoCache levelInfoCache;
    @Override
    public void onConfigLoaded(KRoomConfig config, boolean cacheData) {
        if (config!=null && config.week_rank_reward!=null){
            for (KRoomConfig.RankReward rankReward : config.week_rank_reward) {
                levelInfoCache.weekRankRewards.put(rankReward.level_id,rankReward);
            }
        }
    }
}
