package com.zaltatro.ktv.android.protocol.rec;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.song.songs.RecOpusList;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/** Fetches a page of works recommended to the player (the player's recommend list). */
public class GetRecOpusProtocol extends BaseProtocol {

    public interface GetRecOpusCallback extends ResponseCallback<RecOpusList> {
    }

    public GetRecOpusProtocol(Context context) {
        super(context);
    }

    /** pageSize works of the page (from 1). */
    public void request(int pageSize, int page, final GetRecOpusCallback callback) {
        addParam("playerId", GlobalUser2.getKtvPlayerId());
        addParam("pageSize", pageSize);
        addParam("page", page);
        ConfigKey key = KtvConfigKeys.playerRecommendList;
        super.request(key, KtvConfigUrls.getSing7Url(key), new ProtocolResponseListener<RecOpusList>(RecOpusList.class) {
            @Override
            public void onResponse(RecOpusList result, boolean fromCache) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int code, String message, ProtocolError error) {
                if (callback != null) {
                    callback.onFail(code, message, error);
                }
            }
        });
    }
}
