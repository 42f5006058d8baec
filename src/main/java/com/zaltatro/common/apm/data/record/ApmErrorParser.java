package com.zaltatro.common.apm.data.record;

/**
 * Turns a client-side failure code into the APM record that reports it: error type "E1" (the
 * request failed before a response came), the code, and a detail text.
 */
public class ApmErrorParser {

    public static final String TYPE_CLIENT = "E1";

    public static ApmRecord parse(int code, String detail) {
        return parse(String.valueOf(code), detail);
    }

    public static ApmRecord parse(String code, String detail) {
        ApmRecord record = new ApmRecord(TYPE_CLIENT, code);
        record.setErrorDetail(detail);
        return record;
    }

    public static ApmRecord createRecord(int code, String detail) { return parse(code, detail); }
    public static ApmRecord create(int code, String detail) { return parse(code, detail); }
}
