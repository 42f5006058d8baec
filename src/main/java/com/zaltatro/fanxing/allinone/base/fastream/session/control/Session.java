/*
 * Connection operations StreamControl relies on; SessionWrapper implements them by delegating to a
 * SessionCore.
 */
package com.zaltatro.fanxing.allinone.base.fastream.session.control;

import com.zaltatro.fanxing.allinone.base.net.request.Request2;

public interface Session {
    void setCallback(Callback handler);
    void stop();
    void pause();
    boolean isConnected();
    void send(Request2 request);
}
