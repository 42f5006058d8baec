/*
 * Holds the values of an update reply: status, error details, force and version data, download and
 * patch URLs and hashes, and dialog and popup settings. Only toString reads the private fields
 * here; closeDialog is the only public field.
 */
package com.zaltatro.android.update;

public class UpdateResponse {

    private boolean isSuccess;
    private int status;
    private int errcode;
    private String error;
    private int forceUpdate;
    private int version;
    private String url;
    private String content;
    private String partner;
    private boolean isGray;
    private String title;
    private int alertMode;
    private boolean isDownLoaded;
    public boolean closeDialog;
    private long cacheTime;
    private boolean isUpdate;
    private boolean patchUpdate;//是否有补丁包
    private String apkHash;
    private String patchHash;
    private String patchUrl;

    private int popPageId;
    private int popIntervalMode;

    @Override
    public String toString() {
        // Labels follow the field names except isgray and isCloseDialog, and the output begins
        // with a name other than the class's. String values are wrapped in single quotes, so a
        // null one prints as 'null'.
        return "MiracleUpdateResponse{" +
                "isSuccess=" + isSuccess +
                ", status=" + status +
                ", errcode=" + errcode +
                ", error='" + error + '\'' +
                ", forceUpdate=" + forceUpdate +
                ", version=" + version +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", partner='" + partner + '\'' +
                ", isgray=" + isGray +
                ", alertMode=" + alertMode +
                ", title='" + title + '\'' +
                ", isDownLoaded=" + isDownLoaded +
                ", isCloseDialog=" + closeDialog +
                ", cacheTime=" + cacheTime +
                ", isUpdate=" + isUpdate +
                ", patchUpdate=" + patchUpdate +
                ", apkHash='" + apkHash + '\'' +
                ", patchHash='" + patchHash + '\'' +
                ", patchUrl='" + patchUrl + '\'' +
                ", popPageId=" + popPageId +
                ", popIntervalMode=" + popIntervalMode +
                '}';
    }
}
