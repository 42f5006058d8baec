/*
 * Singleton that holds short-video theme keys and the current theme entity, and forwards slice and
 * seek-time queries to the SliceDataDelegate it creates once. Theme keys go into a lazily created
 * HashSet guarded by the class lock. getThemeId reads themeEntity under readLock. The three query
 * methods pass their arguments straight through and return the delegate's result unchanged.
 */
package com.zaltatro.android.app.player.shortvideo.cache;

import com.zaltatro.android.app.player.shortvideo.entity.SvThemeEntity;

import java.util.HashSet;

/**
 * 闪子主题信息管理类
 */
public class SvThemeManager {
    private static volatile SvThemeManager instance;
    private final String separator = "-";
    private final Byte[] readLock = new Byte[0];
    private final Byte[] writeLock = new Byte[0];
    private HashSet<String> themeKeys;
    private SvThemeEntity.DataBean themeEntity;
    private ShortVideoHub cacheHolder;
    private SliceDataDelegate timeCalculator;

    private SvThemeManager() {
        cacheHolder = new ShortVideoHub();
        timeCalculator = new SliceDataDelegate();
    }

    public static SvThemeManager getInstance() {
        if (instance == null) {
            synchronized (SvThemeManager.class) {
                if (instance == null) {
                    instance = new SvThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加主题Key
     */
    public void addTheme(String theme) {
        // Locks on the class object rather than readLock or writeLock, so adding keys shares a
        // monitor with getInstance's first creation but not with getThemeId. A duplicate key is
        // absorbed by the HashSet.
        synchronized (SvThemeManager.class) {
            if (themeKeys == null)
                themeKeys = new HashSet<>();
            themeKeys.add(theme);
        }
    }

    /**
     * 获取主题id，若为0说明没使用主题
     */
    public int getThemeId() {
        synchronized (readLock) {
            // With no entity loaded this returns 0.
            return themeEntity != null ? themeEntity.theme_id : 0;
        }
    }

    public String getDisplayInfo() {
        return timeCalculator.getCurrentSliceId();
    }

    public int[] getSegmentStarts(long startSlice, int duration, String fileDir) {
        return timeCalculator.getSliceTotalAndRemainingTime(startSlice, duration, fileDir);
    }

    public long[] getSegmentTimes(long index, String file, long elapsed) {
        return timeCalculator.getShortVideoRowAndSeekTime(index, file, elapsed);
    }
}
