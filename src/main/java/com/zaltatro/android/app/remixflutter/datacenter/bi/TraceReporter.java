/*
 * Provides static helpers that each create a fresh RemixTraceTask for one TraceFunction, fill the
 * fields a given kind of event needs, and hand it to DataReporter.reportTrace. Because a new task
 * is built per call, every report carries the time of that call. reportFromMap unpacks a generic
 * map into a TraceFunction plus an extra map and routes through reportWithExtras.
 */
package com.zaltatro.android.app.remixflutter.datacenter.bi;

import com.zaltatro.datacollect.DataReporter;
import com.zaltatro.datacollect.bi.use.TraceFunction;

import java.util.HashMap;
import java.util.Map;

public class TraceReporter {
    /**
     * The app-start function with type id 1, reported once by DataCollector.init.
     */
    public static final TraceFunction appStartFunction =
            new TraceFunction(
                    1, "启动", "软件启动", "软件启动");


    /**
     * 根据Map参数发送数据给BI
     */
    public static void reportFromMap(HashMap<String, Object> params) {
        // A missing key defaults to 0 or "", but a present key must hold the exact type. "a"
        // stored as a Long throws ClassCastException, and "a" present with a null value throws
        // NullPointerException on unboxing.
        int transformA = params.containsKey("a") ? (Integer) params.get("a") : 0;
        String transformR = params.containsKey("r") ? (String) params.get("r") : "";
        String transformB = params.containsKey("b") ? (String) params.get("b") : "";
        String transformFt = params.containsKey("ft") ? (String) params.get("ft") : "";

        // The cast to HashMap of strings is unchecked. Element types are only checked when
        // putExtValue casts them during serialization, where a mismatch is caught and yields an
        // empty payload.
        Map<String, String> ext = params.containsKey("ex") ? (HashMap<String, String>) params.get("ex") : null;

        // The arguments are passed in the order a, r, b, ft. In the task's payload the second is
        // sent as the category r and the third as the behavior b.
        TraceFunction function = new TraceFunction(transformA, transformR, transformB, transformFt);
        reportWithExtras(function, ext);
    }

    public static void reportFunction(TraceFunction function) {
        DataReporter.reportTrace(new RemixTraceTask(function));
    }

    public static void reportSource(TraceFunction function1, String source) {
        RemixTraceTask rtt = new RemixTraceTask(function1);
        rtt.source = source;
        DataReporter.reportTrace(rtt);
    }

    public static void reportSourceSpecial(TraceFunction function1,
                                           String source, String special_id) {
        RemixTraceTask rtt = new RemixTraceTask(function1);
        rtt.source = source;
        rtt.special_id = special_id;
        DataReporter.reportTrace(rtt);
    }


    public static void reportType(TraceFunction function, String type) {
        RemixTraceTask rtt = new RemixTraceTask(function);
        rtt.type = type;
        DataReporter.reportTrace(rtt);
    }

    public static void reportFo(TraceFunction function, String fo, String svar1, String svar2) {
        RemixTraceTask rtt = new RemixTraceTask(function);
        rtt.fo = fo;
        rtt.svar1 = svar1;
        rtt.svar2 = svar2;
        DataReporter.reportTrace(rtt);
    }

    public static void reportMixSong(TraceFunction function1,
                                     String mixsongid,
                                     String hash,
                                     String scid) {
        RemixTraceTask task = new RemixTraceTask(function1);
        task.mixsongid = mixsongid;
        task.hash = hash;
        task.scid = scid;
        // special_id is cleared explicitly; reportMixSongFull is the variant that sends one.
        task.special_id = null;
        DataReporter.reportTrace(task);
    }

    public static void reportMixSongFull(TraceFunction function1,
                                         String mixsongid,
                                         String hash,
                                         String scid,
                                         String special_id) {
        RemixTraceTask task = new RemixTraceTask(function1);
        task.mixsongid = mixsongid;
        task.hash = hash;
        task.scid = scid;
        task.special_id = special_id;
        DataReporter.reportTrace(task);
    }

    /**
     * A null ext is allowed, because putExtValue returns early on a null map.
     */
    public static void reportWithExtras(TraceFunction function, Map<String, String> ext) {
        RemixTraceTask rtt = new RemixTraceTask(function);
        rtt.setExtraMap(ext);
        DataReporter.reportTrace(rtt);
    }

}
