/*
 * Same operations as Session, returned by the network module's selectSession and wrapped by
 * SessionWrapper.
 */
package com.zaltatro.fanxing.allinone.base.fastream.session.control;

import com.zaltatro.fanxing.allinone.base.net.request.Request2;

public interface SessionCore {
    void setCallback(Callback handler);
    void stop();
    void pause();
    boolean isConnected();
    void send(Request2 request);
}
