/*
 * Builds ApmRecord objects for APM events and sends each through DataReporter.reportApm.
 * reportFromMap unpacks a generic map, while reportSuccess, reportError and reportCompleted take
 * explicit values. The duration argument is stored in the record's datetime field. reportError
 * maps the exception's class to a te and fs pair, using the fs constants declared here.
 */
package com.zaltatro.android.app.remixflutter.datacenter.statistics;

import http.StatusCodeException;

import com.zaltatro.datacollect.DataReporter;

import java.io.IOException;
import java.util.HashMap;

public class ApmReporter {

    public static int codeUnknown = 48112;
    public static int codeIo = 48120;
    public static int codeServer = 48117;
    public static int codeNetwork = 48115;
    public static int codeAuth = 48118;
    public static int codeParse = 48114;
    public static int codeTimeout = 48116;
    public static int codeLocal = 48119;


    public static String fsCode001 = "001";
    public static String fsCode002 = "002";
    public static String fsCode003 = "003";//未知错误
    public static String fsCode004 = "004";//文件IO错误
    public static String fsCode008 = "008";

    public static void reportFromMap(HashMap<String, Object> map) {
        // A missing type defaults to 0. datetime must be stored as an Integer and is widened to
        // long; a Long value throws ClassCastException.
        int type = map.containsKey("type") ? (Integer) map.get("type") : 0;
        ApmRecord record = new ApmRecord(type);
        int state = 0;
        if (map.containsKey("state")) {
            state = (Integer) map.get("state");
            record.setState(state);
        }
        if (map.containsKey("datetime")) {
            record.setDatetime((Integer) map.get("datetime"));
        }
        if (map.containsKey("extraInfo")) {
            HashMap<String, Object> extraInfo = (HashMap<String, Object>) map.get("extraInfo");
        }
        // te, position and fs are copied only when state is not 1. A missing state counts as 0 and
        // so takes this branch, while a state-1 record sends them as null.
        if (state != 1) {//not success
            if (map.containsKey("te"))
                record.setTe((String) map.get("te"));
            if (map.containsKey("position"))
                record.setPosition((String) map.get("position"));
            if (map.containsKey("fs"))
                record.setFs((String) map.get("fs"));
        }

        DataReporter.reportApm(record);
    }

    public static void reportSuccess(int apmCode, String te, String position, String fs, long duration) {
        ApmRecord record = new ApmRecord(apmCode);
        record.setDatetime(duration);
        record.setState(0);
        record.setFs(fs);
        record.setPosition(position);
        record.setTe(te);
        DataReporter.reportApm(record);
    }

    public static void reportError(int apmCode, Exception e, String position, long duration) {
        ApmRecord record = new ApmRecord(apmCode);
        record.setDatetime(duration);
        record.setState(0);
        // StatusCodeException is tested first, so one that is also an IOException still gets E3.
        // For example, status 404 gives te E3 and fs "404". Any other IOException gives E1 with
        // fsCode004. Everything else, including a null e since instanceof is false for null, gives
        // E4 with fsCode003.
        if (e instanceof StatusCodeException) {
            String apm_fs = String.valueOf(((StatusCodeException) e).getStatusCode());
            record.setTe("E3");
            record.setFs(apm_fs);
        } else if (e instanceof IOException) {
            record.setTe("E1");
            record.setFs(fsCode004);
        } else {
            record.setTe("E4");
            record.setFs(fsCode003);
        }
        record.setPosition(position);
        DataReporter.reportApm(record);
    }

    //Apm完全成功
    public static void reportCompleted(int apmCode, long duration) {
        // A completion record carries only type, state 1 and duration, so te, position and fs are
        // sent as null.
        ApmRecord record = new ApmRecord(apmCode);
        record.setDatetime(duration);
        record.setState(1);
        DataReporter.reportApm(record);
    }
}
