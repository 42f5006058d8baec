package com.zaltatro.ktv.android.protocol.room;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.dto.sing.main.KroomUserStatus;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks which of the given users are in a karaoke room now. The answer's data is the list of
 * their statuses, handed on keyed by user id. After cancel, an answer still on its way is dropped.
 */
public class RoomUserStatusProtocol extends BaseProtocol {

    public interface UserStatusCallback {
        void onSuccess(Map<Long, KroomUserStatus> data);

        void onError(int errorCode, String failReason, ProtocolError error);
    }

    private volatile boolean cancelled;

    public RoomUserStatusProtocol(Context context) {
        super(context);
    }

    public void request(List<Long> userIds, final UserStatusCallback callback) {
        cancelled = false;
        addParam("player_ids", TextUtils.join(",", userIds));
        sendRequest(KtvConfigKeys.kroomStatus, KtvConfigUrls.getBaseUrl(KtvConfigKeys.kroomStatus),
                new ProtocolResponseListener<String>(String.class) {
                    @Override
                    public void onResponse(String data, boolean isFromCache) {
                        if (cancelled || callback == null) {
                            return;
                        }
                        List<KroomUserStatus> list = TextUtils.isEmpty(data) ? null
                                : new Gson().<List<KroomUserStatus>>fromJson(data, new TypeToken<List<KroomUserStatus>>() {
                                }.getType());
                        Map<Long, KroomUserStatus> map = new HashMap<>();
                        if (list != null) {
                            for (KroomUserStatus status : list) {
                                if (status != null) {
                                    map.put(status.getUserId(), status);
                                }
                            }
                        }
                        callback.onSuccess(map);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, ProtocolError error) {
                        if (!cancelled && callback != null) {
                            callback.onError(errorCode, errorMessage, error);
                        }
                    }
                });
    }

    public void cancel() {
        cancelled = true;
    }
}
