/*
 * Provides socket-backed sessions for stream state. Each session connects through the shared
 * SocketManager to a list of host addresses taken in order, sends a JSON init packet once
 * connected, and hands each received packet to the registered callback. An int state field ties
 * these steps together: stop() connects only from states 0, 3 or 4, send() works only in state 2,
 * and the event handler's callbacks set that state and check it while draining packets. The same
 * RequestTag object is passed to every connect, send and disconnect call a session makes.
 */
package com.zaltatro.fanxing.fxstream.adapter;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.allinone.base.fastream.session.control.Callback;
import com.zaltatro.fanxing.allinone.base.fastream.session.control.SessionCore;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ServerConfig;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;
import com.zaltatro.fanxing.allinone.base.net.client.SocketManager;
import com.zaltatro.fanxing.allinone.base.net.socket.RequestTag;
import com.zaltatro.fanxing.allinone.base.net.socket.address.Address;
import com.zaltatro.fanxing.allinone.base.net.socket.address.AddressStrategy;
import com.zaltatro.fanxing.allinone.base.net.socket.config.ConnectionConfig;
import com.zaltatro.fanxing.allinone.base.net.socket.connection.Connection;
import com.zaltatro.fanxing.allinone.base.net.request.OutgoingPacket;
import com.zaltatro.fanxing.allinone.base.net.request.Request2;
import com.zaltatro.fanxing.allinone.base.net.response.Envelope;
import com.zaltatro.fanxing.allinone.base.net.response.IncomingPacket;
import com.zaltatro.fanxing.allinone.base.net.socket.retry.RetryPolicy;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.fxstream.adapter.socket.handler.SocketHandler;
import com.zaltatro.fanxing.fxstream.socket.SocketProcessorBase;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于 Socket 的流状态数据源
 */
public class SocketDataSource implements StreamDataSource.PlanProvider {

    private static String TAG = "FAStreamStateSocketDataSource";

    private Application application;

    public SocketDataSource(Application application) {
        this.application = application;
    }

    @Override
    public SessionCore createSession(List<ServerConfig.HostAddress> list, int interval) {
        // Every call builds an independent session with its own state, address cursor and event
        // handler.
        return new SocketSession(list, interval, application);
    }

    /**
     * Owns one socket connection's lifecycle, in which stop() connects and pause() disconnects,
     * and routes incoming packets to the listener.
     */
    private static class SocketSession implements SessionCore {

        /**
         * 0 is new, 1 is set by stop (which connects), 2 by onConnected, 3 by pause (which disconnects), 4 by onConnectError.
         */
        private int state;
        private RequestTag timeoutConfig;
        private SocketEventHandler eventHandler;
        private AddressStrategy addressIterator;
        private RetryPolicy retryPolicy;
        private Callback<IncomingPacket> listener;
        private Application application;

        /**
         * @param addresses 域名或IP
         * @param interval 间隔
         */
        public SocketSession(List<ServerConfig.HostAddress> addresses, int interval, Application application) {
            state = 0;
            timeoutConfig = new RequestTag("10000", 3);
            eventHandler = new SocketEventHandler();
            retryPolicy = new RetryPolicy(null, 0);
            // Built once per session, so its cursor position carries over between reconnect
            // attempts.
            addressIterator = new AddressIterator(addresses, interval);
            this.application = application;
        }

        @Override
        public void setCallback(Callback listener) {
            this.listener = listener;
        }

        @Override
        public void stop() {
            // A repeat call while connecting (1) or connected (2) returns here, so it never opens
            // a second connection.
            if (!canConnect()) {
                return;
            }
            // A fresh config is built on each connect, reusing the session's single retry policy,
            // address iterator and event handler.
            ConnectionConfig config = new ConnectionConfig.Builder().setRetryPolicy(retryPolicy).build(SocketHandler.class, addressIterator, eventHandler);
            // The connection reports on its own thread: state 1 and the event thread come first,
            // so that an early onConnected (state 2) isn't overwritten.
            eventHandler.startThread();
            setState(1);
            SocketManager.getInstance().connect(timeoutConfig, config);
        }

        @Override
        public void pause() {
            // Only an already paused session (3) is skipped; from states 0, 1, 2 or 4 it
            // disconnects and stops the event thread.
            if (isClosed()) {
                return;
            }
            SocketManager.getInstance().disconnect(timeoutConfig);
            eventHandler.stopThread();
            setState(3);
        }

        @Override
        public boolean isConnected() {
            return this.state == 2;
        }

        public boolean isClosed() {
            return this.state == 3;
        }

        @Override
        public void send(Request2 request2) {
            // Requests made while not connected are silently dropped, including the init packet if
            // it were sent before state 2.
            if (!isConnected()) {
                return;
            }
            SocketManager.getInstance().send(this.timeoutConfig, request2);
        }

        /**
         * Synchronized so that writes from the event thread and from callers of stop and pause do
         * not interleave.
         */
        private synchronized void setState(int i) {
            if (i == state) {
                return;
            }
            state = i;
        }

        private synchronized boolean canConnect() {
            // Example: a new session (0), a paused one (3) or one whose connect failed (4) may
            // connect; 1 and 2 may not.
            return state == 0 || state == 3 || state == 4;
        }

