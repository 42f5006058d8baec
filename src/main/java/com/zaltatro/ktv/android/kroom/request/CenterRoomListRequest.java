/*
 * Fetches one page of the center room list. It derives a year from a stored birthday string, adds
 * paging, grab-mic and optional birthday parameters, times the call with ApmReporter, and forwards
 * the RoomList or the error to the caller's callback. A refresh registers the listener and then
 * goes through requestByKey; other loads go through sendRequestWithOption. The page index is also
 * kept in a field that useCache answers from, so only page 0 reports that the cache is used.
 */
package com.zaltatro.ktv.android.kroom.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.kroom.entity.RoomList;
import com.zaltatro.ktv.android.kroom.request.base.BaseKRoomRequest;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;
import com.zaltatro.ktv.framework.common.sign.PreferenceUtil;

public class CenterRoomListRequest extends BaseKRoomRequest {

    /**
     * Holds the page index last passed to requestCenterList. useCache answers from it, so it is
     * assigned before the request is sent.
     */
    private int pageIndex = 0;

    public CenterRoomListRequest(Context context) {
        super(context, 0);
    }

    public void requestCenterList(
            final CenterRoomListCallback callback,
            boolean isRefresh, int pageIndex, int pageSize) {
        String birthdayInfo = PreferenceUtil.getString(
                "kroom_player_birthday_info", "");
        int birthdayYear = 0;
        try {
            if (!TextUtils.isEmpty(birthdayInfo)) {
                String[] parts = birthdayInfo.split("-");
                // Only the text before the first '-' is parsed, so "1990-05-12" gives 1990. A
                // non-numeric value throws, the exception is caught, and the year stays 0, so no
                // birthday parameter is sent.
                birthdayYear = Integer.parseInt(parts[0]);
            }
        } catch (Exception e) {
            // ignore
        }

        this.pageIndex = pageIndex;

        addParam("page_size", pageSize);
        addParam("page_index", pageIndex);
        addParam("is_grabmic", (Object) "1");
        if (birthdayYear > 0) {
            addParam("birthday", birthdayYear);
        }

        ConfigKey configKey = KtvConfigKeys.roomList;
        String url = KtvConfigUrls.getBaseUrl(configKey);

        // Starts timing under the same key and second argument that recordDuration uses in
        // onResponse. A failure records neither the flag nor a duration.
        ApmReporter.getInstance().startTiming(ApmDataEnum.APM_KTV_KROOM_CENTER_CENTER_LIST, -2L);
        ApmReporter.getInstance().putString(ApmDataEnum.APM_KTV_KROOM_CENTER_CENTER_LIST, "para", "" + pageIndex);

        ProtocolResponseListener<RoomList> listener = new ProtocolResponseListener<RoomList>(RoomList.class) {
            @Override
            public void onResponse(RoomList result, boolean isSuccess) {
                ApmReporter.getInstance().putFlag(ApmDataEnum.APM_KTV_KROOM_CENTER_CENTER_LIST, true);
                ApmReporter.getInstance().recordDuration(ApmDataEnum.APM_KTV_KROOM_CENTER_CENTER_LIST, -2L);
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
            // requestByKey takes no listener, so the listener has to be registered first for the
            // refresh path to deliver its result.
            setResponseListener(listener);
            requestByKey(configKey);
        } else {
            super.sendRequestWithOption(configKey, url, false, listener);
        }
    }

    @Override
    protected ApmDataEnum getApmType() {
        return ApmDataEnum.APM_KTV_KROOM_CENTER_CENTER_LIST;
    }

    @Override
    protected boolean useCache() {
        // For example, page 0 returns true and page 1 returns false.
        return pageIndex == 0;
    }

    /**
     * Declares onFilterChanged on top of the success and failure methods, but this file only calls
     * onSuccess and onFail. RoomListRequest and TagRoomListRequest also take this callback type.
     */
    public interface CenterRoomListCallback extends ResponseCallback<RoomList> {
        void onFilterChanged(boolean hasFilter);
    }
}
