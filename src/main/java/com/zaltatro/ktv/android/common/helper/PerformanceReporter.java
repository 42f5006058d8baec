/*
 * Requests an asynchronous memory and CPU snapshot from the PerfMonitor process monitor. When the
 * snapshot arrives, it is formatted into a parameter map that is only written to the debug log
 * through KtvLogger. Nothing happens when no process monitor is available.
 */
package com.zaltatro.ktv.android.common.helper;

import com.zaltatro.common.apm.resource.PerfMonitor;
import com.zaltatro.common.app.monitor.memory.MemoryMonitor;
import com.zaltatro.common.utils.DebugLog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceReporter {
    
    public static void reportPerformance() {
        MemoryMonitor processMonitor = PerfMonitor.getInstance().getProcessMonitor();
        if(processMonitor != null) {
            processMonitor.collect(new MemoryMonitor.MonitorCallback() {

                @Override
                public void onCollected(MemoryMonitor.ProcessInfo info) {
                    Map<String, String> params = new HashMap<>();
                    JSONObject jsonObject = new JSONObject();
                    DecimalFormat df = MemoryMonitor.FORMAT;
                    try {
                        // Each process gets four formatted strings: memory, CPU rate as a percent,
                        // share of total memory as a percent, and cpuTime. The same cpuTime goes
                        // into both arrays.
                        JSONArray jSONArray = new JSONArray();
                        jSONArray.put(String.valueOf(df.format(info.kugouProcess.memory)));
                        jSONArray.put(String.valueOf(df.format(info.kugouProcess.cpuRate * 100)));
                        // memory is divided by 1024 before totalMemory. E.g. memory 204800 with
                        // totalMemory 2000 gives 204800/1024 = 200, then 200/2000*100 = 10.
                        jSONArray.put(String.valueOf(df.format((info.kugouProcess.memory / 1024f / info.totalMemory) * 100)));
                        jSONArray.put(String.valueOf(df.format(info.cpuTime)));
                        jsonObject.put("kugou", jSONArray);
                        jSONArray = new JSONArray();
                        jSONArray.put(String.valueOf(df.format(info.supportProcess.memory)));
                        jSONArray.put(String.valueOf(df.format(info.supportProcess.cpuRate * 100)));
                        jSONArray.put(String.valueOf(df.format((info.supportProcess.memory / 1024f / info.totalMemory) * 100)));
                        jSONArray.put(String.valueOf(df.format(info.cpuTime)));
                        jsonObject.put("support", jSONArray);
                    } catch (JSONException e) {
                        DebugLog.logException(e);
                        // A JSON error drops the whole report instead of logging partial data.
                        return;
                    }

                    params.put("processinfo", jsonObject.toString());
                    params.put("memory", df.format(info.totalMemory));
                    params.put("leavememory", df.format(info.availableMemory));

                    KtvLogger.debug("PerformanceUtil", params.toString());
                }
            });
        }
    }

}
