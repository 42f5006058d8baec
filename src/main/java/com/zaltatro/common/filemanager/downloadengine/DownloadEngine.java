package com.zaltatro.common.filemanager.downloadengine;

/**
 * The download engine of the file service: the proxy that its transfers go through, as the file
 * service's receiver hands it on from the system's proxy settings.
 */
public class DownloadEngine {
    private String proxyHost;
    private int proxyPort = -1;

    /** A null or empty host (the system's port is then -1) means a direct connection. */
    public synchronized void setProxy(String host, int port) {
        this.proxyHost = host;
        this.proxyPort = port;
    }
}
