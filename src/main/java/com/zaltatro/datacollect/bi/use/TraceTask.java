package com.zaltatro.datacollect.bi.use;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * One trace event of a function; subclasses give its parameters as the text that is reported.
 */
public abstract class TraceTask {
    protected TraceFunction traceFunction;

    protected TraceTask(TraceFunction function) {
        this.traceFunction = function;
    }

    public TraceFunction getTraceFunction() {
        return traceFunction;
    }

    /** The event's parameters as they are reported. */
    public abstract String toJson();

    /** Puts the value under the key unless it is null or empty. */
    protected void putValue(String key, String value, Hashtable<String, Object> params) {
        if (value != null && value.length() != 0) {
            params.put(key, value);
        }
    }

    /** The parameters as a GET query string: key=value pairs, URL-encoded, joined by "&". */
    protected String getGetRequestParams(Hashtable<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
