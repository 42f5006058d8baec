package com.zaltatro.ktv.android.protocol.song;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.song.newsongs.RespSongStatus;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**
 * Asks for a song's state right now (whether it may still be sung, and with which hashes): the
 * answer is a RespSongStatus. Never served from cache.
 */
public class SongStatusProtocol extends BaseProtocol {

    /** Gets the RespSongStatus as its result. */
    public interface Callback extends ResponseCallback<Object> {
    }

    public SongStatusProtocol(Context context) {
        super(context);
    }

    public void request(String hash, int songId, int bitRate, final Callback callback) {
        addParam("hash", hash);
        addParam("songId", songId);
        addParam("bitRate", bitRate);
        ConfigKey key = KtvConfigKeys.songStatusRealtimeV3;
        super.request(key, KtvConfigUrls.getSongUrl(key), new ProtocolResponseListener<RespSongStatus>(RespSongStatus.class) {
            @Override
            public void onResponse(RespSongStatus result, boolean fromCache) {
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

    @Override
    protected boolean useCache() {
        return false;
    }
}
