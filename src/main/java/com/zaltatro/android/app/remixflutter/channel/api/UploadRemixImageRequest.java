/*
 * Describes a Remix image upload for BaseFileUploadProtocol. The retry count and connection
 * timeout in milliseconds go straight to the base class. The request reports the
 * REMIX_IMAGE_UPLOAD config key and the module name uploadRemixImage.
 */
package com.zaltatro.android.app.remixflutter.channel.api;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.msgcenter.protocol.BaseFileUploadProtocol;

/**
 * 上传Remix图片请求
 */
public class UploadRemixImageRequest extends BaseFileUploadProtocol {

    public UploadRemixImageRequest(int retryCount, int connectionTimeoutMs) {
        super(retryCount, connectionTimeoutMs);
    }

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKeys.REMIX_IMAGE_UPLOAD;
    }

    @Override
    public String getType() {
        return "";
    }

    @Override
    public String getModuleName() {
        return "uploadRemixImage";
    }
}
