/*
 * Fetches server dispatch configuration on demand: onDispatch creates a FxStreamTcpConfigProtocol
 * and, through an anonymous ConfigCallback, forwards a successful ServerConfig to onDispatchConfig
 * or reports failure as onDispatchDone. The stored callback is read only when a result arrives, so
 * setCallback must run before that.
 */
package com.zaltatro.fanxing.fxstream.adapter;

import android.app.Application;

import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ServerConfig;
import com.zaltatro.fanxing.fxstream.protocal.FxStreamTcpConfigProtocol;

public class TcpConfigAdapter implements StreamDataSource.DispatchListener {

    private DispatchCallback callback;

    private Application application;

    public TcpConfigAdapter(Application application) {
        this.application = application;
    }

    @Override
    public void setCallback(DispatchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDispatch() {
        FxStreamTcpConfigProtocol protocol = new FxStreamTcpConfigProtocol(application);
        protocol.fetchConfig(new FxStreamTcpConfigProtocol.ConfigCallback() {
            @Override
            public void onSuccess(ServerConfig config) {
                callback.onDispatchConfig(config);
            }

            @Override
            public void onFail() {
                // Failure carries no config, so onDispatchDone is the caller's only signal that
                // the fetch ended.
                callback.onDispatchDone();
            }
        });
    }
}
