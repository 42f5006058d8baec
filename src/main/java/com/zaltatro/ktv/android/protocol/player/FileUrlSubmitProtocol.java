/*
 * Submits an uploaded avatar file URL to the URL under the updateAvatar config key and reports the
 * server's Boolean reply. The single fileurl parameter is added first, then BaseProtocol sends the
 * request with a listener that forwards success or error to the optional callback.
 */
package com.zaltatro.ktv.android.protocol.player;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/** 头像上传地址提交
 */
public class FileUrlSubmitProtocol extends BaseProtocol {
    public FileUrlSubmitProtocol(Context context) {
        super(context);
    }

    public void uploadFileUrl(String fileUrl,FileUrlSubmitCallback callback){
        // The key is the lower-case fileurl; the cast binds the String to addParam's Object
        // overload.
        addParam("fileurl", (Object) fileUrl);
        ConfigKey configKey = com.zaltatro.ktv.android.common.constant.KtvConfigKeys.updateAvatar;
        super.request(configKey,
               com.zaltatro.ktv.android.common.constant.KtvConfigUrls.getSing7Url(configKey),
                new ProtocolResponseListener<Boolean>(Boolean.class) {
                    @Override
                    public void onResponse(Boolean aBoolean, boolean isFromCache) {
                        // A null callback is allowed; the reply is then dropped.
                        if (callback != null) {
                            callback.onSuccess(aBoolean);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, ProtocolError protocolError) {
                        // Errors pass through unchanged, with no retry.
                        if (callback != null) {
                            callback.onFail(errorCode, errorMessage, protocolError);
                        }
                    }
                });
    }

    /**
     * Fixes ResponseCallback's result type to Boolean.
     */
    public interface FileUrlSubmitCallback extends ResponseCallback<Boolean> {
    }
}
