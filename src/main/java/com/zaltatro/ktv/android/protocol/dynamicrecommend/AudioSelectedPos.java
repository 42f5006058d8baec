/*
 * Requests one page of players for a given player id and hands the list to the caller's callback.
 * loadPlayers adds playerId, page and pageSize as parameters, then issues a request under the
 * hobbyPlayer key with that key's URL, parsing the reply as a DynamicRecommendList.
 */
package com.zaltatro.ktv.android.protocol.dynamicrecommend;

import android.content.Context;

import com.zaltatro.dto.sing.event.DynamicRecommendList;
import com.zaltatro.dto.sing.event.DynamicRecommendPlayer;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

import java.util.List;

public class AudioSelectedPos extends BaseProtocol {
    public interface PlayerListCallback extends ResponseCallback<List<DynamicRecommendPlayer>> {
    }
    public AudioSelectedPos(Context appContext) {
        super(appContext);
    }
    public void loadPlayers(long playerId, int page, int pageSize, final PlayerListCallback callback){
        addParam("playerId", playerId);
        addParam("page", page);
        addParam("pageSize", pageSize);
        // The callback is also handed to requestWithCallback itself, beside the listener that
        // forwards results to it.
        super.requestWithCallback(KtvConfigKeys.hobbyPlayer, KtvConfigUrls.getSing7Url(KtvConfigKeys.hobbyPlayer),new ProtocolResponseListener<DynamicRecommendList>(DynamicRecommendList.class) {
            @Override
            public void onResponse(DynamicRecommendList entity, boolean isCache) {
                // Only the player base list is passed on; the rest of the reply is dropped.
                List<DynamicRecommendPlayer> list = entity.getPlayerBaseList();
                // A null callback is allowed; results and errors are then dropped.
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }

            @Override
            public void onError(int ecode, String eMsg, ProtocolError error) {
                if (callback != null) {
                    callback.onFail(ecode, eMsg, error);
                }
            }
        }, callback);
    }
}
