package com.zaltatro.ktv.android.protocol.gift;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.event.EventSendGiftInfo;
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
 * Fetches who sent gifts to the posts of a feed page: for the posts' feed ids and opus ids, up to
 * pageSize givers each, as a list of EventSendGiftInfo. The first load of a page may read the
 * cached answer (requestWithCache); later ones go to the network.
 */
public class SendGiftRequest extends BaseProtocol {

    /** Gets the List of EventSendGiftInfo as its result. */
    public interface SendGiftCallback extends ResponseCallback<Object> {
    }

    public interface Callback extends ResponseCallback<List<EventSendGiftInfo>> {
    }

    public SendGiftRequest(Context context) {
        super(context);
    }

    public void request(long userId, List<Long> feedIds, List<Long> opusIds, int pageSize,
                        ResponseCallback<? super List<EventSendGiftInfo>> callback) {
        load(false, userId, feedIds, opusIds, pageSize, callback);
    }

    public void requestFromNetwork(long userId, List<Long> feedIds, List<Long> opusIds, int pageSize,
                                   ResponseCallback<? super List<EventSendGiftInfo>> callback) {
        load(false, userId, feedIds, opusIds, pageSize, callback);
    }

    public void requestWithCache(long userId, List<Long> feedIds, List<Long> opusIds, int pageSize,
                                 ResponseCallback<? super List<EventSendGiftInfo>> callback) {
        load(true, userId, feedIds, opusIds, pageSize, callback);
    }

    public void requestCache(long userId, List<Long> feedIds, List<Long> opusIds, int pageSize,
                             ResponseCallback<? super List<EventSendGiftInfo>> callback) {
        load(true, userId, feedIds, opusIds, pageSize, callback);
    }

    public void requestFromCache(long userId, List<Long> feedIds, List<Long> opusIds, int pageSize,
                                 ResponseCallback<? super List<EventSendGiftInfo>> callback) {
        load(true, userId, feedIds, opusIds, pageSize, callback);
    }

    private void load(boolean readCache, long userId, List<Long> feedIds, List<Long> opusIds, int pageSize,
                      final ResponseCallback<? super List<EventSendGiftInfo>> callback) {
        addParam("playerId", userId);
        addParam("feedIds", join(feedIds));
        addParam("opusIds", join(opusIds));
        addParam("pageSize", pageSize);
        ConfigKey key = KtvConfigKeys.friendGiftListV02;
        super.sendRequestWithOption(key, KtvConfigUrls.getSing7Url(key), readCache,
                new ProtocolResponseListener<EventSendGiftInfo[]>(EventSendGiftInfo[].class) {
                    @Override
                    public void onResponse(EventSendGiftInfo[] result, boolean fromCache) {
                        if (callback != null) {
                            callback.onSuccess(result == null ? new ArrayList<EventSendGiftInfo>()
                                    : new ArrayList<>(Arrays.asList(result)));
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

    private static String join(List<Long> ids) {
        return ids == null ? "" : TextUtils.join(",", ids);
    }
}
