package com.zaltatro.ktv.android.protocol.dynamic;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.event.EventCommentInfo;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fetches the first comments of the posts of a feed page: for the posts' feed ids and opus ids,
 * up to pageSize comments each, as a list of EventCommentInfo. requestCache may answer from the
 * kept copy first; request asks the network.
 */
public class CommentRequest extends BaseProtocol {

    public interface Callback extends ResponseCallback<List<EventCommentInfo>> {
    }

    public CommentRequest(Context context) {
        super(context);
    }

    public void request(long playerId, List<Long> feedIds, List<Long> opusIds, int pageSize, Callback callback) {
        load(false, playerId, feedIds, opusIds, pageSize, callback);
    }

    public void requestCache(long playerId, List<Long> feedIds, List<Long> opusIds, int pageSize, Callback callback) {
        load(true, playerId, feedIds, opusIds, pageSize, callback);
    }

    private void load(boolean readCache, long playerId, List<Long> feedIds, List<Long> opusIds, int pageSize,
                      final Callback callback) {
        addParam("playerId", playerId);
        addParam("feedIds", feedIds == null ? "" : TextUtils.join(",", feedIds));
        addParam("opusIds", opusIds == null ? "" : TextUtils.join(",", opusIds));
        addParam("pageSize", pageSize);
        ConfigKey key = KtvConfigKeys.friendCommentListV02;
        sendRequestWithOption(key, KtvConfigUrls.getSing7Url(key), readCache,
                new ProtocolResponseListener<EventCommentInfo[]>(EventCommentInfo[].class) {
                    @Override
                    public void onResponse(EventCommentInfo[] result, boolean isFromCache) {
                        if (callback != null) {
                            callback.onSuccess(result == null ? new ArrayList<EventCommentInfo>()
                                    : new ArrayList<>(Arrays.asList(result)));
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
