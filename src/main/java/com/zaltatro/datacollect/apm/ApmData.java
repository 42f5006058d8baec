package com.zaltatro.datacollect.apm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One APM measurement as it is sent: its type, whether the action succeeded (state 1) or not, the
 * error type (te), position and failure code (fs), the measured time in ms, and any other params.
 */
public class ApmData {
    private final String type;
    private int state = 1;
    private String te;
    private String position;
    private String fs;
    private long datetime;
    private final Map<String, String> params = new LinkedHashMap<>();

    public ApmData(int type) {
        this(String.valueOf(type));
    }

    public ApmData(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setTe(String te) {
        this.te = te;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setFs(String fs) {
        this.fs = fs;
    }

    /** The measured time of the action, in ms. */
    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public long getDatetime() {
        return datetime;
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new LinkedHashMap<>(params);
        map.put("type", type);
        map.put("state", String.valueOf(state));
        if (te != null) {
            map.put("te", te);
        }
        if (position != null) {
            map.put("position", position);
        }
        if (fs != null) {
            map.put("fs", fs);
        }
        map.put("datetime", String.valueOf(datetime));
        return map;
    }
}
