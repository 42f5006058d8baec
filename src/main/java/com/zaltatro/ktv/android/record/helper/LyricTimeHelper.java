/*
 * Maps playback times onto lyric rows and cuts lyrics into clips, each four int millisecond marks:
 * clip start, one before the middle row, the middle row's start, and clip end. findRowIndex finds
 * the row covering a time; findRowRange calls it at both ends and hands the rows to
 * buildSegmentItems. buildSegments scans every run of eight rows itself and falls back to
 * buildSegmentItems for rows 0 to 7. A row ends at its start plus the smaller of its duration and
 * its second-to-last word time plus 3 s, or plus 4 s when neither exists.
 */
package com.zaltatro.ktv.android.record.helper;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.segue.entity.SegItemsBean;

import java.util.ArrayList;
import java.util.List;

//歌词相关操作类
public class LyricTimeHelper {

    /**
     * @return the current row index, if is the tail, return 0.
     */
    public static int findRowIndex(LyricData mDisplayData, long curPlayerTime, long[] minMax, long[] out, long mTailExtensionDelay) {
        long[] refTimes = mDisplayData.getRowStartTimes();
        long[] durations = mDisplayData.getRowDurations();

        int result = 0;
        int len = refTimes.length, startIdx = 0;

        int durationsLen = durations.length;

        // Rows are checked in order and the first match wins. A row matches when the time lies
        // within it, or when the time is still before the next row's start, so a gap belongs to
        // the row before it. E.g. starts {0, 5000, 10000}, each 4000 long: 4500 gives row 0, 5000
        // gives row 1, 12000 gives row 2, 15000 matches nothing and gives 0.
        for (int i = startIdx; i < refTimes.length; i++) {
            long itemStartTime = refTimes[i];
            //has next time ?
            boolean hasNext = i + 1 < len;
            long nextItemStartTime = 0;
            long nextItemDuration = 0;
            long durationCur = 0;
            // A missing duration counts as zero, so such a row ends at its own start.
            if(durationsLen>i){
                durationCur = durations[i];
            }
            long itemEndTime = refTimes[i] + durationCur;
            if (hasNext) {
                nextItemStartTime = refTimes[i + 1];
                // Past the end of durations, the next row borrows the last known duration.
                if (i + 1 >= durations.length) {
                    if (durations.length > 0) {
                        //引用最后一段的时长
                        nextItemDuration = durations[durations.length - 1];
                    }
                } else {
                    nextItemDuration = durations[i + 1];
                }
            }

            // out is rewritten on every pass, so on return it holds the next row's start and
            // duration for the returned row, or zeros after a full scan with no match.
            if (out != null) {
                out[0] = nextItemStartTime;
                if (out.length > 1)
                    out[1] = nextItemDuration;
            }
            if ((curPlayerTime >= itemStartTime && curPlayerTime <= itemEndTime) || (curPlayerTime < nextItemStartTime && nextItemStartTime > 0)) {
                //前一歌词的时长与后一段的起始时间相随
                if (nextItemStartTime > 0 && nextItemStartTime == curPlayerTime && itemEndTime >= nextItemStartTime) {
                    continue;
                }
                // minMax gets the matched row's end in slot 0 and its start in slot 1.
                if (minMax != null) {
                    if (minMax.length > 0)
                        minMax[0] = itemEndTime;
                    if (minMax.length > 1)
                        minMax[1] = itemStartTime;
                }
                return i;
            }
        }
        return result;
    }

