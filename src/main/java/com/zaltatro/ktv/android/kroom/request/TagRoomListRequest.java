/*
 * Requests a page of rooms for one tag type under the tagRoom config key and forwards the RoomList
 * or the error through a CenterRoomListCallback. It sends the same paging, tag_type and is_grabmic
 * parameters as RoomListRequest, but no gender. A refresh registers the listener and calls
 * requestByKey, and other loads use sendRequestWithOption. useCache is true for every page.
 */
package com.zaltatro.ktv.android.kroom.request;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.kroom.entity.RoomList;
import com.zaltatro.ktv.android.kroom.request.base.BaseKRoomRequest;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;

public class TagRoomListRequest extends BaseKRoomRequest {

    public TagRoomListRequest(Context context) {
        super(context, 0);
    }

    public void requestTagRoomList(
            final CenterRoomListRequest.CenterRoomListCallback callback,
            boolean isRefresh, int pageIndex, int pageSize, int tagType) {
        addParam("page_size", pageSize);
        addParam("page_index", pageIndex);
        addParam("tag_type", tagType);
        // Sent as the string "1" rather than an int, the same value that the other room list
        // requests send.
        addParam("is_grabmic", (Object) "1");

        ConfigKey configKey = KtvConfigKeys.tagRoom;
        String url = KtvConfigUrls.getBaseUrl(configKey);
        ProtocolResponseListener<RoomList> listener = new ProtocolResponseListener<RoomList>(RoomList.class) {
            @Override
            public void onResponse(RoomList result, boolean isSuccess) {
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
            // requestByKey takes no listener, so setResponseListener has to run first.
            setResponseListener(listener);
            requestByKey(configKey);
        } else {
            super.sendRequestWithOption(configKey, url, false, listener);
        }
    }

    @Override
    protected boolean useCache() {
        // Unlike CenterRoomListRequest, the answer does not depend on the page index.
        return true;
    }
}
