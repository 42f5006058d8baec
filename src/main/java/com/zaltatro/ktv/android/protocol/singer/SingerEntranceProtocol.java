package com.zaltatro.ktv.android.protocol.singer;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.song.newsongs.SingerEntranceList;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**
 * Fetches the singer entrances of the sing pages: the song categories and the user's own and the
 * hot singers (a SingerEntranceList), for a kind of tag (tagType).
 */
public class SingerEntranceProtocol extends BaseProtocol {

    /** Gets the SingerEntranceList as its result. */
    public interface Callback extends ResponseCallback<Object> {
    }

    public SingerEntranceProtocol(Context context) {
        super(context);
    }

    /** firstTime: the page's first load, which may take the cached list. */
    public void request(boolean firstTime, int tagType, final Callback callback) {
        addParam("tagType", tagType);
        ConfigKey key = KtvConfigKeys.singerEnterList;
        super.sendRequestWithOption(key, KtvConfigUrls.getSongUrl(key), firstTime,
                new ProtocolResponseListener<SingerEntranceList>(SingerEntranceList.class) {
                    @Override
                    public void onResponse(SingerEntranceList result, boolean fromCache) {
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
