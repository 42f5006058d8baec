package com.zaltatro.common.entity;

/**
 * A crash report as the crash reporter sends it: a title, the crash's content and detail, its
 * code and its type ("java" or "native"). getContent() gives the whole report text.
 */
public class CrashReportData {

    private final String content;
    private final String detail;
    private String title;
    private String code;
    private String type;

    public CrashReportData(String content, String detail) {
        this.content = content;
        this.detail = detail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /** The title, the code, the content and the detail, as one text. */
    public String getContent() {
        StringBuilder sb = new StringBuilder();
        if (title != null) {
            sb.append(title);
        }
        if (code != null) {
            sb.append("<br />code: ").append(code);
        }
        sb.append("<br />").append(content == null ? "" : content);
        if (detail != null && detail.length() > 0) {
            sb.append("<br />").append(detail);
        }
        return sb.toString();
    }
}
