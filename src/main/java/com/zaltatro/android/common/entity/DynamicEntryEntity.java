package com.zaltatro.android.common.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The dynamic entrances the server turns on for this user (a red packet, a live-singing entry,
 * launcher shortcuts): {"status":1,"error":"","errorCode":0,"data":[{"key":..,"type":..,
 * "target":..,"extra":..}]}. toJSONString writes it back in that form.
 */
public class DynamicEntryEntity {
    private int status;
    private String error;
    private int errorCode;
    private List<DataEntity> data;

    /** The server answered with status 1. */
    public boolean isSuc() {
        return status == 1;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    /** This answer as the server's JSON. */
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("error", error == null ? "" : error);
            json.put("errorCode", errorCode);
            JSONArray array = new JSONArray();
            if (data != null) {
                for (DataEntity entry : data) {
                    array.put(toJSON(entry));
                }
            }
            json.put("data", array);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /** One entrance as the server's JSON object. */
    public static String dataToJSONString(DataEntity entry) {
        return toJSON(entry).toString();
    }

    private static JSONObject toJSON(DataEntity entry) {
        JSONObject json = new JSONObject();
        if (entry == null) {
            return json;
        }
        try {
            json.put("key", entry.key == null ? "" : entry.key);
            json.put("type", entry.type);
            json.put("target", entry.target == null ? "" : entry.target);
            json.put("extra", entry.extra == null ? "" : entry.extra);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /** One entrance: its key (such as "red_package"), its type, where it leads and its extra data. */
    public static class DataEntity {
        private String key;
        private int type;
        private String target;
        private String extra;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }
    }
}
