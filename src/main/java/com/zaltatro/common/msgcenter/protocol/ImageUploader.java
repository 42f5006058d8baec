package com.zaltatro.common.msgcenter.protocol;

import com.zaltatro.common.config.ConfigKey;

/**
 * Uploads a picture of a chat message to the file store; its address is the config value of
 * "msg.bss.upload.image". The upload is retried as the constructor says.
 */
public class ImageUploader extends BaseFileUploadProtocol {
    static final ConfigKey UPLOAD_URL = new ConfigKey("msg.bss.upload.image");

    /** retryCount more attempts after a failed one, retryDelay ms apart. */
    public ImageUploader(int retryCount, int retryDelay) {
        super(retryCount, retryDelay);
    }

    @Override
    public ConfigKey getConfigKey() {
        return UPLOAD_URL;
    }

    @Override
    public String getModuleName() {
        return "uploadMsgImage";
    }

    @Override
    public String getType() {
        return "";
    }
}
