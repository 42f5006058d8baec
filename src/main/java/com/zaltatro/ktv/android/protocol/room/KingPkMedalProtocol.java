package com.zaltatro.ktv.android.protocol.room;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.dto.sing.main.KingPkMedal;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for the King PK levels of the given users. The answer's data is the list of their medals,
 * handed on keyed by user id. After cancel, an answer still on its way is dropped.
 */
public class KingPkMedalProtocol extends BaseProtocol {

    public interface MedalCallback {
        void onSuccess(Map<Long, KingPkMedal> data);

        void onError(int errorCode, String failReason, ProtocolError error);
    }

    private volatile boolean cancelled;

    public KingPkMedalProtocol(Context context) {
        super(context);
    }

    public void request(List<Long> userIds, final MedalCallback callback) {
        cancelled = false;
        addParam("player_ids", TextUtils.join(",", userIds));
        sendRequest(KtvConfigKeys.playerLevelList, KtvConfigUrls.getSing7Url(KtvConfigKeys.playerLevelList),
                new ProtocolResponseListener<String>(String.class) {
                    @Override
                    public void onResponse(String data, boolean isFromCache) {
                        if (cancelled || callback == null) {
                            return;
                        }
                        List<KingPkMedal> list = TextUtils.isEmpty(data) ? null
                                : new Gson().<List<KingPkMedal>>fromJson(data, new TypeToken<List<KingPkMedal>>() {
                                }.getType());
                        Map<Long, KingPkMedal> map = new HashMap<>();
                        if (list != null) {
                            for (KingPkMedal medal : list) {
                                if (medal != null) {
                                    map.put(medal.getUserId(), medal);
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
