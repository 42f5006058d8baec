package com.zaltatro.ktv.android.protocol.opus;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.opus.SGetOpusList_V2;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**
 * One page (from 1) of the user's sung works that a song comment can carry, from the same list
 * service as the user's own works (myOpusListV2), with what the comment page asks them for: the
 * comment zone and its source, or the opus and karaoke user the comment is about.
 */
public class OpusListRequest extends BaseProtocol {

    public interface OpusListCallback extends ResponseCallback<SGetOpusList_V2> {
    }

    public OpusListRequest(Context context) {
        super(context);
    }

    /** The works to pick from in a comment zone (zoneUserId) opened from sourceTag. */
    public void request(long userId, int page, int pageSize, String zoneUserId, String sourceTag, int type,
                        OpusListCallback callback) {
        addParam("zoneUserId", zoneUserId);
        addParam("source", sourceTag);
        send(userId, page, pageSize, type, callback);
    }

    /** The works offered for a quick pick beside the opus opusId of the karaoke user ktvUserId. */
    public void requestOpusList(long userId, int page, int pageSize, String opusId, String ktvUserId, int type,
                                OpusListCallback callback) {
        addParam("opusId", opusId);
        addParam("ktvUserId", ktvUserId);
        send(userId, page, pageSize, type, callback);
    }

    private void send(long userId, int page, int pageSize, int type, final OpusListCallback callback) {
        addParam("userId", userId);
        addParam("page", page);
        addParam("pageSize", pageSize);
        addParam("type", type);
        ConfigKey configKey = KtvConfigKeys.myOpusListV2;
        super.requestWithCallback(configKey, KtvConfigUrls.getSing7Url(configKey),
                new ProtocolResponseListener<SGetOpusList_V2>(SGetOpusList_V2.class) {
                    @Override
                    public void onResponse(SGetOpusList_V2 result, boolean isFromCache) {
                        if (callback != null) {
                            callback.onSuccess(result);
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
}
