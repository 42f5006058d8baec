/*
 * Maps a play time in milliseconds to a row of a table of running end times and the offset inside
 * that row, and reads slice ids and durations from a slice list. appendDurations is read by
 * integer key from 0 up to its size, and its values are scaled by 1000 to compare with play time.
 * getSliceTotalAndRemainingTime calls getSliceDuration under lockB and then
 * getShortVideoRowAndSeekTime under lockA, one after the other, so the two locks are never held
 * together.
 */
package com.zaltatro.android.app.player.shortvideo.cache;

import com.zaltatro.android.app.player.shortvideo.entity.SliceListEntity;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 切片数据：按累计时长定位当前切片行及其内部偏移
 */
public class SliceDataDelegate {

    /**
     * Empty arrays used only as monitors: lockA guards appendDurations and lockB guards slices.
     */
    private final Byte[] lockA = new Byte[0];
    private final Byte[] lockB = new Byte[0];
    private LinkedHashMap<Integer, Float> appendDurations = new LinkedHashMap<>();

    private List<SliceListEntity.DataBean> slices;
    private int currentIndex = 0;

    String getCurrentSliceId() {
        return getSliceIdAt(currentIndex);
    }

    /**
     * Returns "0" when there is no list or the index is past its end; a negative index is not
     * checked.
     */
    private String getSliceIdAt(int index) {
        synchronized (lockB) {
            if (slices == null) {
                return "0";
            }
            if (index >= slices.size()) {
                return "0";
            }
            return slices.get(index).slice_id;
        }
    }

    /**
     * Linear scan that skips null entries; returns slice_end minus slice_start for the first
     * matching id, or 0 when the list is null or no id matches.
     */
    float getSliceDuration(String sliceId) {
        synchronized (lockB) {
            if (slices == null) {
                return 0;
            }
            for (SliceListEntity.DataBean entity : slices) {
                if (entity == null) {
                    continue;
                }
                if (entity.slice_id.equals(sliceId)) {
                    return entity.slice_end - entity.slice_start;
                }
            }
            return 0;
        }
    }

    /**
     * Returns {total, remaining} in ms. Example: a 20.5 s slice and a row offset of 3000 give
     * {20500, 17500}; when no row is found, remaining equals total.
     */
    int[] getSliceTotalAndRemainingTime(long currentPlayTime, int playing_Row, String playingSliceId) {
        final int CCPlayer_total_duration;
        final int b2_remaining_display_time;
        CCPlayer_total_duration = (int) (getSliceDuration(playingSliceId) * 1000);
        long[] playInfo = getShortVideoRowAndSeekTime(currentPlayTime, "", 0);

        if (playInfo != null) {
            if (DebugLog.enabled) {
                DebugLog.debug("SvSliceDataDeleagte", "getSliceTotalAndRemainingTime: sliceTimeBySliceId=" + CCPlayer_total_duration + " shortVideoRowAndSeekTime[1]=" + playInfo[1] + " aliveTime=" + (CCPlayer_total_duration - playInfo[1]));
            }
            b2_remaining_display_time = (int) (CCPlayer_total_duration - playInfo[1]);
        } else {

            b2_remaining_display_time = CCPlayer_total_duration;
        }
        return new int[]{CCPlayer_total_duration, b2_remaining_display_time};
    }


    /**
     * Returns {row, offset in ms} or null. Example with ends 10.0, 25.0, 40.0: time 12000 finds
     * row 1, offset 12000 - 10000 = 2000; times past 40000 are clamped to row 2, so the offset can
     * exceed that row's length.
     */
    long[] getShortVideoRowAndSeekTime(long currentPlayTime, String sliceId, long sliceTime) {
        synchronized (lockA) {
            int index = binarySearchIndex(appendDurations.size(), currentPlayTime);
            if (index < 0) {
                return null;
            }
            // An empty map gives -1 here, which falls to the null return below.
            if (index > appendDurations.size() - 1) {
                index = appendDurations.size() - 1;
            }
            long seekTime = 0L;
            if (index == 0) {
                seekTime = currentPlayTime;
            } else if (index > 0) {
                int last_row_end_time = appendDurations.get(index - 1) != null ? (int) (appendDurations.get(index - 1) * 1000) : 0;
                seekTime = currentPlayTime - last_row_end_time;
            } else {
                return null;
            }

            // isLogEnabled returns false, so this trace never runs.
            if (isLogEnabled() && DebugLog.enabled) {
                DebugLog.verbose("SvSliceDataDeleagte", "getShortVideoRowAndSeekTime: binarySearch: index=" + index + " musicPlayTime=" + currentPlayTime + " mAppendDurations.get(index)=" + appendDurations.get(index) * 1000);
            }
            if (seekTime < 0) {
                return null;
            }
            return new long[]{index, seekTime};
        }
    }


    /**
     * Returns the exact match's position or else the first position whose end is greater, which
     * can equal endIndex. Values are truncated to whole ms and a missing key counts as 0, so ends
     * must rise with the key.
     */
    private int binarySearchIndex(int endIndex, long musicPlayTime) {
        int startIndex = 0;
        AppUtils.reportIf("SliceSvDat1aMode IllegalArgumentException startIndex=" + startIndex + " endIndex=" + endIndex, endIndex < startIndex);
        AppUtils.reportIf("SliceSvDat1aMode ArrayIndexOutOfBoundsException startIndex=" + startIndex + " endIndex=" + endIndex, endIndex > appendDurations.size());

        int lastIndex = endIndex - 1;

        int low = startIndex;
        int high = lastIndex;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midVal = appendDurations.get(mid) != null ? (int) (appendDurations.get(mid) * 1000) : 0;
            if (midVal < musicPlayTime) {
                low = mid + 1;
            } else if (midVal > musicPlayTime) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return low;
    }

    private boolean isLogEnabled() {
        return false;
    }

}
