package com.zaltatro.common.msgcenter.entity;

/**
 * The answer of a file upload: status 1 on success, else the error code, and the uploaded file's
 * url and name. A missing file gives status -1 without a request.
 */
public class UploadResult {

    /** The uploaded file. */
    public static class Data {
        private String fileUrl;
        private String fileName;

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }

    private int status;
    private int errorCode;
    private final Data data = new Data();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Data getData() {
        return data;
    }
}
