package com.zaltatro.android.app.remixflutter.channel;

import java.util.HashMap;
import java.util.Map;

/**
 * A server reply as ApiConverterFactory parses it: status (1 is success), error code and message,
 * the data as maps and lists, and the total count. toFlutterResponse gives the map that the
 * Flutter side receives under "success".
 */
public class FlutterChannelResponse {
    private int status;
    private int errcode;
    private String errmsg;
    private Object data;
    private int total;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public Map<String, Object> toFlutterResponse() {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        map.put("errCode", errcode);
        map.put("errMsg", errmsg);
        map.put("data", data);
        map.put("total", total);
        return map;
    }

    @Override
    public String toString() {
        return "FlutterChannelResponse{status=" + status + ", errcode=" + errcode + ", errmsg=" + errmsg
                + ", total=" + total + ", data=" + data + "}";
    }
}
