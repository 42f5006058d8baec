/*
 * Represents one analytics trace event and serializes it into request parameters. The constructor
 * captures the function and the creation time. Callers then fill the public string fields or
 * attach an extra map. toJson merges the function's type id, behavior, category and feature type,
 * user and device details, the extras and the optional fields into a Hashtable. That table is
 * passed to the inherited getGetRequestParams, whose result is returned, or an empty string if any
 * step throws.
 */
package com.zaltatro.android.app.remixflutter.datacenter.bi;

import android.os.Build;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.util.IpUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.datacollect.DataConfig;
import com.zaltatro.datacollect.bi.use.TraceFunction;
import com.zaltatro.datacollect.bi.use.TraceTask;
import com.zaltatro.datacollect.net.AppContext;
import com.zaltatro.datacollect.net.DeviceInfo2;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class RemixTraceTask extends TraceTask {
    public String mixsongid;
    public String scid;
    private Map<String, String> extraMap;

    public String fo;
    public String ft;

    public String hash;
    public String special_id;
    public String status;
    public String type;
    public String source;
    public String position;
    public String duration;

    public String fs;
    public String sty;
    public String ehc;
    public String svar1;
    public String svar2;
    public String svar3;

    private TraceFunction function;
    private String time;

    public RemixTraceTask(TraceFunction function) {
        super(function);
        this.function = function;
        // The creation time in epoch milliseconds, kept as a decimal string; it is sent as both
        // time and h_lvt, so setTime changes both.
        this.time = System.currentTimeMillis() + "";
    }

    public void setExtraMap(Map<String, String> extraMap) {
        this.extraMap = extraMap;
    }

    public void setFunction(TraceFunction function) {
        this.function = function;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Copies only entries whose value is a non-empty string, so null and "" values are dropped.
     * Keys and values are cast to String, so a map holding other types throws ClassCastException,
     * which toJson catches and turns into an empty result.
     */
    public void putExtValue(Map<String, String> map, Hashtable<String, Object> params) {
        if (map == null) {
            return;
        }
        //参数
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (entry.getValue() != null && ((String) entry.getValue()).length() != 0) {
                params.put((String) entry.getKey(), (String) entry.getValue());
            }
        }
    }

    @Override
    public String toJson() {
        try {
            // Hashtable rejects null keys and values with NullPointerException. If any
            // unconditional value below, such as user id, model or ip, comes back null, the whole
            // build aborts and toJson returns "".
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("type_id", function.typeId + "");
            // a repeats the type id already sent as type_id.
            params.put("a", function.typeId + "");
            params.put("b", function.behavior);
            params.put("r", function.category);
            params.put("ft", function.featureType);
            // 其他字段
            params.put("userid", UserPrefs.getValidUserId());
            // Extras go in after type_id, a, b, r, ft and userid, so an extra keyed "b" replaces
            // the behavior value. Extras come before the device fields, so an extra keyed "mod" or
            // "time" is overwritten by them.
            putExtValue(extraMap, params);
            params.put("sys", "Android " + Build.VERSION.RELEASE);// 系统版本
            params.put("mod", Build.MODEL);
            // channelid is filled from DataConfig.deviceId.
            params.put("channelid", DataConfig.deviceId);
            params.put("ver", DeviceInfo2.getVersionName(AppContext
                    .getContext()));
            params.put("uuid", DeviceInfo2.getUuid(AppContext.getContext()));
            params.put("mid", StringUtils.safeString(DeviceInfo2
                    .getMid(AppContext.getContext())));
            params.put("ip", IpUtil.getIp());
            params.put("time", time);
            params.put("h_lvt", time);
            params.put("net",
                    DisplayUtils.getNetTypeName(AppContext.getContext()));

            params.put("sid", DeviceInfo2.getSid(AppContext
                    .getContext()));
            // z is stored as Integer 0, the only non-string value in the table.
            params.put("z", 0);

            //可能存在这个字段
            putValue("special_id", special_id, params);
            putValue("hash", hash, params);

            putValue("mixsongid", mixsongid, params);
            putValue("scid", scid, params);

            putValue("position", position, params);
            putValue("source", source, params);
            putValue("type", type, params);
            putValue("status", status, params);

            putValue("sty", sty, params);
            putValue("fs", fs, params);
            putValue("ehc", ehc, params);

            putValue("duration", duration, params);
            putValue("fo", fo, params);

            putValue("svar1", svar1, params);
            putValue("svar2", svar2, params);
            putValue("svar3", svar3, params);


            return getGetRequestParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


}
