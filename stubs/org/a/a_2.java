// Stand-in for Java-WebSocket's WebSocket (one connection) under its obfuscated name: it holds the served one.
package org.a;

import org.java_websocket.WebSocket;

public class a_2 {
    public final WebSocket real;

    public a_2(WebSocket real) {
        this.real = real;
    }
}
