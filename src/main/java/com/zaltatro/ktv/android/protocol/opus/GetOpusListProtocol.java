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

/** One page (from 1) of the user's own sung works, and how many works the user has in all. */
public class GetOpusListProtocol extends BaseProtocol {

    public GetOpusListProtocol(Context context) {
        super(context);
    }

    public void request(long userId, int page, int pageSize, final GetOpusListCallback callback) {
        addParam("userId", userId);
        addParam("page", page);
        addParam("pageSize", pageSize);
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

    public interface GetOpusListCallback extends ResponseCallback<SGetOpusList_V2> {
    }
}
