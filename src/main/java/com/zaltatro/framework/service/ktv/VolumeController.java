/*
 * Holds a singleton with the record and accompaniment volume levels, stored in preferences under
 * "RecordVolume" and "PlayVolume" and pushed to KtvServiceProxy.
 */
package com.zaltatro.framework.service.ktv;

import com.zaltatro.ktv.framework.common.sign.PreferenceUtil;

public class VolumeController {

    public static final int[] tenLevels;
    public static final int[] sixLevels;

    static {
        tenLevels = new int[10];
        for (int i = 0; i < tenLevels.length; ++i) {
            tenLevels[i] = i;
        }

        sixLevels = new int[6];
        for (int i = 0; i < sixLevels.length; ++i) {
            sixLevels[i] = i;
        }
    }

    private int volumePercent = 0;
    private int spareLevel = 0;
    private int recordVolume = 0;
    private int playVolume = 0;
    private int spareCounter = 0;

    private static volatile VolumeController instance = new VolumeController();

    private VolumeController() {

    }

    public static VolumeController getInstance() {
        return instance;
    }

    /**
     * Clamps the level to -5..5 and skips the update only when both the field and the stored value
     * already match; sync decides whether the level is saved.
     */
    private void setRecordVolumeLevel(int level, boolean sync) {
        level = clampLevel(level);
        if (recordVolume == level && loadRecordVolume() == level)
            return;
        recordVolume = level;
        int nLevel = level;
        KtvServiceProxy.setVolumes(1, nLevel);
        if (sync)
            com.zaltatro.ktv.framework.common.sign.PreferenceUtil.putInt("RecordVolume", level);
    }

    public void applyVolumes(int type) {
        // Both values are reloaded from preferences first, so stored levels are applied even if
        // the fields are out of date.
        loadRecordVolume();
        loadPlayVolume();
        KtvServiceProxy.setVolumes(type, recordVolume);//设置录音音量
        KtvServiceProxy.setSpeed(type, playVolume);//设置伴奏音量
    }

    public void setVolumePercent(int percent, boolean updateCache) {
        // Maps 0..100 percent to -5..5, e.g. 73 gives 7 - 5 = 2; values beyond either end are
        // clamped.
        int level = percent / 10 - 5;
        setRecordVolumeLevel(level, updateCache);
    }

    private int clampLevel(int level) {
        if (level > 5) {
            level = 5;
        } else if (level < -5) {
            level = -5;
        }
        return level;
    }

    public int loadRecordVolume() {
        recordVolume = PreferenceUtil.getInt("RecordVolume", 0);
        return recordVolume;
    }

    public int loadPlayVolume() {
        playVolume = PreferenceUtil.getInt("PlayVolume", 0);
        return playVolume;
    }

    public int getRecordVolumePercent() {
        // Inverse of setVolumePercent: level 2 gives 70, so the last digit of a percentage is
        // lost.
        loadRecordVolume();
        return (recordVolume + 5) * 10;
    }
}
