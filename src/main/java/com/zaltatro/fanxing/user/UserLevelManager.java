/*
 * Keeps one in-memory user level that is loaded from preferences when the single instance is
 * created and written back on each change, and tells listeners when it rises or falls. A one-time
 * deep-user flag seeds level 10 when no level is stored. A level of 10 drops to 0 once more than
 * the configured number of days has passed since the stored open-live time.
 */
package com.zaltatro.fanxing.user;

import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.fanxing.core.util.PreferenceUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * desc: 用户晋级系统
 */
public class UserLevelManager {
    public static String TAG = UserLevelManager.class.getSimpleName();
    /**
     * A copy-on-write list lets the notify loops iterate while listeners are added or removed on
     * other threads.
     */
    private List<LevelListener> listeners = new CopyOnWriteArrayList<>();

    private volatile int level;


    private UserLevelManager() {
        boolean isDeepUser = (boolean) PreferenceUtils.get(KGCommonApplication.getContext(), "fx_isdeepuser", false);
        // The flag is cleared before use, so the deep-user default is applied on one start only.
        if (isDeepUser) {
            PreferenceUtils.put(KGCommonApplication.getContext(), "fx_isdeepuser", false);
        }
        level = (int) PreferenceUtils.get(KGCommonApplication.getContext(), "fx_user_characte_level", isDeepUser ? 10 : 0);
        if (isDeepUser) {
            saveLevel(level);
        }
        if (level == 10) {
            // With no stored time the default of 0 makes the elapsed time the full epoch
            // milliseconds, so level 10 is reset at once.
            long openLiveTime = (long) PreferenceUtils.get(KGCommonApplication.getContext(), "fx_user_characte_open_live_time", 0L);
            // Days times 86,400,000 ms. The default of 7 gives 604,800,000. The product is
            // computed as long.
            long expireTime = ConfigManager.getInstance().getInt(new ConfigKey("show.user.deep_user_expire_day"), 7) *
                    1000L *
                    60 *
                    60 *
                    24;
            if (System.currentTimeMillis() - openLiveTime > expireTime) {
                //已过期
                level = 0;
                notifyDegrade();
                saveLevel(level);
            }
        }
    }

    public void upgradeLevel(int level) {
        // Only a strictly higher level is accepted: at level 10, upgradeLevel(5) or
        // upgradeLevel(10) changes nothing and notifies no one.
        if (level > this.level) {
            this.level = level;
            notifyUpgrade();
            saveLevel(level);
        }
    }

    private void saveLevel(int level) {
        PreferenceUtils.put(KGCommonApplication.getContext(), "fx_user_characte_level", level);
    }

    private void notifyUpgrade() {
        Log.d(TAG, "upgrade=" + getLevel());
        for (LevelListener listener : listeners) {
            listener.onUpgrade();
        }
    }

    private void notifyDegrade() {
        Log.d(TAG, "degrade=" + getLevel());
        for (LevelListener listener : listeners) {
            listener.onDegrade();
        }
    }

    public int getLevel() {
        return level;
    }

    public interface LevelListener {
        void onUpgrade();

        void onDegrade();
    }

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call, so the constructor's preference reads and expiry
         * check run at that moment.
         */
        private static UserLevelManager INSTANCE = new UserLevelManager();
    }

    public static UserLevelManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

}
