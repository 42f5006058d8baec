package com.zaltatro.framework.mymusic.cloudlist;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesEncryptor;

import java.util.Hashtable;
import java.util.Map;

/**
 * A request to the cloud servers whose POST body is AES-encrypted. Each request draws its own
 * session value when it is made; the two halves of that value's MD5 are the body's key and iv,
 * which the request's BaseResponseHandler is given to read the answer, and the value itself goes
 * out in the "enckey" parameter, encrypted with the configured cloud list key.
 */
public abstract class BaseCloudRequest extends BaseRequest {
    protected String sessionKey;
    public String key;
    public String iv;

    public BaseCloudRequest() {
        ApiParams.create().generateKeyIv(new ApiParams.KeyIvCallback() {
            @Override
            public void onKeyIvGenerated(String aesKey, String aKey, String anIv) {
                sessionKey = aesKey;
                key = aKey;
                iv = anIv;
            }
        });
        params = new Hashtable<String, Object>();
    }

    /** The user that the request is made for; 0 for none. */
    protected long getUserId() {
        return 0;
    }

    /**
     * Fills params before the request goes out: the app's common parameters, the user and the
     * encrypted session value. Subclasses add theirs after calling this.
     */
    protected void buildParams() {
        params.clear();
        Map<String, String> common = ApiParams.create().putAppId("appid").putClientVer("clientver")
                .putMid("mid").putClientTime("clienttime").getParams();
        params.putAll(common);
        params.put("userid", getUserId());
        params.put("enckey", AesEncryptor.encrypt(sessionKey,
                ConfigManager.getInstance().getConfig(ConfigKeys.CLOUD_LIST_KEY)));
    }

    /** The signature of the parameters and the body, signed with the app key. */
    protected String getSignatureString(Map<String, ?> params, String body) {
        return ApiParams.signMap(params, body);
    }

    /** Whether the server at this address wants the user's last area; none does by default. */
    protected boolean needAreaParams(String url) {
        return false;
    }

    @Override
    public String getGetRequestParams() {
        buildParams();
        return super.getGetRequestParams();
    }

    /** The body's key, for the response handler. */
    public String getProtocolName() {
        return key;
    }

    /** The body's iv, for the response handler. */
    public String getResponseMethodName() {
        return iv;
    }

    public String getCryptKey() {
        return key;
    }

    public String getCryptIv() {
        return iv;
    }
}
