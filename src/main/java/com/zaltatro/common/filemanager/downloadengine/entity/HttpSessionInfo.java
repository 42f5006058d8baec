/*
 * Exposes details of one HTTP connection: requested host, resolved host, final IP, an error number
 * and an HTTP error code. The class declares only getters, with no constructor or setters. Within
 * this class the strings therefore start null and both codes start at 0.
 */
package com.zaltatro.common.filemanager.downloadengine.entity;

public class HttpSessionInfo
{
    private String connectHost;

    private String connectResolvedHost;

    private String finalConnectIP;

    private int errorNumber;

    private int httpErrorCode;

    public String getConnectHost() {
        return this.connectHost;
    }

    public String getConnectResolvedHost() {
        return this.connectResolvedHost;
    }

    public String getFinalConnectIP() {
        return this.finalConnectIP;
    }

    public int getHttpErrorCode() {
        return this.httpErrorCode;
    }

    public int getErrorNumber() {
        return this.errorNumber;
    }
}
