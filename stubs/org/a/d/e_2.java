// Stand-in for Java-WebSocket's FramedataImpl1 (a frame being built) under its obfuscated name:
// a(ByteBuffer) = setPayload, a(boolean) = setFin, b(boolean) = setTransferemasked.
package org.a.d;

import java.nio.ByteBuffer;

import org.java_websocket.framing.FramedataImpl1;

public class e_2 extends d_2 {
    public e_2(d_2.a_2 opcode) {
        super(FramedataImpl1.get(opcode.real));
    }

    private FramedataImpl1 frame() {
        return (FramedataImpl1) real;
    }

    public void a(ByteBuffer payload) {
        frame().setPayload(payload);
    }

    public void a(boolean fin) {
        frame().setFin(fin);
    }

    public void b(boolean masked) {
        frame().setTransferemasked(masked);
    }
}
