package com.zaltatro.android.ads.gdt.bean;

/**
 * One status report of an advertised app: the status it is for (1 download started, 2 download
 * finished, 3 install started, 4 installed, 5 opened...) and the URL to call when it happens.
 * Filled by Gson from the ad page's JSON.
 */
public class ReportParam {
    private int type;
    private String reportUrl;

    public int getType() {
        return type;
    }

    public String getReportUrl() {
        return reportUrl;
    }
}
