package com.zaltatro.common.msgcenter.protocol;

import com.zaltatro.common.config.ConfigKey;

/**
 * Uploads a file of a chat message (a voice message, say) to the file store; its address is the
 * config value of "msg.bss.upload.file". The upload is retried as the constructor says.
 */
public class FileUploader extends BaseFileUploadProtocol {
    static final ConfigKey UPLOAD_URL = new ConfigKey("msg.bss.upload.file");

    /** retryCount more attempts after a failed one, retryDelay ms apart. */
    public FileUploader(int retryCount, int retryDelay) {
        super(retryCount, retryDelay);
    }

    @Override
    public ConfigKey getConfigKey() {
        return UPLOAD_URL;
    }

    @Override
    public String getModuleName() {
        return "uploadMsgFile";
    }

    @Override
    public String getType() {
        return "";
    }
}
