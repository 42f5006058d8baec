/*
 * Holds one process-wide cache of the user's level info, the level config list, per-level icon
 * URLs and per-level room resource ids, reached through getInstance(). refresh() fires three
 * independent requests, and each response handler writes its own fields, so the user level, the
 * icon maps and the resource maps are updated separately and in whatever order responses arrive.
 * Icon URLs start from a built-in table that the first non-empty level config replaces.
 * fetchUserLevel can answer from the cached user level or from the network, and on failure it
 * falls back to whatever is cached.
 */
package com.zaltatro.ktv.level;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.dto.sing.player.PrivilegeResourceInfo;
import com.zaltatro.dto.sing.player.UserLevelInfo;
import com.zaltatro.dto.sing.scommon.LevelConfigList;
import com.zaltatro.dto.sing.scommon.LevelInfo;
import com.zaltatro.ktv.android.kroom.entity.KRoomConfig;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.player.LevelConfigProtocol;
import com.zaltatro.ktv.android.protocol.player.PrivilegeResourceProtocol;
import com.zaltatro.ktv.android.protocol.player.UserLevelProtocol;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.HashMap;

public class LevelInfoCache {

    /**
     * Latest user level; null until a successful load or setUserLevel, and again after
     * clearUserLevel. setUserLevel ignores null, so only clearUserLevel empties it.
     */
    private UserLevelInfo userLevel;

    /**
     * Last config response as received, stored even when it is null or empty.
     */
    private LevelConfigList levelConfigList;

    private int status = 1;

    /**
     * True only after a config response with a non-empty list; a failed or empty response sets it
     * back to false.
     */
    private boolean hasLevelConfig = false;
    /**
     * Set true by a response carrying a resource list and false by a failed request; a success
     * without a list leaves it as it was.
     */
    private boolean hasPrivilegeResources = false;


    /** <key = levelId, value = iconUrl> */
    private HashMap<Integer, String> iconUrls = new HashMap<>();
    /** <key = levelId, value = 资源id> */
    private HashMap<Integer, Integer> kroom1Levels = new HashMap<>();
    /**
     * levelId to the kroom_2_3 resource id, filled together with the other two resource maps from
     * the same response entry.
     */
    private HashMap<Integer, Integer> kroom23Levels = new HashMap<>();

    /**
     * levelId to large icon URL; empty until a level config loads, since the constructor seeds
     * only iconUrls.
     */
    private HashMap<Integer, String> iconBigUrls = new HashMap<>();
    private HashMap<Integer, Integer> kroom3Levels = new HashMap<>();

    /**
     * Package-private so WeekRankRewardCallback can fill it, keyed by the rank reward's level_id;
     * nothing here clears it, so a later config adds or overwrites entries.
     */
    HashMap<Integer, KRoomConfig.RankReward> weekRankRewards = new HashMap<>();

