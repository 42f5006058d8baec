package com.zaltatro.ktv.android.dynamic.model;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.event.EventDynamicHotInfo;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.common.event.DataLoadEvent;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * The data of the hot dynamics page: loads a page of hot dynamics from the sing service (the first
 * one may be read from the cache first) and hands each answer to the page as a DataLoadEvent
 * carrying an EventDynamicHotInfo: a cached answer as TYPE_FIRST, a network one as TYPE_NETWORK.
 */
public class ItemInfo {

    private final KtvBaseFragment fragment;
    private final PublishSubject<DataLoadEvent> events = PublishSubject.create();
    private Subscription subscription;
    private boolean released;

    public ItemInfo(KtvBaseFragment fragment) {
        this.fragment = fragment;
    }

    /** The page hears each load's outcome on onEvent, and a failure of the stream on onError. */
    public void subscribe(Action1 onEvent, Action1 onError) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = events.subscribe(onEvent, onError);
    }

    /** Loads a page, handing on the cached answer first when there is one. */
    public void loadWithCache(long kgUserId, List<Long> feedIds, List<Long> opusIds, int offset, List<Long> recommendOpusIds) {
        request(true, kgUserId, feedIds, opusIds, offset, recommendOpusIds);
    }

    /** Loads a page from the network. */
    public void load(long kgUserId, List<Long> feedIds, List<Long> opusIds, int offset, List<Long> recommendOpusIds) {
        request(false, kgUserId, feedIds, opusIds, offset, recommendOpusIds);
    }

    /** The page goes: no more answers are handed on. */
    public void release() {
        released = true;
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private void request(boolean readCache, long kgUserId, List<Long> feedIds, List<Long> opusIds, int offset,
                         List<Long> recommendOpusIds) {
        if (released || fragment.getActivity() == null) {
            return;
        }
        BaseProtocol protocol = new BaseProtocol(fragment.getActivity());
        protocol.addParam("playerId", kgUserId);
        protocol.addParam("opusIds", join(opusIds));
        protocol.addParam("feedIds", join(feedIds));
        protocol.addParam("offset", offset);
        protocol.addParam("recommendOpusIds", join(recommendOpusIds));
        ConfigKey key = KtvConfigKeys.friendEventHotListV04;
        protocol.sendRequestWithOption(key, KtvConfigUrls.getSing7Url(key), readCache,
                new ProtocolResponseListener<EventDynamicHotInfo>(EventDynamicHotInfo.class) {
                    @Override
                    public void onResponse(EventDynamicHotInfo result, boolean isFromCache) {
                        post(DataLoadEvent.success(isFromCache ? DataLoadEvent.TYPE_FIRST : DataLoadEvent.TYPE_NETWORK, result));
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage, ProtocolError error) {
                        post(DataLoadEvent.fail(DataLoadEvent.TYPE_NETWORK, errorMessage));
                    }
                });
    }

    private void post(DataLoadEvent event) {
        if (!released) {
            events.onNext(event);
        }
    }

    private static String join(List<Long> ids) {
        return ids == null ? "" : TextUtils.join(",", ids);
    }
}
