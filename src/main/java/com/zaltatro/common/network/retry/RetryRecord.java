/*
 * Holds the outcome of one request attempt: its url, host, ip, status code, error and time, with
 * the protocol name reduced to a small integer code. toString renders the record as one
 * brace-wrapped, comma-separated line.
 */
package com.zaltatro.common.network.retry;

import android.text.TextUtils;

public class RetryRecord {

    private String url;

    private String host;

    private String ip;

    private int code;

    private Throwable error;

    private long time;

    private int protocol;

    /**
     * The protocol match is exact and case-sensitive, so "H2" or "QUIC" becomes 3, not 1 or 2.
     */
    public RetryRecord(String url, String host, String ip, int code, Throwable error, long time, String protocol) {
        this.url = url;
        this.host = host;
        this.ip = ip;
        this.code = code;
        this.error = error;
        this.time = time;
        // 0 = unknown, 1 = h2, 2 = quic, 3 = other
        if (protocol == null) this.protocol = 0;
        else if ("h2".equals(protocol)) this.protocol = 1;
        else if ("quic".equals(protocol)) this.protocol = 2;
        else this.protocol = 3;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        builder.append(url).append(",");
        builder.append(host).append(",");
        // A null or empty ip is printed as "none".
        builder.append(TextUtils.isEmpty(ip)?"none":ip).append(",");
        builder.append(code).append(",");
        // Protocol is written before time, which is not the constructor's argument order.
        builder.append(protocol).append(",");
        builder.append(time).append(",");
        // A null error is printed as "success"; otherwise the Throwable's own string form is used.
        builder.append(error==null?"success":error).append("}");
        return builder.toString();
    }
}
