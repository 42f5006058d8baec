package com.zaltatro.ktv.android.common.helper;

import com.zaltatro.common.apm.resource.PerfMonitor;
import com.zaltatro.common.app.monitor.process.ProcessMonitor;
import com.zaltatro.common.utils.DebugLog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceReporter {
    
    /**
     * Does nothing when there is no process monitor. Otherwise each report is written only to the
     * debug log.
     */
    public static void reportPerformance() {
        ProcessMonitor processMonitor = PerfMonitor.getInstance().getProcessMonitor();
        if(processMonitor != null) {
            processMonitor.setMonitorCallback(new ProcessMonitor.MonitorCallback() {

                @Override
                public void onProcessInfo(ProcessMonitor.ProcessInfo info) {
                    Map<String, String> params = new HashMap<>();
                    JSONObject jsonObject = new JSONObject();
                    DecimalFormat df = ProcessMonitor.decimalFormat;
                    try {
                        // Each process array holds memory, CPU percent, memory as a percent of
                        // total, and system load.
                        JSONArray jSONArray = new JSONArray();
                        jSONArray.put(String.valueOf(df.format(info.mainProcess.memory)));
                        jSONArray.put(String.valueOf(df.format(info.mainProcess.cpuRate * 100)));
                        // Process memory is divided by 1024 before it is compared with the total.
                        // For example, 204800 / 1024 = 200, and 200 / 2000 * 100 = 10%.
                        jSONArray.put(String.valueOf(df.format((info.mainProcess.memory / 1024f / info.totalMemory) * 100)));
                        jSONArray.put(String.valueOf(df.format(info.systemLoad)));
                        jsonObject.put("kugou", jSONArray);
                        jSONArray = new JSONArray();
                        jSONArray.put(String.valueOf(df.format(info.supportProcess.memory)));
                        jSONArray.put(String.valueOf(df.format(info.supportProcess.cpuRate * 100)));
                        jSONArray.put(String.valueOf(df.format((info.supportProcess.memory / 1024f / info.totalMemory) * 100)));
                        jSONArray.put(String.valueOf(df.format(info.systemLoad)));
                        jsonObject.put("support", jSONArray);
                    } catch (JSONException e) {
                        DebugLog.logException(e);
                        return;
                    }

                    params.put("processinfo", jsonObject.toString());
                    params.put("memory", df.format(info.totalMemory));
                    params.put("leavememory", df.format(info.freeMemory));

                    KtvLogger.debug("PerformanceUtil", params.toString());
                }
            });
        }
    }

}
