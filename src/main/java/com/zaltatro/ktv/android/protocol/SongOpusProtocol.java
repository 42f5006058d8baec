/*
 * Fetches opus data for a song by id, hash and singer name from the totalOpusNum endpoint, and
 * passes the ResponseResult or the failure to an optional callback. Unlike OpusNumProtocol, it
 * needs no login, reads no switch config and leaves the result unchanged.
 */
package com.zaltatro.ktv.android.protocol;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.accompany.ResponseResult;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

public class SongOpusProtocol extends BaseProtocol {

	public interface SongOpusCallback extends ResponseCallback<ResponseResult> {

	}

	public SongOpusProtocol(Context context) {
		super(context);

	}

	public void fetchSongOpus(int songId, String songHash, String singerName,
			final SongOpusCallback callback) {
		this.addParam("songHash", songHash);
		this.addParam("singerName", singerName);
		this.addParam("songId", songId);
		ConfigKey config = KtvConfigKeys.totalOpusNum;
		super.request(config, KtvConfigUrls.getListenGuideUrl(config),
				new ProtocolResponseListener(ResponseResult.class) {

					@Override
					public void onResponse(Object response, boolean fromCache) {
						handleResult((ResponseResult) response, fromCache);
					}

					// fromCache is accepted but not used; the result goes to the callback as is,
					// including null.
					public void handleResult(
							ResponseResult responseResult, boolean fromCache) {
						if (callback != null) {
							callback.onSuccess(responseResult);
						}
					}

					@Override
					public void onFailure(int code, String desc, ProtocolError error) {
						if (callback != null) {
							callback.onFail(code, desc, error);
						}
					}
				});
	}

}
