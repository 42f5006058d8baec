package com.zaltatro.android.musiccloud.collection;

import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.protocol.AbstractNetRequest;

import java.util.Hashtable;

/**
 * A POST to the music cloud's collection service. Its query carries the app's client parameters
 * and the encrypted "p" parameter, whose making gives the key and IV (aesKey, aesIv) that the body
 * is encrypted with and the answer decrypted with (see ResponseCallback).
 */
public abstract class PostRequest extends AbstractNetRequest {
    protected String aesKey;
    protected String aesIv;

    protected PostRequest() {
        ApiParams client = ApiParams.create().putAppId().putClientVer().putClientTime().putMid().putUuid()
                .putDfid().putEncryptedParams(new ApiParams.KeyIvListener() {
                    @Override
                    public void onKeyIv(String key, String iv) {
                        aesKey = key;
                        aesIv = iv;
                    }
                }, "p");
        setParams(new Hashtable<String, Object>(client.getParams()));
    }

    @Override
    public String getRequestType() {
        return "POST";
    }
}
