/*
 * Keeps small run-mode settings in one preference store named "RunModePreference", reached through
 * a lazily created singleton. It holds a run distance tied to the current user, a dot flag, a
 * pause pair and the selected tab index. Each getter falls back to a default (0, false or null)
 * when nothing is stored.
 */
package com.zaltatro.android.netmusic.radio;

import android.text.TextUtils;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.preferences.BasePreference;
import com.zaltatro.common.utils.DebugLog;

/**
 * @desc 项目的一些简单配置保存
 */
public class RunModePreference extends BasePreference {
    private RunModePreference(String path) {
        super(path);
    }

    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile RunModePreference instance;

    public static RunModePreference getInstance() {
        if (instance == null) {
            synchronized (RunModePreference.class) {
                if (instance == null) {
                    instance = new RunModePreference("RunModePreference");
                }

            }

        }
        return instance;
    }

    /**
     * Only drops the static reference; the next getInstance call builds a new object over the same
     * store name.
     */
    public void clearInstance() {
        instance = null;
    }

    public void setRunDistance(int distance) {
        writeInt("key_run_distance", distance);
    }

    public void setRunOppoShowDot(boolean show) {
        writeBoolean("key_run_oppo_show_dot", show);
    }

    public boolean isRunOppoShowDot() {
        return readBoolean("key_run_oppo_show_dot", false);
    }

    public void setRunPauseData(PauseData pauseData) {
        // The two parts are joined with the literal "run", so ("a","b") is stored as "arunb".
        writeString("key_run_pause_data", pauseData.getFirst() + "run" + pauseData.getSecond());
    }

    public PauseData getRunPauseData() {
        String data = readString("key_run_pause_data", "");
        // Splitting "arunb" gives ["a","b"]. Any other result, including the empty default, yields
        // null: there must be exactly two parts and both must be non-empty.
        String[] arr = data.split("run");
        if (arr.length == 2) {
            if (!TextUtils.isEmpty(arr[0]) && !TextUtils.isEmpty(arr[1])) {
                return new PauseData(arr[0], arr[1]);
            }

        }
        return null;
    }

    public int getRunDistance() {
        long userId = UserPrefs.getValidUserId();
        // When the stored owner id differs from the current user, the distance is reset to 0 and
        // the new id is saved, so one user's distance is never returned to another.
        if (userId != this.readInt("key_run_distance_user_id", 0)) {
            this.writeLong("key_run_distance_user_id", userId);
            this.writeInt("key_run_distance", 0);
            return 0;
        } else {
            return readInt("key_run_distance", 0);
        }
    }

    // 记录点击了哪个tab默认0
    public int getShowTabMode() {
        return readInt("key_show_tab_mode", 0);
    }

    public void setShowTabMode(int tabMode) {
        if (DebugLog.isEnabled()) {
            DebugLog.logInfo("RunModePreference", "tabMode" + tabMode);
        }
        writeInt("key_show_tab_mode", tabMode);
    }

    public static class PauseData {
        private String first;
        private String second;

        public String getFirst() {
            return first;
        }

        public String getSecond() {
            return second;
        }

        public PauseData(String start, String end) {
            this.first = start;
            this.second = end;
        }
    }

}
