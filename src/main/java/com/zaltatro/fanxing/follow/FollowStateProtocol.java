/*
 * Asks the server for the follow status between the current user and another user, and hands the
 * parsed FxFollowStatusBean or the failure to the caller's callback. The request is built through
 * the inherited HttpRequest: put() adds the parameter, then request() sends it to a URL read once
 * from ConfigManager. A null callback is allowed; the result is then only logged.
 */
package com.zaltatro.fanxing.follow;

import android.content.Context;

import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.fanxing.pro.net.ResponseListener;
import com.zaltatro.fanxing.util.FxLog;

/**
 * 获取用户关注状态
 */
public class FollowStateProtocol extends HttpRequest {

	/**
	 * Read once when the class loads, so a later config change does not reach this URL.
	 */
	private static final String followStateUrl=ConfigManager.getInstance().getConfig(FanxingKeys.followStatus);
	// 回调函数
	public interface FollowStateCallback extends ResponseListener<FxFollowStatusBean> {

	}

	public FollowStateProtocol(Context cxt) {
		super(cxt);
	}

	/**
	 * usrId is only logged; the server sees just the followed user's id.
	 */
	public void fetchFollowState(long usrId, long followUserId, final FollowStateCallback callback) {
		put("userId", followUserId);// userId字段传被关注人的Id
		DebugLog.debug("FollowStateProtocol","usrId:"+usrId+" followUserId:"+followUserId);
		super.request(FanxingKeys.followStatus, followStateUrl, new DataCallback(FxFollowStatusBean.class) {

			@Override
			public void success(final Object result, long useTime) {
				// DataCallback was built with FxFollowStatusBean.class, so the result is cast
				// straight to that type.
				onFollowStateSuccess((FxFollowStatusBean) result, useTime);
			}

			public void onFollowStateSuccess(FxFollowStatusBean result, long useTime) {
				FxLog.debug("success");
				if (callback != null) {
					callback.success(result);
				}
			}

			@Override
			public void fail(int methodId, String errMsg, ErrorType errType) {
				FxLog.debug("failed " + errMsg + " errType:" + errType);
				if (callback != null) {
					callback.fail(methodId, errMsg, errType);
				}
			}
		});
	}

}
