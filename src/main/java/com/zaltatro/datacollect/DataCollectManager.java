/*
 * Holds one manager, created up front, that copies identity values into DataConfig statics and
 * hands trace, APM and crash payloads to FlowZoneUtils. Trace and crash payloads are wrapped as a
 * single "data" entry, and only APM reports trigger an upload right away.
 */
package com.zaltatro.datacollect;

import com.zaltatro.datacollect.apm.ApmData;
import com.zaltatro.datacollect.base.core.FlowZoneUtils;
import com.zaltatro.datacollect.base.core.PlayerStateCallback;
import com.zaltatro.datacollect.crash.bean.CrashBean;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.datacollect.net.ProcessUtils;

import java.util.HashMap;
import java.util.Map;

class DataCollectManager {
    /**
     * Created at class load, so getInstance never returns null.
     */
    private static volatile DataCollectManager instance = new DataCollectManager();
    String appVersion = "";
    boolean debugEnabled = false;
    String deviceId = "";
    String channel = "";
    String userId = "";
    String token = "";

    public static DataCollectManager getInstance() {
        return instance;
    }

    public void flush() {
        FlowZoneUtils.getInstance().init();
        PlayerStateCallback.getInstance().update("");
        ProcessUtils.isMainProcess();
    }

    public void setUserId(String userId) {
        DataConfig.userId = userId;
    }

    /**
     * Writes the value to DataConfig.channel; clearing the session passes the empty string here.
     */
    public void setSessionId(String channel) {
        DataConfig.channel = channel;
    }

    public void setDeviceId(String deviceId) {
        DataConfig.deviceId = deviceId;
    }

    public void setAppVersion(String appVersion) {
        DataConfig.sdkVersion = appVersion;
    }


    public void setEnabled(boolean isEnabled) {
        this.debugEnabled = isEnabled;
        DebugLog.enabled = isEnabled;
    }

    /**
     * Example: a JSON string s becomes the map {"data": s}, which is queued with the literals "1"
     * and "10033".
     */
    public void reportTrace(String dataJson) {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("data", dataJson);
        FlowZoneUtils.getInstance().addEvent("1", "10033", parameter);
    }

    /**
     * Unlike trace and crash reports, the APM map is queued and then upload is called at once.
     */
    public void reportApm(ApmData data) {
        FlowZoneUtils.getInstance().addData("2", "", data.toMap());
        FlowZoneUtils.getInstance().upload();
    }

    public void reportCrash(CrashBean crash) {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("data", crash.toJson().toString());
        FlowZoneUtils.getInstance().addData("3", "", parameter);
    }
}
