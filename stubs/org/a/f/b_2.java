// Stand-in for Java-WebSocket's Charsetfunctions under its obfuscated name: a(String) = utf8Bytes.
package org.a.f;

import org.java_websocket.util.Charsetfunctions;

public final class b_2 {
    private b_2() {
    }

    public static byte[] a(String text) {
        return Charsetfunctions.utf8Bytes(text);
    }
}
