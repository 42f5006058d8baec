/*
 * Turns the stream library's address requests into network protocol calls: onResult asks
 * StreamAddrProtocol for the address of one roomId and sourceType, and onResultIds asks
 * MultiStreamAddrProtocol for a list of sources. Both pass the callback stored by setCallback, so
 * it must be set first, and each request builds its own protocol object.
 */
package com.zaltatro.fanxing.fxstream.adapter;

import android.app.Application;

import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.fxstream.protocal.MultiStreamAddrProtocol;
import com.zaltatro.fanxing.fxstream.protocal.StreamAddrProtocol;

import java.util.List;

public class StreamRequestAdapter implements StreamDataSource.ResultListener {

    private Application application;

    private StreamDataSource.ResultListener.ResultCallback listener;

    public StreamRequestAdapter(Application application) {
        this.application = application;
    }

    @Override
    public void onResult(long roomId, int sourceType, boolean request) {
        StreamAddrProtocol addrProtocol = new StreamAddrProtocol(application);
        // The listener is read when the request is made, so a later setCallback only affects
        // requests issued after it.
        addrProtocol.requestStreamAddr(roomId, sourceType, request, listener);
    }

    @Override
    public void onResultIds(List<Integer> sources) {
        MultiStreamAddrProtocol addrProtocol = new MultiStreamAddrProtocol(application);
        addrProtocol.requestMultiStreamAddr(sources, listener);
    }

    @Override
    public void setCallback(StreamDataSource.ResultListener.ResultCallback callback) {
        this.listener = callback;
    }
}
