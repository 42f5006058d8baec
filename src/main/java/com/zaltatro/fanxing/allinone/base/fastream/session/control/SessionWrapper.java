/*
 * Adapts a SessionCore, chosen by the hub's network module, to the Session interface and forwards
 * each call unchanged.
 */
package com.zaltatro.fanxing.allinone.base.fastream.session.control;

import com.zaltatro.fanxing.allinone.base.fastream.service.ServiceProvider;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ServerConfig;
import com.zaltatro.fanxing.allinone.base.net.request.Request2;

import java.util.List;

public class SessionWrapper implements Session {
    /**
     * Assigned only in the constructor, so one core object serves the wrapper's whole life.
     */
    private SessionCore delegate;

    /**
     * The core is selected once from the address list and flag. Every later method calls that same
     * object, so a null result from selectSession would fail on first use.
     */
    public SessionWrapper(ServiceProvider hub, List<ServerConfig.HostAddress> list, int flag) {
        StreamDataSource module = hub.getNetworkModule();
        this.delegate = module.selectSession(list, flag);
    }

    @Override
    public void setCallback(Callback handler) {
        this.delegate.setCallback(handler);
    }

    @Override
    public void stop() {
        this.delegate.stop();
    }

    @Override
    public void pause() {
        this.delegate.pause();
    }

    @Override
    public boolean isConnected() {
        return this.delegate.isConnected();
    }

    @Override
    public void send(Request2 request) {
        this.delegate.send(request);
    }
}
