/*
 * Base for requests that AES-encrypt their payload and sign their parameters with a shared
 * ApiParams. The signer's KeyIvListener writes the key and iv it delivers into this object's
 * fields. Both encryptPayload and createRequestCrypto then check those fields with
 * AppUtils.require before using them.
 */
package com.zaltatro.android.userCenter.newest.request;

import android.text.TextUtils;

import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.framework.mymusic.cloudlist.AesGsonConverterFactory;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

/**
 * encryptKey and encryptIv start empty and are filled only through onKeyIv.
 */
public abstract class SignedRequestBase {
	/**
	 * Declared before paramSigner, so these empty defaults are assigned first and cannot overwrite
	 * a key delivered while buildParamSigner runs.
	 */
	private String encryptKey = "";
	private String encryptIv = "";

	protected ApiParams paramSigner = buildParamSigner();

	private ApiParams buildParamSigner() {
		return ApiParams.create().putAppId(new String[]{"appid"}).putClientVer(new String[]{"clientver"}).putClientTime("clienttime").putMid("mid").putDfid("dfid").putEncryptedParams(new ApiParams.KeyIvListener() {
			@Override
			public void onKeyIv(String key, String iv) {
				encryptKey = key;
				encryptIv = iv;
			}
		}, "p");
	}

	protected String encryptPayload(String payload) throws Exception {
		// Key and iv must both have been delivered by onKeyIv before encrypting.
		AppUtils.require(!TextUtils.isEmpty(encryptKey) && !TextUtils.isEmpty(encryptIv));
		// The AES output for the UTF-8 payload is passed through EncodeUtils.encode before being
		// returned.
		return EncodeUtils.encode(AesCipher.encrypt(payload, "UTF-8", encryptKey, encryptIv));
	}

	protected c.f_2.a_2 createRequestCrypto() {
		AppUtils.require(!TextUtils.isEmpty(encryptKey) && !TextUtils.isEmpty(encryptIv));
		return AesGsonConverterFactory.create(encryptKey, encryptIv);
	}
}
