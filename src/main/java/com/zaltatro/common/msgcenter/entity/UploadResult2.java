package com.zaltatro.common.msgcenter.entity;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;

/**
 * The answer of an upload to the file store (BSS): status 1 on success, else the error code, and
 * where the file now lives: its bucket, its file name in the bucket, its hash and etag. The file's
 * address is http://&lt;bucket&gt;.&lt;host&gt;/&lt;filename&gt;. A missing file gives status -1
 * without a request; an answer that cannot be read gives status 0.
 */
public class UploadResult2 {

    /** Where the uploaded file is stored. */
    public static class Data {
        private String bucket;
        private String filename;
        private String hash;
        private String etag;

        /** The bucket, which is also the first part of the file's host name. */
        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        /** The file's name (its path) in the bucket. */
        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getEtag() {
            return etag;
        }

        public void setEtag(String etag) {
            this.etag = etag;
        }

        /**
         * The uploaded picture's address, http://&lt;bucket&gt;.&lt;image host&gt;/&lt;filename&gt;, the
         * host from the config (IMAGE_HOST); null before an answer gave the file name.
         */
        public String getUrl() {
            if (TextUtils.isEmpty(filename)) {
                return null;
            }
            String host = ConfigManager.getInstance().getConfig(ConfigKeys.IMAGE_HOST);
            if (TextUtils.isEmpty(host)) {
                host = "bssdl.example";
            }
            return "http://" + bucket + "." + host + "/" + filename;
        }
    }

    private int status;
    private int errorCode;
    private final Data data = new Data();

    public boolean isSuccess() {
        return status == 1;
    }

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

    /** Never null; its fields stay null until an answer fills them. */
    public Data getData() {
        return data;
    }
}
