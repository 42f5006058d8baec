/*
 * Event describing how a classification prompt ended: which entry point opened it, whether it was
 * closed or committed, and the chosen entries. Static helpers map the source code to a Source
 * value and a reason number. The constructor turns the chosen entries into a comma-separated id
 * string, so resultText is always derived from result and never null.
 */
package com.zaltatro.android.app.fanxing.live.event;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.live.bean.ClassifyEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.enterproxy.Source;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances come only from getEvent, because the constructor is private.
 */
public class ClassifyAlertEvent extends KanLiveFragmentEvent {

    public final int source;
    public final static int SOURCE_UNKNOWN = 0;
    public final static int SOURCE_SPLASH_ENTER_ROOM = 1;
    public final static int SOURCE_KAN_MAIN_OUT = 2;
    public final static int SOURCE_KAN_MAIN = 3;
    public final static int SOURCE_WAITING = 4;

    /**
     * Only three source codes have a Source value. SOURCE_UNKNOWN, SOURCE_WAITING and any other
     * int return null, so callers must handle null.
     */
    public static Source parseSource(int source) {
        if (source == SOURCE_KAN_MAIN) {
            return Source.KAN_MAIN;
        }
        if (source == SOURCE_KAN_MAIN_OUT) {
            return Source.KAN_MAIN_OUT;
        }
        if (source == SOURCE_SPLASH_ENTER_ROOM) {
            return Source.URI_FLASH;
        }
        return null;
    }

    /**
     * Both main-page sources give 2 and the splash entry gives 1. Every other code, including
     * SOURCE_UNKNOWN and SOURCE_WAITING, falls through to 3.
     */
    public static int parseReason(int source) {
        if (source == SOURCE_KAN_MAIN || source == SOURCE_KAN_MAIN_OUT) {
            return 2;
        }
        if (source == SOURCE_SPLASH_ENTER_ROOM) {
            return 1;
        }
        return 3;
    }

    /**
     * One of STATE_CLOSE or STATE_COMMIT. The constructor does not validate it.
     */
    public final int state;
    public final static int STATE_CLOSE = 0;
    public final static int STATE_COMMIT = 1;
    public final List<ClassifyEntity> result;
    public final String resultText;

    private ClassifyAlertEvent(int source, int state, List<ClassifyEntity> result, boolean autoDismiss) {
        super(autoDismiss);
        this.source = source;
        this.state = state;
        this.result = result;
        this.resultText = parseDataToIds(result);
    }

    /**
     * Collects each entity's getCId() in list order and joins them with commas. For example, ids 3
     * and 7 give "3,7". A null or empty list returns the empty string before anything is logged.
     */
    private String parseDataToIds(List<ClassifyEntity> data) {
        List<Integer> list = new ArrayList<>();
        String text = "";
        if (data == null || data.isEmpty()) {
            return text;
        }
        for (ClassifyEntity entity : data) {
            list.add(entity.getCId());
        }
        if (!list.isEmpty()) {
            text = TextUtils.join(",", list);
        }
        if (DebugLog.DEBUG) {
            DebugLog.print("REQ-9317_Classify Ids：" + text);
        }
        return text;
    }

    public static ClassifyAlertEvent getEvent(int source, int state, List<ClassifyEntity> result, boolean autoDismiss) {
        return new ClassifyAlertEvent(source, state, result, autoDismiss);
    }
}