        /**
         * Runs from onConnected after state 2 is set, because send() would otherwise drop the
         * packet.
         */
        private void sendInitCommand() {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("version", "" + DisplayUtils.getVersionCode(application));
                jSONObject.put("platform", 5);
                jSONObject.put("streamType", "1-2");
                jSONObject.put("ch", "fx");
                jSONObject.put("ua", "fx-kugou-android");
                jSONObject.put("kugouId", GlobalUser.getKugouUserId());
                jSONObject.put("deviceModel", Build.MODEL);
                jSONObject.put("simType", 0);
                jSONObject.put("device", DisplayUtils.getDeviceId(application));
                jSONObject.put("android_id", PreferenceManager2.getInstance().getAndroidId());
                jSONObject.put("pushVersion", "V3");
                // Example: a 120-byte JSON string gives a 121-byte buffer holding the 0 marker
                // followed by the JSON.
                byte[] bytes = jSONObject.toString().getBytes("UTF-8");
                // 首字节 0 后接 JSON 内容
                ByteBuffer allocate = ByteBuffer.allocate(bytes.length + 1);
                allocate.put((byte) 0);
                allocate.put(bytes);
                send(new OutgoingPacket(allocate));
                Log.d(TAG, "Send init cmd.");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
        }

        /**
         * Walks the host list in order; the cursor starts at -1 so the first next() returns
         * element 0.
         */
        private class AddressIterator implements AddressStrategy {
            protected boolean available;
            protected List<Address> addresses;
            protected int index;

            /**
             * @param addresses 域名及端口
             * @param interval 间隔(秒)
             */
            public AddressIterator(List<ServerConfig.HostAddress> addresses, int interval) {
                available = true;
                index = -1;
                this.addresses = new ArrayList<>();
                // A null or empty list leaves the address list empty, so hasNext is false and
                // current returns null.
                if (addresses == null || addresses.isEmpty()) {
                    return;
                }
                for (ServerConfig.HostAddress hostAddress : addresses) {
                    // Null entries are skipped, so indexes refer to the filtered list.
                    if (hostAddress == null) {
                        continue;
                    }
                    // The interval arrives in seconds and is stored in milliseconds, for example 5
                    // becomes 5000; each address gets a retry count of 4.
                    Address address = new Address(hostAddress.getHost(), hostAddress.getPort(), interval * 1000);
                    address.setRetryCount(4);
                    this.addresses.add(address);
                }
            }

            @Override
            public Address next() {
                // next() can move the cursor past the end: with two addresses it returns the
                // first, the second, then null.
                index = index + 1;
                return current();
            }

            public Address current() {
                if (index < 0 || addresses == null || addresses.size() <= 0 || index >= addresses.size()) {
                    return null;
                }
                return addresses.get(index);
            }

            @Override
            public boolean hasNext() {
                // Example with two addresses: true at index -1 and at 0, false at 1, and false at
                // any index once available is false.
                return addresses != null && !addresses.isEmpty() && !isLast() && available;
            }

            @Override
            public boolean isAvailable() {
                return available;
            }

            /**
             * 仅在已循环完毕所有地址时返回true,对于index==-1时,不算做末尾index
             **/
            protected boolean isLast() {
                return index != -1 && index >= addresses.size() - 1;
            }

            /**
             * 重置游标
             */
            protected void reset() {
                index = -1;
            }

            @Override
            public void exhaust(OnExhaustedListener listener) {
                // Moves the cursor back to -1 before notifying, so the next round starts from the
                // first address again.
                reset();
                if (listener != null) {
                    listener.onExhausted();
                }
            }
        }

        /**
         * Connection callbacks update the session state, and queued packets are handled one at a
         * time while connected.
         */
        private class SocketEventHandler extends SocketProcessorBase {

            @Override
            public void onConnected(Connection connection) {
                super.onConnected(connection);
                Log.d(SocketDataSource.TAG, "Socket connected.");
                // State must be 2 before the init command, since send() only works when connected.
                SocketSession.this.setState(2);
                SocketSession.this.sendInitCommand();
            }

            @Override
            public void onConnectError(Connection connection, Exception e) {
                super.onConnectError(connection, e);
                Log.d(SocketDataSource.TAG, "Socket connect error. " + e.getMessage());
                // State 4 lets a later stop() call connect again.
                SocketSession.this.setState(4);
            }

            @Override
            public void onPacketReceived(Connection connection, Envelope envelope) {
                super.onPacketReceived(connection, envelope);
            }

            @Override
            protected void processQueue() {
                // Nothing is drained unless connected, so packets wait in the queue until state 2.
                if (SocketSession.this.state != 2) {
                    return;
                }
                if (dataQueue != null) {
                    IncomingPacket poll = (IncomingPacket) dataQueue.poll();
                    if (poll != null) {
                        SocketSession.this.handleMessage(poll);
                        // handleMessage may have paused the session, so draining stops here when
                        // state changed, without scheduling another pass.
                        if (SocketSession.this.state != 2) {
                            return;
                        }
                        // One packet per pass; the next pass is scheduled only after a packet was
                        // actually taken.
                        scheduleDrain();
                    }
                }
            }
        }

        private void handleMessage(IncomingPacket incomingPacket) {
            try {
                ByteBuffer payload = incomingPacket.getPayload();
                ((Buffer) payload).rewind();
                // 首字节为 0 且次字节不为 1 时,服务端不允许连接
                if (payload.get() == 0 && payload.get() != 1) {
                    Log.d(TAG, "Server not allow, close()");
                    pause();
                }
                // The listener still receives the packet even when the check above has just paused
                // the session.
                if (listener != null) {
                    listener.onResult(incomingPacket);
                }
            } catch (Exception e) {
                // Any failure while reading or dispatching is logged and the session is paused.
                StreamLog.log(SocketDataSource.class, e.toString());
                pause();
            }
        }
    }
}
