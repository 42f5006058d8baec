package com.zaltatro.fanxing.allinone.base.net.socket.connection;

import com.zaltatro.fanxing.allinone.base.net.request.Request2;
import com.zaltatro.fanxing.allinone.base.net.response.IncomingPacket;
import com.zaltatro.fanxing.allinone.base.net.socket.RequestTag;
import com.zaltatro.fanxing.allinone.base.net.socket.address.Address;
import com.zaltatro.fanxing.allinone.base.net.socket.address.AddressStrategy;
import com.zaltatro.fanxing.allinone.base.net.socket.config.ConnectionConfig;
import com.zaltatro.fanxing.allinone.base.net.socket.handler.PacketCodec;
import com.zaltatro.fanxing.allinone.base.net.socket.handler.SocketPacketHandler;
import com.zaltatro.fanxing.allinone.base.net.socket.retry.RetryPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One TCP connection over java.net.Socket, run on its own thread. It goes through the addresses of
 * its AddressStrategy, trying each as often as the address says; the first socket that opens is
 * kept, and every block read from it goes through the codec to the handler. When a pass over the
 * addresses fails, or the open socket breaks, the handler hears onConnectError, and the
 * RetryPolicy decides whether another pass follows.
 */
public class Connection implements Runnable {
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_BUFFER_SIZE = 8192;

    private final RequestTag tag;
    private final AddressStrategy addressStrategy;
    private final SocketPacketHandler handler;
    private final RetryPolicy retryPolicy;
    private final PacketCodec codec;

    private volatile boolean closed;
    private volatile Socket socket;
    private volatile Address address;
    private Thread thread;

    public Connection(RequestTag tag, ConnectionConfig config) {
        this.tag = tag;
        this.addressStrategy = config.getAddressStrategy();
        this.handler = config.getHandler();
        this.retryPolicy = config.getRetryPolicy();
        this.codec = createCodec(config.getCodecClass());
    }

    private static PacketCodec createCodec(Class<? extends PacketCodec> codecClass) {
        try {
            return codecClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create codec " + codecClass, e);
        }
    }

    public RequestTag getTag() {
        return tag;
    }

    /**
     * The address of the open socket, or the one being tried.
     */
    public Address getAddress() {
        return address;
    }

    public boolean isConnected() {
        Socket s = socket;
        return !closed && s != null && s.isConnected() && !s.isClosed();
    }

    public synchronized void open() {
        if (thread != null || closed) {
            return;
        }
        thread = new Thread(this, "SocketConnection-" + tag);
        thread.start();
    }

    public void close() {
        closed = true;
        closeSocket();
        Thread t = thread;
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * Writes the request's bytes; false when the connection is not open or the write failed.
     */
    public boolean send(Request2 request) {
        Socket s = socket;
        if (s == null || !isConnected() || request == null) {
            return false;
        }
        byte[] data = codec.encode(request);
        if (data == null) {
            return false;
        }
        try {
            OutputStream out = s.getOutputStream();
            synchronized (this) {
                out.write(data);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            closeSocket();
            return false;
        }
    }

    @Override
    public void run() {
        int retried = 0;
        boolean rewound = false;
        while (!closed && addressStrategy.isAvailable()) {
            Exception error = connectOnce();
            if (closed) {
                return;
            }
            if (error == null) {
                // A pass that found no address to try only rewound the strategy; go again, but a
                // second such pass in a row means there is no address at all.
                if (!rewound) {
                    rewound = true;
                    continue;
                }
                error = new IOException("no address to connect to");
            }
            rewound = false;
            handler.onConnectError(this, error);
            if (!retryPolicy.canRetry(retried)) {
                return;
            }
            long delay = retryPolicy.getDelay(retried);
            retried++;
            if (!sleep(delay)) {
                return;
            }
        }
    }

    /**
     * One pass over the addresses. Returns null only when the strategy had nothing to try; else the
     * error that ended the pass or the open socket.
     */
    private Exception connectOnce() {
        Exception error = null;
        boolean tried = false;
        while (!closed && addressStrategy.isAvailable() && addressStrategy.hasNext()) {
            Address next = addressStrategy.next();
            if (next == null) {
                break;
            }
            address = next;
            int tries = Math.max(1, next.getRetryCount());
            for (int i = 0; i < tries && !closed; i++) {
                tried = true;
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(next.getHost(), next.getPort()), CONNECT_TIMEOUT_MS);
                } catch (IOException e) {
                    error = e;
                    closeQuietly(s);
                    if (i + 1 < tries && !sleep(next.getInterval())) {
                        return e;
                    }
                    continue;
                }
                socket = s;
                if (closed) {
                    closeSocket();
                    return null;
                }
                handler.onConnected(this);
                Exception readError = readLoop(s);
                closeSocket();
                // The strategy starts from its first address on the next pass.
                addressStrategy.exhaust(null);
                return closed ? null : readError;
            }
        }
        addressStrategy.exhaust(null);
        if (!tried) {
            return null;
        }
        return error != null ? error : new IOException("no address could be connected");
    }

    private Exception readLoop(Socket s) {
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        try {
            InputStream in = s.getInputStream();
            int n;
            while (!closed && (n = in.read(buffer)) != -1) {
                if (n == 0) {
                    continue;
                }
                IncomingPacket packet = codec.decode(buffer, n);
                if (packet != null) {
                    handler.onPacketReceived(this, packet);
                }
            }
            return new IOException("connection closed by " + address);
        } catch (IOException e) {
            return e;
        }
    }

    private boolean sleep(long ms) {
        if (ms <= 0) {
            return !closed;
        }
        try {
            Thread.sleep(ms);
            return !closed;
        } catch (InterruptedException e) {
            return false;
        }
    }

    private void closeSocket() {
        Socket s = socket;
        socket = null;
        closeQuietly(s);
    }

    private static void closeQuietly(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
