/*
 * Times how long one batch of exposed room items stays on screen and reports that duration for
 * each item. start copies the items and records a start time. stop measures the elapsed time and,
 * when it exceeds HostConfig's valid duration in seconds, writes it into each item's extra and
 * reports it through RoomBiReporter. A stop without a running start is ignored. A second start is
 * ignored unless force is true, in which case timing restarts with the new items. Debug logs are
 * prefixed with the tag and the caller's source.
 */
package com.zaltatro.android.app.fanxing.banner;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.fanxing.delegate.BaseDelegate;
import com.zaltatro.android.app.fanxing.entity.ExposureDurationExtraEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.util.HostConfig;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述：曝光时长上报
 * start 记录开始时间，stop 时若停留时长超过有效时长，则为每条曝光数据上报停留时长。
 * force 为 false 时，已开始后再次调用 start 不生效，只保留最开始的一次。
 */
public class ExposureDurationTracker extends BaseDelegate {
    private String tag;

    /**
     * Zero means no timing is running; stop resets it to zero.
     */
    private long startTimeMillis;
    private boolean started = false;
    /**
     * Filled with references to the caller's entities, so the stay time written at report time
     * changes those same objects; stop does not clear it.
     */
    private List<ExposureDurationExtraEntity> exposures = new ArrayList<>();

    public ExposureDurationTracker(Activity activity, String tag) {
        super(activity);
        this.tag = tag;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * A forced start while already started drops the earlier items and start time without
     * reporting them.
     */
    public void start(String source, List<ExposureDurationExtraEntity> items, boolean force) {
        if (!checkStart(source, items, force)) {
            return;
        }
        started = true;
        exposures.clear();
        exposures.addAll(items);
        if (DebugLog.isDebug) {
            DebugLog.info("REQ-9533_start", "==========================================================================>>");
            DebugLog.debug("REQ-9533_start", buildLogPrefix(source) + "时间：" + (new Date().toLocaleString()));
            logExposureData();
        }

        // The timestamp is taken after the debug logging, so logging time is not counted as
        // exposure.
        startTimeMillis = System.currentTimeMillis();
    }

    private void logExposureData() {
        List<Integer> list = new ArrayList<>();
        for (ExposureDurationExtraEntity exposure : exposures) {
            list.add(exposure.info.roomId);
        }
        DebugLog.debug("REQ-9533_data", "数据：" + TextUtils.join(",", list));
    }

    public void stop(String source) {
        if (!checkStop(source)) {
            return;
        }
        long stopTimeMillis = System.currentTimeMillis();
        long duration = stopTimeMillis - startTimeMillis;
        // The threshold is in seconds and must be strictly exceeded, e.g. a valid duration of 3
        // gives 3000 ms, so 2500 ms is dropped and 4000 ms is reported as 4000.
        if (startTimeMillis > 0 && duration > HostConfig.getRoomExposureValidDuration() * 1000) {
            reportStayTime(duration);
        }
        // Reset even when nothing was reported, so a too-short exposure is discarded rather than
        // carried into the next start.
        startTimeMillis = 0;
        started = false;

        if (DebugLog.isDebug) {
            DebugLog.debug("REQ-9533_end", buildLogPrefix(source) + "时间：" + (new Date().toLocaleString()));
            DebugLog.info("REQ-9533_end", "==========================================================================<<");
        }
    }


    private boolean checkStart(String source, List<ExposureDurationExtraEntity> items, boolean force) {
        if (items == null || items.isEmpty()) {
            DebugLog.debug("REQ-9533_check_start", buildLogPrefix(source) + "Empty Data");
            return false;
        }
        if (!force && started) {
            DebugLog.debug("REQ-9533_check_start", buildLogPrefix(source) + "Already Start");
            return false;
        }
        return true;
    }

    private boolean checkStop(String source) {
        if (!started) {
            DebugLog.debug("REQ-9533_check_end", buildLogPrefix(source) + "Not Start");
            return false;
        }
        if (exposures == null || exposures.isEmpty()) {
            DebugLog.debug("REQ-9533_check_end", buildLogPrefix(source) + "Empty Data");
            return false;
        }
        return true;
    }

    private String buildLogPrefix(String source) {
        return tag + "--" + source + "--";
    }

    private void reportStayTime(long stayTime) {
        if (CollectionUtils.isNotEmpty(exposures)) {
            for (ExposureDurationExtraEntity exposure : exposures) {
                // Every item gets the same duration, since the whole batch was timed together.
                exposure.extra.setStayTime(stayTime);
                RoomBiReporter.reportRoomShowDurationBySubCid(exposure.cid, exposure.subCid, exposure.info, exposure.position, exposure.extra);
            }
        }
    }

    @Override
    public String getTag() {
        // Returns the class name, not the tag given to the constructor; that tag is only used in
        // log prefixes.
        return getClass().getSimpleName();
    }
}
