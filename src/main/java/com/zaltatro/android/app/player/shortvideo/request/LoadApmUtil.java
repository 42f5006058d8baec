/*
 * Times the loading of the short-video playback screen across numbered load positions and sends
 * one APM report per cycle through ApmManager under key "42293". A cycle must begin with
 * startLoad(1). Each later accepted startLoad moves the current position, and endLoad is acted on
 * only for that current position. A success report can come only from endLoad(true, 3, ...), and a
 * failure report only from endLoad(false, ...) while PlayerSettings.isLongAudio() is true. Either
 * report sets isApmSent, which blocks every later call until reset() clears the static state.
 */
package com.zaltatro.android.app.player.shortvideo.request;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.shortvideo.report.ShortVideoReporter;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;

/**
 * 短视频播放界面加载的apm统计。
 * <p/>
 * 上报字段：
 * <p/>
 * ("state"):    1 - 成功，0 - 失败
 * ("te"):       失败时的错误类型
 * ("fs"):       失败时的错误描述
 * ("position"): 失败时的加载位置
 * ("para"):     mixsongid
 * ("para1"):    主题id
 * ("loadtime"): 加载时间，只上报30秒以内的
 * ("datetime"): 可见状态下各次加载时长之和
 */
public class LoadApmUtil {
    /**
     * Position of the latest accepted startLoad; 0 means no cycle has started, which is why
     * startLoad accepts only position 1 until then.
     */
    private static int curPos = 0;
    // 是否已经上报过加载apm
    private static boolean isApmSent = false;

    /* 按加载位置保存的加载数据 */
    private static SparseArray<LoadApmData> loadApmArray = new SparseArray<LoadApmData>();

    /**
     * 开始记录某个位置的加载
     */
    public static void startLoad(int pos) {
        // Drops the call once a report has gone out, or when a cycle would begin at any position
        // other than 1.
        if (isApmSent || (curPos == 0 && pos != 1)) {
            if (DebugLog.isDebug()) {
                DebugLog.debug("SvCCLoadApmUtil",
                        "startLoad return, pos=" + pos + ",mCurPos=" + curPos + ",mIsApmSend=" + isApmSent);
            }
            return;
        }

        LoadApmData apmData = loadApmArray.get(pos);
        // A position loads once per cycle: create always marks its record valid, so a repeat
        // startLoad for the same position is a no-op and keeps the first start time.
        if (LoadApmData.isValid(apmData)) {
            if (DebugLog.isDebug()) {
                DebugLog.debug("SvCCLoadApmUtil",
                        "startLoad return, pos=" + pos + ",mCurPos=" + curPos + ",mIsApmSend=" + isApmSent + ",apmData=" + apmData.toString());
            }
            return;
        }


        // Position 1 stores the cycle's start time only when isLongAudio() is true, and otherwise
        // stores -1, which the position 3 branch treats as missing.
        if (pos == 1) {
            // 位置1：记录起点时间
            long startTime = PlayerSettings.isLongAudio() ? SystemClock.elapsedRealtime() : -1;
            if (DebugLog.isDebug()) {
                DebugLog.debug("SvCCLoadApmUtil", "startLoad offset VIDEO_ID_POS =" + startTime);
            }
            ApmManager.getInstance().setStartTime("42293", startTime);
        } else if (pos == 3) {
            // 取已记录的起点时间，没有拿到就重置为当前时间
            long curTime = ApmManager.getInstance().getStartTime("42293");
            // A stored value of 0 or less, such as that -1, is replaced by now, so timing then
            // counts from position 3.
            if (curTime <= 0) {
                curTime = SystemClock.elapsedRealtime();
                if (DebugLog.isDebug()) {
                    DebugLog.debug("SvCCLoadApmUtil", "startLoad offset Reset VIDEO_PLAY_POS =" + curTime);
                }
            }
            if (DebugLog.isDebug()) {
                DebugLog.debug("SvCCLoadApmUtil", "startLoad offset VIDEO_PLAY_POS =" + curTime);
            }
            ApmManager.getInstance().setStartTime("42293", curTime);
        }

        if (apmData == null) {
            apmData = LoadApmData.create(pos);
            loadApmArray.put(pos, apmData);
        }
        // The position becomes current only after its record exists, and endLoad requires both.
        curPos = pos;

        if (DebugLog.isDebug()) {
            DebugLog.info("SvCCLoadApmUtil",
                    "startLoad, pos=" + pos + ",mCurPos=" + curPos + ",mIsApmSend=" + isApmSent + ",apmData=" + apmData.toString());
        }
    }

