// Stand-in for Java-WebSocket's Framedata (one frame) under its obfuscated name: it holds the served frame;
// a_2 is the frame's opcode.
package org.a.d;

import org.java_websocket.enums.Opcode;
import org.java_websocket.framing.Framedata;

public class d_2 {
    public enum a_2 {
        CONTINUOUS(Opcode.CONTINUOUS), TEXT(Opcode.TEXT), BINARY(Opcode.BINARY),
        PING(Opcode.PING), PONG(Opcode.PONG), CLOSING(Opcode.CLOSING);

        final Opcode real;

        a_2(Opcode real) {
            this.real = real;
        }
    }

    public final Framedata real;

    public d_2(Framedata real) {
        this.real = real;
    }
}
