// Stand-in for Java-WebSocket's WebSocketClient under its obfuscated name: it is the served client, with the
// callbacks and calls under the names the app uses. a(h, long) = onOpen, a(String) = onMessage,
// a(int, String, boolean, long) = onClose, a(Exception) = onError, a(conn, frame) = onWebsocketPong;
// b(String) = send, a(d_2) = sendFrame, f() = isOpen, d() = close, a(long) = close and wait up to that many
// milliseconds for it. The long the open and close callbacks get is the milliseconds since connect() began.
// The app keeps the connection alive with its own pings, so the library's lost-connection timer is off.
package org.a.a;

import java.net.URI;
import java.util.Map;

import org.a.d.d_2;
import org.a.e.h;
import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public abstract class a_2 extends org.java_websocket.client.WebSocketClient {
    private volatile long connectStartedAt;
    private volatile boolean running;

    public a_2(URI serverUri, Draft draft, Map<String, String> headers, int connectTimeout) {
        super(serverUri, draft, headers, connectTimeout);
        setConnectionLostTimeout(0);
    }

    public abstract void a(h handshake, long time);

    public abstract void a(String message);

    public abstract void a(int code, String reason, boolean remote, long time);

    public abstract void a(Exception e);

    /** A pong frame came back; nothing by default. */
    public void a(org.a.a_2 conn, d_2 frame) {
    }

    @Override
    public void connect() {
        connectStartedAt = System.currentTimeMillis();
        running = true;
        super.connect();
    }

    /** From connect() until the connection has closed. */
    public boolean isRunning() {
        return running && !isClosed();
    }

    private long sinceConnect() {
        return connectStartedAt == 0 ? 0 : System.currentTimeMillis() - connectStartedAt;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        a(new h(handshake), sinceConnect());
    }

    @Override
    public void onMessage(String message) {
        a(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        running = false;
        a(code, reason, remote, sinceConnect());
    }

    @Override
    public void onError(Exception e) {
        a(e);
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        a(new org.a.a_2(conn), new d_2(f));
    }

    public void b(String text) {
        send(text);
    }

    public void a(d_2 frame) {
        sendFrame(frame.real);
    }

    public boolean f() {
        return isOpen();
    }

    public void d() {
        close();
    }

    public void a(long timeoutMillis) throws InterruptedException {
        close();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!isClosed() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }
}
