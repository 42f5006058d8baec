/*
 * Plain data holder pairing a target host and file details with a label; every field is public and
 * assigned directly, with no validation.
 */
package com.zaltatro.common.filemanager.downloadengine;

public class DownloadRequest {

    public HostInfo hostInfo;
    public FileInfo fileInfo;
    public String label;

    public DownloadRequest() {
        // The label starts empty, not null, while hostInfo and fileInfo stay null until assigned.
        this.label = "";
    }

    public static class HostInfo {
        public String host;
        public int port;
        public String protocol;

        public HostInfo(String host, int port, String protocol) {
            this.host = host;
            this.port = port;
            this.protocol = protocol;
        }
    }

    public static class FileInfo {
        public long fileLength;
        public String fileName;

        public FileInfo(long fileLength, String fileName) {
            this.fileLength = fileLength;
            this.fileName = fileName;
        }
    }
}
