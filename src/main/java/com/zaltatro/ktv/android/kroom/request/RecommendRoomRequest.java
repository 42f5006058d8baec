/*
 * Fetches a page of recommended card rooms for the current player and passes the RecommendRoomList
 * or the failure to the callback. It derives a birth year from the stored birthday text as
 * CenterRoomListRequest does, but parses it with CommonUtil.parseIntOrDefault. It also adds the
 * player id from GlobalUser2. There is no refresh path, so every call goes through
 * sendRequestWithOption, and useCache returns false.
 */
package com.zaltatro.ktv.android.kroom.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.kroom.entity.RecommendRoomList;
import com.zaltatro.ktv.android.kroom.request.base.BaseKRoomRequest;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.framework.common.sign.PreferenceUtil;

public class RecommendRoomRequest extends BaseKRoomRequest {

    public RecommendRoomRequest(Context context) {
        super(context, 0);
    }

    public void fetchRecommendList(
            final RecommendRoomCallback callback, int pageIndex, int pageSize) {
        String birthdayInfo = PreferenceUtil.getString(
                "kroom_player_birthday_info", "");
        int birthdayYear = 0;
        try {
            if (!TextUtils.isEmpty(birthdayInfo)) {
                String[] parts = birthdayInfo.split("-");
                // The part before the first '-' is parsed with 0 as the default. The year is sent
                // only when it is above 0, so "1988-03-02" sends 1988. The surrounding catch keeps
                // any exception from the lookup from stopping the request.
                birthdayYear = CommonUtil.parseIntOrDefault(parts[0], 0);
            }
        } catch (Exception e) {
            // ignore
        }

        addParam("page_size", pageSize);
        addParam("page_index", pageIndex);
        // Taken from GlobalUser2 at call time rather than from the caller.
        addParam("user_id", GlobalUser2.getKtvPlayerId());
        if (birthdayYear > 0) {
            addParam("birthday", birthdayYear);
        }

        ConfigKey configKey = KtvConfigKeys.recommendCardRoomList;
        String url = KtvConfigUrls.getBaseUrl(configKey);
        // The listener is raw, so onResponse receives an Object and casts it to RecommendRoomList,
        // the class given to the listener's constructor.
        super.sendRequestWithOption(configKey, url, false, new ProtocolResponseListener(RecommendRoomList.class) {
            @Override
            public void onResponse(Object result, boolean isSuccess) {
                handleSuccess((RecommendRoomList) result, isSuccess);
            }

            public void handleSuccess(RecommendRoomList result, boolean isSuccess) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int status, String message, ProtocolError error) {
                if (callback != null) {
                    callback.onFail(status, message, error);
                }
            }
        });
    }

    @Override
    protected boolean useCache() {
        // Returns false, while RoomListRequest and TagRoomListRequest return true and
        // CenterRoomListRequest returns true only for page 0.
        return false;
    }

    public interface RecommendRoomCallback extends ResponseCallback<RecommendRoomList> {
    }
}
