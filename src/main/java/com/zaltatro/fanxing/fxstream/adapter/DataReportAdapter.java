/*
 * Connects the stream library's server listener to LiveConfigProtocol: setCallback stores a
 * callback, and each onStart builds a fresh protocol and passes that callback to
 * requestLiveConfig.
 */
package com.zaltatro.fanxing.fxstream.adapter;

import android.app.Application;

import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.fxstream.protocal.LiveConfigProtocol;

public class DataReportAdapter implements StreamDataSource.ServerListener {

    private ServerCallback callback;
    private Application application;

    public DataReportAdapter(Application application) {
        this.application = application;
    }

    @Override
    public void onStart() {
        LiveConfigProtocol configProtocol = new LiveConfigProtocol(application);
        // The callback is read at this moment, so setCallback must run before onStart or whatever
        // is stored, possibly null, is handed to the request.
        configProtocol.requestLiveConfig(callback);
    }

    @Override
    public void setCallback(ServerCallback callback) {
        this.callback = callback;
    }
}
