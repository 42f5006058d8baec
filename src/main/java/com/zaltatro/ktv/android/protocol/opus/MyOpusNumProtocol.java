/*
 * Sends an opus id to the URL under the delOpus config key and reports the server's Boolean reply.
 * On success it starts a second request, through OpusNumProtocol, for the current player's opus
 * count and name. When that follow-up returns non-null data, an OpusNumUpdateEvent is posted on
 * the default EventBus for subscribers. The caller's MyOpusNumCallback gets the first request's
 * result right after the follow-up is started, without waiting for it, and gets the error if the
 * first request fails.
 */
package com.zaltatro.ktv.android.protocol.opus;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.opus.MyOpusNum;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;
import com.zaltatro.ktv.android.zone.event.OpusNumUpdateEvent;

import de.greenrobot.event.EventBus;

/**
 * 删除作品接口
 *
 */
public class MyOpusNumProtocol extends BaseProtocol {


    public MyOpusNumProtocol(Context context) {
        super(context);
    }

    /**
     * The opus id is the only parameter sent; no player id is added here.
     */
    public void loadMyOpusNum(long opusId,MyOpusNumCallback callback) {
        addParam("opusId",opusId);
        ConfigKey configKey = com.zaltatro.ktv.android.common.constant.KtvConfigKeys.delOpus;
        super.request(
                configKey,
                com.zaltatro.ktv.android.common.constant.KtvConfigUrls
                        .getSing7Url(configKey),
                new ProtocolResponseListener<Boolean>(Boolean.class) {

                    // Runs only when the delete request succeeds; the follow-up uses the
                    // application context from KGCommonApplication and the current player id, not
                    // this protocol's context.
                    @Override
                    public void onResponse(
                            Boolean result,
                            boolean isFromCache) {
                        //删除作品成功后,重新拉我的作品数和作品名
                        new OpusNumProtocol(KGCommonApplication.getContext()).loadOpusNum(GlobalUser2.getKtvPlayerId(), new OpusNumProtocol.OpusNumCallback() {
                            @Override
                            public void onSuccess(MyOpusNum demandSongOpusInfo) {
                                // A null count result posts no event and does nothing else.
                                if(demandSongOpusInfo == null ){
                                    return;
                                }
                                // The event carries the current player id, a fixed 0, and the opus
                                // count and name from the follow-up response.
                                OpusNumUpdateEvent opusNumUpdateEvent = new OpusNumUpdateEvent(GlobalUser2.getKtvPlayerId(),0,demandSongOpusInfo.getOpusNum(),demandSongOpusInfo.getOpusName());
                                EventBus.getDefault().post(opusNumUpdateEvent);
                            }

                            // Follow-up failures post no event and reach no caller; the caller has
                            // already been told of success.
                            @Override
                            public void onFail(int errorCode, String errorMessage, ProtocolError protocolError) {

                            }
                        });
                        // Reached after the follow-up is started, so the caller's success does not
                        // depend on the count refresh finishing or succeeding.
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(int errorCode,
                                  String errorMessage,
                                  ProtocolError protocolError) {
                        // Only failures of the delete request itself come here.
                        if (callback != null) {
                            callback.onFail(errorCode, errorMessage, protocolError);
                        }
                    }
                }
        );
    }

    // ===================================回调接口================================
    public interface MyOpusNumCallback extends ResponseCallback<Boolean> {

    }
}