    /**
     * Seeds iconUrls with a built-in level id to URL table so icons resolve before any config
     * response. updateLevelIcons clears the whole table when a non-empty config arrives, so these
     * ids do not survive unless the config repeats them.
     */
    private LevelInfoCache() {
        iconUrls.put(100001001, "http://s3.kgimg.com/v2/sing_img/20190819172507305711.png");
        iconUrls.put(100001002, "http://s3.kgimg.com/v2/sing_img/20190819172525645953.png");
        iconUrls.put(100001003, "http://s3.kgimg.com/v2/sing_img/20190819172546230293.png");
        iconUrls.put(100001004, "http://s3.kgimg.com/v2/sing_img/20190819172600942355.png");
        iconUrls.put(100001005, "http://s3.kgimg.com/v2/sing_img/20190819172617785806.png");
        iconUrls.put(100001006, "http://s3.kgimg.com/v2/sing_img/20190819172632523736.png");
        iconUrls.put(100001007, "http://s3.kgimg.com/v2/sing_img/20190819172647597213.png");
        iconUrls.put(100001008, "http://s3.kgimg.com/v2/sing_img/20190819172703521570.png");

        iconUrls.put(100002001, "http://s3.kgimg.com/v2/sing_img/20190819172742671440.png");
        iconUrls.put(100002002, "http://s3.kgimg.com/v2/sing_img/20190819172802786823.png");
        iconUrls.put(100002003, "http://s3.kgimg.com/v2/sing_img/20190819172821732064.png");
        iconUrls.put(100002004, "http://s3.kgimg.com/v2/sing_img/20190819172836483363.png");

        iconUrls.put(100003001, "http://s3.kgimg.com/v2/sing_img/20190819172918918098.png");
        iconUrls.put(100003002, "http://s3.kgimg.com/v2/sing_img/20190819172935145089.png");
        iconUrls.put(100003003, "http://s3.kgimg.com/v2/sing_img/20190819172949146314.png");
        iconUrls.put(100003004, "http://s3.kgimg.com/v2/sing_img/20190819173002481870.png");

        iconUrls.put(100004001, "http://s3.kgimg.com/v2/sing_img/20190819173032725253.png");
        iconUrls.put(100004002, "http://s3.kgimg.com/v2/sing_img/20190819173043947858.png");
        iconUrls.put(100004003, "http://s3.kgimg.com/v2/sing_img/20190819173055498023.png");

        iconUrls.put(100005001, "http://s3.kgimg.com/v2/sing_img/20190819173116715669.png");
        iconUrls.put(100005002, "http://s3.kgimg.com/v2/sing_img/20190819173131474074.png");
        iconUrls.put(100005003, "http://s3.kgimg.com/v2/sing_img/20190819173145323126.png");

        iconUrls.put(100006001, "http://s3.kgimg.com/v2/sing_img/20190819173209829211.png");
        iconUrls.put(100006002, "http://s3.kgimg.com/v2/sing_img/20190819173225948775.png");

        iconUrls.put(100007001, "http://s3.kgimg.com/v2/sing_img/20190819173242954729.png");

        iconUrls.put(200001001, "http://s3.kgimg.com/v2/sing_img/20190819173701210527.png");
        iconUrls.put(200001002, "http://s3.kgimg.com/v2/sing_img/20190819173713387508.png");
        iconUrls.put(200001003, "http://s3.kgimg.com/v2/sing_img/20190819173724754824.png");
        iconUrls.put(200001004, "http://s3.kgimg.com/v2/sing_img/20190819173735186748.png");
        iconUrls.put(200001005, "http://s3.kgimg.com/v2/sing_img/20190819173747362530.png");
        iconUrls.put(200001006, "http://s3.kgimg.com/v2/sing_img/20190819173804690671.png");
        iconUrls.put(200001007, "http://s3.kgimg.com/v2/sing_img/20190819173816436651.png");
        iconUrls.put(200001008, "http://s3.kgimg.com/v2/sing_img/20190819173828853910.png");
        iconUrls.put(200001009, "http://s3.kgimg.com/v2/sing_img/20190819173842378387.png");
        iconUrls.put(200001010, "http://s3.kgimg.com/v2/sing_img/20190819173858457430.png");
        iconUrls.put(200001011, "http://s3.kgimg.com/v2/sing_img/20190819173912850296.png");
        iconUrls.put(200001012, "http://s3.kgimg.com/v2/sing_img/20190819173926932124.png");
        iconUrls.put(200001013, "http://s3.kgimg.com/v2/sing_img/20190819173939848826.png");
        iconUrls.put(200001014, "http://s3.kgimg.com/v2/sing_img/20190819173953435562.png");
        iconUrls.put(200001015, "http://s3.kgimg.com/v2/sing_img/20190819174005203741.png");
        iconUrls.put(200001016, "http://s3.kgimg.com/v2/sing_img/20190819174020841352.png");
        iconUrls.put(200001017, "http://s3.kgimg.com/v2/sing_img/20190819174033863714.png");
        iconUrls.put(200001018, "http://s3.kgimg.com/v2/sing_img/20190819174100498008.png");
        iconUrls.put(200001019, "http://s3.kgimg.com/v2/sing_img/20190819174110253245.png");
        iconUrls.put(200001020, "http://s3.kgimg.com/v2/sing_img/20190819174131675350.png");
        iconUrls.put(200001021, "http://s3.kgimg.com/v2/sing_img/20190819174231133397.png");
        iconUrls.put(200001022, "http://s3.kgimg.com/v2/sing_img/20190819174246408923.png");
        iconUrls.put(200001023, "http://s3.kgimg.com/v2/sing_img/20190819174300964191.png");
        iconUrls.put(200001024, "http://s3.kgimg.com/v2/sing_img/20190819174317183353.png");
        iconUrls.put(200001025, "http://s3.kgimg.com/v2/sing_img/20190819174337918252.png");
        iconUrls.put(200001026, "http://s3.kgimg.com/v2/sing_img/20190819174357767073.png");
        iconUrls.put(200001027, "http://s3.kgimg.com/v2/sing_img/20190819174415289510.png");
        iconUrls.put(200001028, "http://s3.kgimg.com/v2/sing_img/20190819174435562767.png");
        iconUrls.put(200001029, "http://s3.kgimg.com/v2/sing_img/20190819174449894544.png");
        iconUrls.put(200001030, "http://s3.kgimg.com/v2/sing_img/20190819174510461202.png");

    }

    public static LevelInfoCache getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the JVM creates the instance on first access through getInstance(), and class
     * initialization makes that creation happen once across threads.
     */
    private static class SingletonHolder {
        private static LevelInfoCache instance = new LevelInfoCache();
    }

    public void setUserLevel(UserLevelInfo userLevel) {
        if (userLevel == null) {
            return;
        }
        this.userLevel = userLevel;
    }

    public UserLevelInfo getUserLevel() {
        return userLevel;
    }

    public void clearUserLevel() {
        this.userLevel = null;
    }

