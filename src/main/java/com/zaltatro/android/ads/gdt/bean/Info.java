package com.zaltatro.android.ads.gdt.bean;

import java.util.List;

/**
 * The app an ad page offers, as the page's JSON gives it (filled by Gson): where its APK is
 * downloaded from, its package, the scheme that opens it, its name and logo, and the status
 * reports to send.
 */
public class Info {
    private String apkUrl;
    private String packageName;
    private String schema;
    private String appName;
    private String logoUrl;
    private List<ReportParam> reportParam;

    public String getApkUrl() {
        return apkUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSchema() {
        return schema;
    }

    public String getAppName() {
        return appName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public List<ReportParam> getReportParam() {
        return reportParam;
    }
}
