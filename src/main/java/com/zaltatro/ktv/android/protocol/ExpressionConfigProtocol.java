/*
 * Requests the emoji expression configuration for one player and passes the parsed
 * KtvExpressionConfigInfo, or the failure, to an optional callback. The request goes through
 * BaseProtocol with caching turned on, so a reply may come from cache, and the fromCache flag is
 * not passed on to the caller.
 */
package com.zaltatro.ktv.android.protocol;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.main.entity.KtvExpressionConfigInfo;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**
 * 表情配置协议
 */

public class ExpressionConfigProtocol extends BaseProtocol {

	public ExpressionConfigProtocol(Context context) {
		super(context);
	}

	/**
	 * Returning true turns on BaseProtocol caching for each request this class makes.
	 */
	@Override
	protected boolean useCache() {
		return true;
	}

	/**
	 * Adds playerId as a parameter, then sends the ktvEmoji key with its sing7 URL. The callback
	 * is used inside the listener and is also passed as the last argument to requestWithCallback.
	 */
	public void fetchExpressionConfig(long playerId,
			final ExpressionConfigCallback callback) {
		this.addParam("playerId", playerId);
		ConfigKey config = KtvConfigKeys.ktvEmoji;
		super.requestWithCallback(config, KtvConfigUrls.getSing7Url(config),
				new ProtocolResponseListener<KtvExpressionConfigInfo>(
						KtvExpressionConfigInfo.class) {

					@Override
					public void onResponse(KtvExpressionConfigInfo info, boolean fromCache) {
						if (callback != null) {
							callback.onSuccess(info);
						}
					}

					@Override
					public void onFailure(int code, String desc, ProtocolError error) {
						if (callback != null) {
							callback.onFail(code, desc, error);
						}
					}
				}, callback);
	}

	public interface ExpressionConfigCallback extends
			ResponseCallback<KtvExpressionConfigInfo> {

	}
}
