package com.zaltatro.segue.protocol;

import android.content.Context;

import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the sing service for the passages of a song's lyric (by its krc id) that suit a relay: each
 * a list of line times in ms (see SegItemsBean). The answer comes on the main thread.
 */
public class SegItemsLoader {

    public interface SegItemsCallback<T> {
        void onSuccess(T result);

        void onFail(int errorCode, String errorMessage, ProtocolError error);
    }

    /** The answer's data: the passages. */
    public static class SegItemsData {
        public List<List<Integer>> seg_items;
    }

    private final Context context;

    public SegItemsLoader(Context context) {
        this.context = context;
    }

    public void request(int krcId, final SegItemsCallback<List<List<Integer>>> callback) {
        BaseProtocol protocol = new BaseProtocol(context);
        protocol.addParam("krc_id", krcId);
        protocol.request(SegueUrls.SEGMENTS, SegueUrls.urlOf(SegueUrls.SEGMENTS),
                new ProtocolResponseListener<SegItemsData>(SegItemsData.class) {
                    @Override
                    public void onResponse(SegItemsData result, boolean isFromCache) {
                        List<List<Integer>> items = result == null || result.seg_items == null
                                ? new ArrayList<List<Integer>>() : new ArrayList<>(result.seg_items);
                        if (callback != null) {
                            callback.onSuccess(items);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, ProtocolError error) {
                        if (callback != null) {
                            callback.onFail(errorCode, errorMessage, error);
                        }
                    }
                });
    }
}