    /**
     * 结束加载并上报apm
     */
    public static void endLoad(boolean ending, int pos, ApmRecord apm, long mixId, int themeId) {

        LoadApmData apmData = loadApmArray.get(pos);

        // The curPos check means an endLoad for a position that a newer startLoad has superseded
        // cannot report.
        if (isApmSent || curPos != pos || !LoadApmData.isValid(apmData)) {
            if (DebugLog.isDebug()) {
                DebugLog.debug("SvCCLoadApmUtil",
                        "endLoad return, curPos=" + pos + ",mCurPos=" + curPos + ",mIsApmSend=" + isApmSent + ",mixSong=" + mixId
                                + ",themeId=" + themeId + ",apmData=" + JsonUtils.toJson(apmData));
            }
            return;
        }
        // 没有记录加载时长时，用当前时间补算
        if (apmData.loadDuration <= 0) {
            // The first endLoad for a position fixes its duration, and later calls for that
            // position keep it.
            apmData.loadDuration = SystemClock.elapsedRealtime() - apmData.startTime;
        }
        if (ending) {
            String result = "endLoad isSuccess position,";
            long dateTime = 0;
            long loadTime = 0;
            // An ending call at any position other than 3 only fills in the duration and logs, so
            // nothing is sent and isApmSent stays false.
            if (curPos == 3) {
                // 累加可见状态下各次加载的时长
                for (int i = 0; i < loadApmArray.size(); i++) {
                    LoadApmData temp = loadApmArray.valueAt(i);
                    // Records created while isLongAudio() was false are marked invisible and left
                    // out of this sum.
                    if (temp != null && !temp.invisible) {
                        dateTime += temp.loadDuration;
                    }
                }
                long endTime = ApmManager.getInstance().getStartTime("42293");
                // With no usable start time nothing is sent and isApmSent stays false, so a later
                // endLoad(true, 3, ...) can still report.
                if (endTime <= 0) {
                    return;
                }
                // Example: a stored start of 1000 ms, now at 5000 ms and visible durations 700 +
                // 500 = 1200 give loadTime 2800, which is inside the window; the record is then
                // sent with start time 2200.
                loadTime = SystemClock.elapsedRealtime() - endTime - dateTime;
                // 成功的状态
                ApmManager.getInstance().putParam("42293", "state", String.valueOf(1));
                // A value outside that window only omits loadtime; state and datetime are still
                // sent.
                if (loadTime > 0 && loadTime <= (30 * 1000)) {
                    // 只上报0到30秒之间的加载时间
                    ApmManager.getInstance().putParam("42293", "loadtime", String.valueOf(loadTime));
                }

                ApmManager.getInstance().putParam("42293", "datetime", String.valueOf(dateTime));
                ApmManager.getInstance().sendWithStartTime("42293", endTime + dateTime);

                isApmSent = true;

                ShortVideoReporter.reportPlayStay(1);
                result = "endLoad isSuccess true,";
            }

            if (DebugLog.isDebug()) {
                DebugLog.debug("SvCCLoadApmUtil",
                        result + " curPos=" + pos + ",mCurPos=" + curPos + ",dateTime=" + dateTime
                                + ",loadTime=" + loadTime + (",mIsApmSend=" + isApmSent) + ",mixSong=" + mixId + ",themeId=" + themeId
                                + ",apmData=" + apmData.toString());
            }
        } else {
            // A failure is sent only while isLongAudio() is true; otherwise the call returns
            // without setting isApmSent, so the cycle can still report.
            if (!PlayerSettings.isLongAudio()) {
                if (DebugLog.isDebug()) {
                    DebugLog.debug("SvCCLoadApmUtil",
                            "endLoad isSuccess false " + " Invisible");
                }
                return;
            }
            ApmRecord netApmData = apm;
            // The caller's record is used only when it has both an error type and a description.
            // Otherwise a fallback is built with "E5" and a second argument of "2" for position 1
            // or "1" for any other position, so endLoad(false, 3, null, ...) passes "1".
            if (netApmData == null || TextUtils.isEmpty(apm.getErrorDesc()) || TextUtils.isEmpty(apm.getErrorType())) {
                int i;
                if (pos == 1) {
                    i = 2;
                } else {
                    i = 1;
                }
                netApmData = new ApmRecord("E5",
                        "" + i, pos);
            }
            ShortVideoReporter.reportPlayStay(3);

            // The failure report also carries the position, mixId and themeId, which the success
            // branch does not put.
            ApmManager.getInstance().putParam("42293", "state", String.valueOf(0));
            // 失败的情况下直接传状态
            ApmManager.getInstance().putParam("42293", "te", netApmData.getErrorType());
            ApmManager.getInstance().putParam("42293", "position", String.valueOf(pos));
            ApmManager.getInstance().putParam("42293", "fs", netApmData.getErrorDesc());
            ApmManager.getInstance().putParam("42293", "para", String.valueOf(mixId));
            ApmManager.getInstance().putParam("42293", "para1", String.valueOf(themeId));
            ApmManager.getInstance().send("42293");
            isApmSent = true;

            if (DebugLog.isDebug()) {
                DebugLog.debug("SvCCLoadApmUtil",
                        "endLoad isSuccess false," + " curPos=" + pos + ",mCurPos=" + curPos + ",netApmData="
                                + netApmData.toString() + ",mIsApmSend=" + isApmSent + ",mixSong=" + mixId + ",themeId=" + themeId + ",apmData="
                                + apmData.toString());
            }

        }
    }

