/*
 * Requests a page of rooms for one tag type under the makeFriends config key, including the user's
 * gender. It forwards the RoomList or the error through a CenterRoomListCallback. As in the other
 * list requests, a refresh registers the listener before requestByKey, and other loads go through
 * sendRequestWithOption. useCache is true for every page, not only page 0 as in
 * CenterRoomListRequest.
 */
package com.zaltatro.ktv.android.kroom.request;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.kroom.entity.RoomList;
import com.zaltatro.ktv.android.kroom.request.base.BaseKRoomRequest;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;

public class RoomListRequest extends BaseKRoomRequest {

    public RoomListRequest(Context context) {
        super(context, 0);
    }

    public void requestRoomList(
            final CenterRoomListRequest.CenterRoomListCallback callback,
            boolean isRefresh, int pageIndex, int pageSize, int tagType) {
        addParam("page_size", pageSize);
        addParam("page_index", pageIndex);
        addParam("tag_type", tagType);
        addParam("is_grabmic", (Object) "1");
        // 2 is the value given to getSexOrDefault as its default, and whatever it returns is sent
        // as gender.
        int gender = GlobalUser2.getSexOrDefault(2);
        addParam("gender", gender);

        ConfigKey configKey = KtvConfigKeys.makeFriends;
        String url = KtvConfigUrls.getBaseUrl(configKey);
        ProtocolResponseListener<RoomList> listener = new ProtocolResponseListener<RoomList>(RoomList.class) {
            @Override
            public void onResponse(RoomList result, boolean isSuccess) {
                // Only onSuccess and onFail are called. The onFilterChanged method of this
                // callback type is never reached from here.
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
        };

        if (isRefresh) {
            setResponseListener(listener);
            requestByKey(configKey);
        } else {
            super.sendRequestWithOption(configKey, url, false, listener);
        }
    }

    @Override
    protected boolean useCache() {
        return true;
    }
}
