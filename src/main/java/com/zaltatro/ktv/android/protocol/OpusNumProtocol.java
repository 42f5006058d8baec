/*
 * Fetches opus count data for a song, and a config switch chooses both the endpoint and how the
 * ResponseResult is changed before it reaches the optional callback. Mode 0 needs a logged-in user
 * id and copies the red point number into the total. Mode 1 uses the total opus endpoint and marks
 * the switch open.
 */
package com.zaltatro.ktv.android.protocol;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.dto.sing.accompany.ResponseResult;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

public class OpusNumProtocol extends BaseProtocol {

	public interface OpusNumCallback extends ResponseCallback<ResponseResult> {

	}

	public OpusNumProtocol(Context context) {
		super(context);

	}

	//配置开关，决定请求的地址和对结果的处理
	private int switchMode;

	public void fetchOpusNum(int songId, String songHash, String singerName,
			final OpusNumCallback callback) {
		// Read again from the microphoneNum config on every call, defaulting to 0; the response
		// listener reads this field when the reply arrives.
		switchMode = ConfigManager.getInstance().getInt(
				KtvConfigKeys.microphoneNum, 0);
		if (switchMode == 0) {
			long playerId = GlobalUser2.getKugouUserId();
			// In mode 0 with no logged-in user (id 0 or less), the method returns before any
			// request and never calls the callback.
			if (playerId <= 0) {
				return;
			}
			this.addParam("playerId", playerId);
		}
		this.addParam("songHash", songHash);
		this.addParam("singerName", singerName);
		this.addParam("songId", songId);
		ConfigKey config = KtvConfigKeys.microphoneRedPointNum;
		// Any value other than 1 keeps the red point key; a value such as 2 sends no playerId and
		// leaves the result unchanged.
		if (switchMode == 1) {
			config = KtvConfigKeys.totalOpusNum;
		}
		super.request(config, KtvConfigUrls.getListenGuideUrl(config),
				new ProtocolResponseListener<ResponseResult>(
						ResponseResult.class) {

					@Override
					public void onResponse(ResponseResult responseResult, boolean fromCache) {
						// A null result skips both changes and is still delivered to the callback
						// as null.
						if (responseResult != null && switchMode == 0) {
							responseResult.setTotalOpusNum(responseResult
									.getRedPointNum());
						} else if (responseResult != null && switchMode == 1) {
							responseResult.setIsSwitchOpen(1);
						}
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