    /**
     * 加载数据
     */
    private static class LoadApmData {

        /**
         * 是否有效
         */
        public boolean valid = false;

        /**
         * 加载位置
         */
        public int position;

        /**
         * 加载开始时间
         */
        public long startTime;

        /**
         * 加载时长
         */
        public long loadDuration;

        /**
         * 是否不可见
         */
        public boolean invisible;

        /**
         * A null record counts as invalid, so a position that was never started fails this check.
         */
        static boolean isValid(LoadApmData loadData) {
            return loadData != null && loadData.valid;
        }

        static LoadApmData create(int position) {
            LoadApmData loadData = new LoadApmData();
            loadData.valid = true;
            loadData.position = position;
            loadData.startTime = SystemClock.elapsedRealtime();
            // invisible is the inverse of isLongAudio() when the record is created, and it decides
            // whether this record's duration joins the success sum.
            loadData.invisible = !PlayerSettings.isLongAudio();
            return loadData;
        }

        @Override
        public String toString() {
            // Used in the debug log lines to print the record as JSON.
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Must run before each new cycle, because once isApmSent is set every startLoad and endLoad
     * returns early, and curPos 0 makes position 1 the only valid start again.
     */
    public static void reset() {
        curPos = 0;
        isApmSent = false;
        loadApmArray.clear();

        if (DebugLog.isDebug()) {
            DebugLog.debug("SvCCLoadApmUtil",
                    "reset return, mCurPos=" + curPos + ",mIsApmSend=" + isApmSent + ",mLoadApmArray=" + loadApmArray.toString());
        }
    }

}
