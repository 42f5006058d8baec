/*
 * Loads one page of a player's favorite opus list from the URL under the favoriteList config key
 * and returns it as OpusFavoriteList. The player id, page size and page number are added as
 * parameters. requestWithCallback then sends the request with a listener that forwards success or
 * error to the optional callback.
 */
package com.zaltatro.ktv.android.protocol.player;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.player.OpusFavoriteList;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**
 * 用户作品收藏列表
 */
public class OpusFavoriteListProtocol extends BaseProtocol {

    public OpusFavoriteListProtocol(Context context) {
        super(context);
    }


    public void loadFavoriteList(long playerId,int pageSize,int page,OpusFavoriteListCallback callback){
        // The player id comes from the caller rather than from GlobalUser2, so any player's list
        // can be requested.
        addParam("playerId",playerId);
        addParam("pageSize",pageSize);
        // The page number is sent as given; its base is set by the server.
        addParam("page",page);
        ConfigKey configKey = com.zaltatro.ktv.android.common.constant.KtvConfigKeys.favoriteList;
        // The callback is used by the listener and is also passed to requestWithCallback itself.
        super.requestWithCallback(configKey,
               com.zaltatro.ktv.android.common.constant.KtvConfigUrls.getSing7Url(configKey),
                new ProtocolResponseListener<OpusFavoriteList>(OpusFavoriteList.class) {
                    @Override
                    public void onResponse(OpusFavoriteList opusFavoriteList, boolean isFromCache) {
                        // A null callback is allowed; the list is then dropped.
                        if (callback != null) {
                            callback.onSuccess(opusFavoriteList);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, ProtocolError protocolError) {
                        if (callback != null) {
                            callback.onFail(errorCode, errorMessage, protocolError);
                        }
                    }
                }, callback);
    }

    /**
     * Fixes ResponseCallback's result type to OpusFavoriteList.
     */
    public interface OpusFavoriteListCallback extends ResponseCallback<OpusFavoriteList> {
    }
}
