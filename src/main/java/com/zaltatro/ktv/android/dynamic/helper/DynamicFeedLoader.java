package com.zaltatro.ktv.android.dynamic.helper;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.event.EventDynamicNearbyInfo;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.common.event.DataLoadEvent;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * The data of the nearby feed page: loads a page of the neighbourhood's posts around a place (its
 * map area id, or the coordinates) and hands each answer to the page as a DataLoadEvent carrying
 * an EventDynamicNearbyInfo: a cached answer as MODE_CACHE, a network one as TYPE_NETWORK.
 */
public class DynamicFeedLoader {

    private final KtvBaseFragment fragment;
    private final PublishSubject<DataLoadEvent> events = PublishSubject.create();
    private Subscription subscription;
    private boolean released;

    public DynamicFeedLoader(KtvBaseFragment fragment) {
        this.fragment = fragment;
    }

    /** The page hears each load's outcome on onEvent, and a failure of the stream on onError. */
    public void subscribe(Action1 onEvent, Action1 onError) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = events.subscribe(onEvent, onError);
    }

    /** Loads the first page, handing on the cached answer first when there is one. */
    public void loadFeeds(int type, String aoiId, int page, double longitude, double latitude, int offset) {
        request(true, type, aoiId, page, longitude, latitude, offset);
    }

    /** Loads a page from the network. */
    public void fetchFeeds(int type, String aoiId, int page, double longitude, double latitude, int offset) {
        request(false, type, aoiId, page, longitude, latitude, offset);
    }

    /** The page goes: no more answers are handed on. */
    public void release() {
        released = true;
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private void request(boolean readCache, int type, String aoiId, int page, double longitude, double latitude,
                         int offset) {
        if (released || fragment.getActivity() == null) {
            return;
        }
        BaseProtocol protocol = new BaseProtocol(fragment.getActivity());
        protocol.addParam("type", type);
        protocol.addParam("gaodeId", aoiId == null ? "" : aoiId);
        protocol.addParam("page", page);
        protocol.addParam("longitude", longitude);
        protocol.addParam("latitude", latitude);
        protocol.addParam("offset", offset);
        ConfigKey key = KtvConfigKeys.friendNearbyInfoV04;
        protocol.sendRequestWithOption(key, KtvConfigUrls.getSing7Url(key), readCache,
                new ProtocolResponseListener<EventDynamicNearbyInfo>(EventDynamicNearbyInfo.class) {
                    @Override
                    public void onResponse(EventDynamicNearbyInfo result, boolean isFromCache) {
                        post(DataLoadEvent.success(isFromCache ? DataLoadEvent.MODE_CACHE : DataLoadEvent.TYPE_NETWORK, result));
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
}
