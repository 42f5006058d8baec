package com.zaltatro.segue.protocol;

import android.content.Context;

import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;

/**
 * Tells the sing service that a song was offered to the user for leading a relay, so that later
 * recommendations can leave it out. Failures are dropped: the record is best effort.
 */
public class PlayRecordHelper {
    private final Context context;

    public PlayRecordHelper(Context context) {
        this.context = context;
    }

    public void record(int songId) {
        if (songId <= 0) {
            return;
        }
        BaseProtocol protocol = new BaseProtocol(context) {
            @Override
            protected boolean needLogin() {
                return true;
            }
        };
        protocol.addParam("song_id", songId);
        protocol.request(SegueUrls.PLAY_RECORD, SegueUrls.urlOf(SegueUrls.PLAY_RECORD),
                new ProtocolResponseListener<Object>(Object.class) {
                    @Override
                    public void onResponse(Object result, boolean isFromCache) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, ProtocolError error) {
                    }
                });
    }
}
