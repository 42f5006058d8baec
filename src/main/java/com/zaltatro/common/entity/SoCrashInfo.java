package com.zaltatro.common.entity;

/** The record of a native (.so) crash kept for the next start: its content and its detail. */
public class SoCrashInfo {

    private final String content;
    private final String detail;

    public SoCrashInfo(String content, String detail) {
        this.content = content;
        this.detail = detail;
    }

    public String getContent() {
        return content;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        return "SoCrashInfo{content=" + content + ", detail=" + detail + "}";
    }
}
