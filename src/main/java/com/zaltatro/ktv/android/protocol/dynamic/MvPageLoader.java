package com.zaltatro.ktv.android.protocol.dynamic;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.event.EventDynamicInfo;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**
 * Fetches a page of the followed feed (or, onlyFriend, of the friends' feed) of a player: the page
 * index and size, the last feed id already shown, and the kind of opus (0: all). The answer is an
 * EventDynamicInfo. requestCache may answer from the kept copy first; request asks the network.
 */
public class MvPageLoader {

    /** Gets the EventDynamicInfo as its result. */
    public interface Callback extends ResponseCallback<Object> {
    }

    private final Context context;

    public MvPageLoader(Context context) {
        this.context = context;
    }

    public void request(int pageIndex, int pageSize, long playerId, long lastFeedId, boolean onlyFriend, int opusType,
                        Callback callback) {
        load(false, pageIndex, pageSize, playerId, lastFeedId, onlyFriend, opusType, callback);
    }

    public void requestCache(int pageIndex, int pageSize, long playerId, long lastFeedId, boolean onlyFriend, int opusType,
                             Callback callback) {
        load(true, pageIndex, pageSize, playerId, lastFeedId, onlyFriend, opusType, callback);
    }

    private void load(boolean readCache, int pageIndex, int pageSize, long playerId, long lastFeedId,
                      boolean onlyFriend, int opusType, final Callback callback) {
        BaseProtocol protocol = new BaseProtocol(context);
        protocol.addParam("playerId", playerId);
        protocol.addParam("page", pageIndex);
        protocol.addParam("pageSize", pageSize);
        protocol.addParam("lastFeedId", lastFeedId);
        protocol.addParam("opusType", opusType);
        ConfigKey key = onlyFriend ? KtvConfigKeys.listOnlyFriendV2 : KtvConfigKeys.friendEventListV12;
        protocol.sendRequestWithOption(key, KtvConfigUrls.getSing7Url(key), readCache,
                new ProtocolResponseListener<EventDynamicInfo>(EventDynamicInfo.class) {
                    @Override
                    public void onResponse(EventDynamicInfo result, boolean isFromCache) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage, ProtocolError error) {
                        if (callback != null) {
                            callback.onFail(errorCode, errorMessage, error);
                        }
                    }
                });
    }
}
