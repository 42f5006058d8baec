/*
 * Keeps a socket connection alive by sending a ping on a dedicated HandlerThread and counting the
 * pings that go unanswered. start stores the client, starts the thread and posts the first
 * keep-alive; each keep-alive sends a ping, schedules a timeout 3 s later and the next keep-alive
 * 120 s later. handlePong, called from outside, resets the count and cancels the pending timeout,
 * while each timeout that fires adds one. Once a keep-alive finds three or more failures it
 * schedules nothing further. release drops the client, quits the thread and clears pending
 * messages.
 */
package com.zaltatro.android.app.crossplatform;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.nio.ByteBuffer;

import org.a.d.d_2;
import org.a.d.e_2;

class PingPongHandler {

    private static final int CODE_KEEP_ALIVE = 0;
    private static final int CODE_PING_TIMEOUT = 1;
    /**
     * Pings go out every 120 s, and a pong must arrive within 3 s or that round counts as failed.
     */
    private static final int DELAY_KEEP_ALIVE = 120 * 1000;
    private static final int DELAY_PING_TIMEOUT = 3 * 1000;

    private org.a.a.a_2 webSocketClient;
    private HandlerThread handlerThread;
    private WorkHandler workHandler;
    /**
     * Written by the work thread on timeouts and by whichever thread calls handlePong, and read at
     * each keep-alive.
     */
    private int pingPongFailCount = 0;

    public void release() {
        webSocketClient = null;
        if (handlerThread != null) {
            handlerThread.quit();
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
    }

    public void start(org.a.a.a_2 webSocketClient) {
        this.webSocketClient = webSocketClient;
        handlerThread = new HandlerThread("PingPongHandler-WorkThread");
        handlerThread.start();
        workHandler = new WorkHandler(handlerThread.getLooper());
        // The first ping is sent right away rather than after the keep-alive delay.
        workHandler.sendEmptyMessage(CODE_KEEP_ALIVE);
    }

    /**
     * A pong clears all earlier failures, so two timeouts followed by one pong leave the count at
     * 0.
     */
    public void handlePong() {
        if (DebugLog.DEBUG) {
            DebugLog.logDebug(PingPongHandler.class.getSimpleName(), "handlePong:");
        }
        pingPongFailCount = 0;
        // workHandler is assigned in start, so handlePong must not be called before start.
        workHandler.removeMessages(CODE_PING_TIMEOUT);
        ConnectInfoHelper.recordConnectTime();
    }

    public void handlePingTimeout() {
        pingPongFailCount++;
    }

    /**
     * Exceptions are only logged. The timeout scheduled after a failed send still fires and counts
     * it as a failure.
     */
    private void sendPing() {
        e_2 ping = new e_2(d_2.a_2.PING);
        try {
            ping.a(ByteBuffer.wrap(org.java_websocket.util.Charsetfunctions.utf8Bytes("")));
            ping.a(true);
            ping.b(true);
            webSocketClient.a(ping);
            if (DebugLog.DEBUG) {
                DebugLog.logDebug(PingPongHandler.class.getSimpleName(), "sendPing:");
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    private class WorkHandler extends SafeHandler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_KEEP_ALIVE:
                    // Example: three keep-alive rounds with no pong push the count to 3, and the
                    // fourth round takes this branch. This branch schedules no further messages,
                    // so the ping loop ends.
                    if (pingPongFailCount >= 3) {
                        if (DebugLog.DEBUG) {
                            DebugLog.logDebug(PingPongHandler.class.getSimpleName(), "pingPongFail");
                        }

                        String from = "";
                        if (CrossPlatformConnectClient.getQRCode().getData() != null) {
                            from = CrossPlatformConnectClient.getQRCode().getData().getAppid();
                            String ver = CrossPlatformConnectClient.getQRCode().getData().getVersion();
                            // For appid "1001" with version "1.0" the loop ends here without the
                            // toast and without calling d() on the client.
                            if ("1001".equals(from) && "1.0".equals(ver)) {
                                // 1.0 版电脑客户端不提示断开
                                return;
                            }
                        }

                        ToastUtils.show(KGCommonApplication.getContext(), "服务器已断开，请尝试重新连接");
                        webSocketClient.d();
                    } else {
                        // The timeout is queued after the ping is sent, and the next keep-alive is
                        // queued after that, so each round counts at most one failure.
                        sendPing();
                        sendEmptyMessageDelayed(CODE_PING_TIMEOUT, DELAY_PING_TIMEOUT);
                        sendEmptyMessageDelayed(CODE_KEEP_ALIVE, DELAY_KEEP_ALIVE);
                    }
                    break;
                case CODE_PING_TIMEOUT:
                    handlePingTimeout();
                    break;
                default:
                    break;
            }
        }

    }

}