    public static List<SegItemsBean> buildSegments(LyricData info) {
        List<SegItemsBean> segmentsBeen = new ArrayList<>();

        // Null input, or fewer than eight rows, gives null rather than an empty list.
        if (info == null) {
            DebugLog.debug("LyricTimeHelper","no data lyric");
            return null;
        }

        long[] startTimes = info.getRowStartTimes();
        long[] durations = info.getRowDurations();
        long[][] wordTiming = info.getWordBeginTimes();

        final int size = startTimes.length;
        int row = size;
        if (row < 8) {
            DebugLog.debug("LyricTimeHelper","row count <8: " + row);
            return null;//不够 8 句
        }
        // Each window is eight rows, i to i+7, so the last window starts at row minus 8.
        for (int i = 0; i <= row - 8; i++) {//遍历
            //获得这一段的起始时间与时长,目标段落结束时间的前一刻时间0-6位，
            int indexCount = i + 7;
            long endTime = 0;//结束时间
            DebugLog.debug("LyricTimeHelper","firstRowIndex:" + i);
            //当前段再多3s--放这里
            if (wordTiming.length > indexCount && wordTiming[indexCount].length >= 2) {//有逐字歌词
                long extendTime3 = wordTiming[indexCount][wordTiming[indexCount].length - 2] + 3000;
                if (durations.length > indexCount && durations[indexCount] <= extendTime3) {//时长短
                    endTime = startTimes[indexCount] + durations[indexCount];
                } else {//时长长
                    endTime = startTimes[indexCount] + extendTime3;
                }
            } else {
                if (durations.length > indexCount) {
                    endTime = startTimes[indexCount] + durations[indexCount];
                } else {
                    endTime = startTimes[indexCount] + 4000;
                }
            }

            long duration = endTime - startTimes[i];
            // A window is kept only if it lasts 15 to 55 seconds, from row i's start to row i+7's
            // end.
            if (duration < 15 * 1000 || duration > 55 * 1000) {//时长不行
                continue;
            }

            boolean timeOk = true;

            // Rows i to i+6 are each checked against the row after them, with their end worked out
            // by the same rule; a gap over 5 s rejects the window.
            for (int j = i; j < indexCount; j++) {//每句前后不能相差5s以上
                long endTimeJ = 0;
                if (wordTiming.length > j && wordTiming[j].length >= 2) {//有逐字歌词
                    long extendTime3J = wordTiming[j][wordTiming[j].length - 2] + 3000;
                    if (durations.length > j && durations[j] <= extendTime3J) {//时长短
                        endTimeJ = startTimes[j] + durations[j];
                    } else {//时长长
                        endTimeJ = startTimes[j] + extendTime3J;
                    }
                } else {
                    if (durations.length > j) {
                        endTimeJ = startTimes[j] + durations[j];
                    } else {
                        endTimeJ = startTimes[j] + 4000;
                    }
                }

                if (startTimes[j + 1] - endTimeJ > 5 * 1000) {
                    timeOk = false;
                    break;
                }
            }
            //校验通过
            if (timeOk) {

                // The split mark sits at row i+4, which is what buildSegmentItems picks as the
                // middle for rows i to i+7.
                SegItemsBean current = new SegItemsBean();
                List<Integer> item = new ArrayList<>();
                item.add((int) (startTimes[i]));
                item.add((int) (startTimes[i + 4] - 1));
                item.add((int) (startTimes[i + 4]));
                item.add((int) (endTime));
                current.setSegItem(item);

                segmentsBeen.add(current);
            }
        }

        DebugLog.debug("LyricTimeHelper","size:" + segmentsBeen.size());

        // With no window passing, rows 0 to 7 are used as they stand; that call gives a list here,
        // since there are at least eight rows.
        if (segmentsBeen.size() == 0) {//没有合适的段落 将就给一个
            SegItemsBean current = new SegItemsBean();
            List<Integer> item = buildSegmentItems(info, 0, 7);
            if (item != null) {
                current.setSegItem(item);
            }
            segmentsBeen.add(current);
        }

        return segmentsBeen;
    }

    /**
     * The segment (as buildSegmentItems gives it) of the rows that hold the times startTime to
     * endTime, e.g. a recorded part's start and end positions; null when they span no two rows.
     */
    public static List<Integer> findRowRange(LyricData info, int startTime, int endTime) {
        if (info == null || info.getRowStartTimes() == null || info.getRowStartTimes().length == 0) {
            return null;
        }
        long[] startTimes = info.getRowStartTimes();
        // A time before the first row or past every row comes back as 0, so an endTime at or after
        // the last row's start is mapped straight to the last row. When both times land in the
        // same row, first equals last and the result is null.
        int first = findRowIndex(info, startTime, null, null, 0);
        int last = endTime >= startTimes[startTimes.length - 1] ? startTimes.length - 1
                : findRowIndex(info, endTime, null, null, 0);
        return buildSegmentItems(info, first, last);
    }

    public static List<Integer> buildSegmentItems(LyricData info, int start, int last) {

        // start must be below last, and last must be an existing row, or the result is null.
        if (info == null || start < 0 || start >= last) {
            return null;
        }

        List<Integer> item = new ArrayList<>();
        long[] con = info.getRowStartTimes();
        long[] dur = info.getRowDurations();
        long[][] wordTiming = info.getWordBeginTimes();

        //结束时间
        long endTime = 0;
        if (last < con.length) {//有时间
            //当前段再多3s--放这里
            if (wordTiming.length > last && wordTiming[last].length >= 2) {//有逐字歌词
                long extendTime3 = wordTiming[last][wordTiming[last].length - 2] + 3000;
                if (dur.length > last && dur[last] <= extendTime3) {//时长短
                    endTime = con[last] + dur[last];
                } else {//时长长
                    endTime = con[last] + extendTime3;
                }
            } else {
                if (dur.length > last) {
                    endTime = con[last] + dur[last];
                } else {
                    endTime = con[last] + 4000;
                }
            }
        } else {
            return null;
        }

        // middle is one past the lower half-point: 0 and 7 give 4, 3 and 4 give 4. Since start is
        // below last, middle never passes last, so con[middle] stays in range.
        int middle = (int) Math.floor((start + last) / 2.0) + 1;//标记中间的

        // Times are narrowed from long to int when stored.
        item.add((int) (con[start]));
        item.add((int) (con[middle] - 1));
        item.add((int) (con[middle]));
        item.add((int) (endTime));

        return item;
    }

}