    public void refresh() {
        loadUserLevel();
        loadPrivilegeResources();
        loadLevelConfig();
    }

    /**
     * Network load with no callback, as used by refresh(); the result still lands in the cache
     * through setUserLevel.
     */
    public void loadUserLevel() {
        this.fetchUserLevel(false, null);
    }

    public void fetchUserLevel(final boolean isUsePrevious, final LevelCallback callback) {
        // Reads through getInstance() rather than this; it is the same object, since the
        // constructor is private.
        UserLevelInfo userLevel = LevelInfoCache.getInstance().getUserLevel();
        // With isUsePrevious true and a cached level, the callback gets that level with isCached
        // true and no request is sent. A null cache falls through to the network even when
        // isUsePrevious is true.
        if (isUsePrevious && userLevel != null) {
            if (callback != null) {
                callback.onUserLevelLoaded(userLevel, true);
            }
        } else {
            new UserLevelProtocol(KGCommonApplication.getContext()).loadUserLevel(new UserLevelProtocol.UserLevelCallback() {
                @Override
                public void onSuccess(final UserLevelInfo entity) {
                    onUserLevelResponse(entity);
                }
                private void onUserLevelResponse(UserLevelInfo entity) {
                    // setUserLevel ignores a null entity and the old value stays, yet the callback
                    // still receives the null entity with isCached false.
                    LevelInfoCache.getInstance().setUserLevel(entity);
                    if (callback != null) {
                        callback.onUserLevelLoaded(entity, false);
                    }
                }
                // Failure reports the cached value, which may be null, flagged as cached; with no
                // callback the failure is silent.
                @Override
                public void onFail(int errCode, String errMsg, ProtocolError errInfo) {
                    if (callback != null) {
                        UserLevelInfo result = LevelInfoCache.getInstance().getUserLevel();
                        callback.onUserLevelLoaded(result, true);
                    }
                }
            });
        }
    }

    private void loadLevelConfig() {
        new LevelConfigProtocol(KGCommonApplication.getContext()).loadLevelConfig(new LevelConfigProtocol.LevelConfigCallback() {
            @Override
            public void onSuccess(LevelConfigList entity) {
                onLevelConfigLoaded(entity);
            }

            private void onLevelConfigLoaded(LevelConfigList entity) {
                // Stored before the check, so levelConfigList can hold null or an empty list while
                // hasLevelConfig is false.
                levelConfigList = entity;
                if (entity == null || CollectionUtils.isEmpty(entity.getConfigList())) {
                    hasLevelConfig = false;
                } else {
                    hasLevelConfig = true;
                    // Icons are rebuilt only for a non-empty list, so an empty response keeps the
                    // previous icon URLs.
                    updateLevelIcons(entity);
                }
            }

            @Override
            public void onFail(int errCode, String errMsg, ProtocolError errInfo) {
                // Failure leaves levelConfigList and both icon maps as they were.
                hasLevelConfig = false;
            }
        });
    }

    private void loadPrivilegeResources() {
        new PrivilegeResourceProtocol(KGCommonApplication.getContext()).loadPrivilegeResource(new PrivilegeResourceProtocol.PrivilegeResourceCallback() {
            @Override
            public void onSuccess(PrivilegeResourceInfo entity) {
                onPrivilegeResourceLoaded(entity);
            }

            private void onPrivilegeResourceLoaded(PrivilegeResourceInfo entity) {
                // The three maps are cleared and refilled together, so they share the same key set
                // after a response with a list; a duplicate levelId keeps the last entry's values.
                if (entity.resourceList != null) {
                    hasPrivilegeResources = true;
                    kroom1Levels.clear();
                    kroom3Levels.clear();
                    kroom23Levels.clear();
                    for (PrivilegeResourceInfo.ResourceList info : entity.resourceList) {
                        kroom23Levels.put(info.levelId, info.kroom_2_3);
                        kroom1Levels.put(info.levelId, info.kroom_1);
                        kroom3Levels.put(info.levelId, info.kroom_3);
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg, ProtocolError errInfo) {
                // On failure the maps keep the previous response's data; only the flag changes.
                hasPrivilegeResources = false;
            }
        });
    }

    private void updateLevelIcons(LevelConfigList config) {
        // Clearing drops the constructor's built-in icons, so a level absent from the config has
        // no icon URL afterwards; a duplicate levelId keeps the last entry.
        iconUrls.clear();
        iconBigUrls.clear();
        for (LevelInfo info : config.getConfigList()) {
            iconUrls.put(info.getLevelId(), info.getIcon());
            iconBigUrls.put(info.getLevelId(), info.getIconBig());
        }
    }

    public interface LevelCallback {

        /**
         * isCached is true when info came from the cache, either because the caller asked for it
         * or as the fallback after a failed load, and false when it is a fresh network result.
         */
        void onUserLevelLoaded(UserLevelInfo info, boolean isCached);

    }


}
