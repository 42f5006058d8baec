/*
 * Loads a player's rank details as a KingPkRankDetailList under the kingsFriendsList key, with
 * flags for whether praise and level data are wanted. Both load methods add the same three
 * parameters and forward the parsed reply or the error to a KingPkRankCallback. They differ in how
 * the request is sent and in whether onPraise is called. needLogin reports true to BaseProtocol
 * for every request of this class.
 */
package com.zaltatro.ktv.android.protocol.kingpk;

import android.content.Context;

import com.zaltatro.dto.sing.kingpk.KingPkRankDetailList;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

public class KingPkRankProtocol extends BaseProtocol {
    public KingPkRankProtocol(Context appContext) {
        super(appContext);
    }
    public void loadRankDetail(long playerId ,int isNeedPraise ,int isNeedLevel,
                               final KingPkRankCallback callback){
        addParam("playerId", playerId);
        addParam("isNeedPraise", isNeedPraise);
        addParam("isNeedLevel", isNeedLevel);
        super.requestWithCallback(KtvConfigKeys.kingsFriendsList, KtvConfigUrls.getSing7Url(KtvConfigKeys.kingsFriendsList),new ProtocolResponseListener<KingPkRankDetailList>(KingPkRankDetailList.class) {
            @Override
            public void onResponse(KingPkRankDetailList entity, boolean isCache) {
                if (callback != null) {
                    // onPraise gets the cache flag and is called before onSuccess, so the caller
                    // learns whether the data came from cache before handling it.
                    callback.onPraise(isCache);
                    callback.onSuccess(entity);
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
    public void loadRankDetailWithoutCallback(long playerId ,int isNeedPraise ,int isNeedLevel,
                               final KingPkRankCallback callback){
        addParam("playerId", playerId);
        addParam("isNeedPraise", isNeedPraise);
        addParam("isNeedLevel", isNeedLevel);
        // The listener is set first and the request then goes by key alone, with no URL given
        // here. This path never calls onPraise, only onSuccess or onFail.
        super.setResponseListener(new ProtocolResponseListener<KingPkRankDetailList>(KingPkRankDetailList.class) {
            @Override
            public void onResponse(KingPkRankDetailList entity, boolean isCache) {
                if (callback != null) {
                    callback.onSuccess(entity);
                }
            }

            @Override
            public void onError(int ecode, String eMsg, ProtocolError error) {
                if (callback != null) {
                    callback.onFail(ecode, eMsg, error);
                }
            }
        });
        super.requestByKey(KtvConfigKeys.kingsFriendsList,callback);
    }
    /**
     * Adds onPraise to the success and failure callbacks; of the two load methods, only
     * loadRankDetail calls it.
     */
    public interface KingPkRankCallback extends ResponseCallback<KingPkRankDetailList> {
        void onPraise(boolean isCache);
    }

    @Override
    protected boolean needLogin() {
        return true;
    }
}
