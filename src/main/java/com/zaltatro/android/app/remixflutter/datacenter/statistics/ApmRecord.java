/*
 * An APM record that keeps type, state, te, position, fs and datetime in its own fields and
 * flattens them into a string map for reporting. The setters override the base ones and store only
 * locally, so toMap reflects exactly what was set here.
 */
package com.zaltatro.android.app.remixflutter.datacenter.statistics;

import com.zaltatro.datacollect.apm.ApmData;

import java.util.HashMap;
import java.util.Map;

public class ApmRecord extends ApmData {
    private int type;
    private int state;
    private String te;
    private String position;
    private String fs;
    private long datetime;


    public ApmRecord(int type) {
        super(type);
        this.type = type;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void setTe(String te) {
        this.te = te;
    }

    @Override
    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public void setFs(String fs) {
        this.fs = fs;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    @Override
    public Map<String, String> toMap() {
        // Numbers become decimal strings, so state 1 becomes "1". te, position and fs that were
        // never set are put as null values, which HashMap accepts.
        Map<String, String> map = new HashMap<>();
        map.put("type", "" + type);
        map.put("state", "" + state);
        map.put("te", te);
        map.put("position", position);
        map.put("fs", fs);
        map.put("datetime", "" + datetime);
        return map;
    }
}
