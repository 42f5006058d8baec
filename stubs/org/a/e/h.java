// Stand-in for Java-WebSocket's ServerHandshake (the server's answer to the opening handshake) under its
// obfuscated name: it holds the served one.
package org.a.e;

import org.java_websocket.handshake.ServerHandshake;

public class h {
    public final ServerHandshake real;

    public h(ServerHandshake real) {
        this.real = real;
    }
}
