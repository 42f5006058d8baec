/*
 * Chooses, for each request, between an HTTP upload and a TCP connection, and reports outcomes
 * through SendCallback. submit picks the channel from config flags, the request's kind and flags,
 * and the TCP connection's state and timing. The HTTP path builds a packet, reports statuses 50
 * and 52 around the upload and passes the response on. The TCP path sends directly, queues a
 * SendTask, or queues and asks the connection to connect. onResult resends a request over HTTP
 * after a TCP result, unless config or request rules forbid it, in which case it reports failure.
 */
package talvarix.internal;

import android.content.Context;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Request dispatcher
 * Routes requests to the HTTP channel or the TCP connection
 */
@SdkMark(code = 58)
public final class RequestDispatcher implements TcpConnection2.ResultListener {

    /**
     * Callback interface for dispatcher result
     */
    @SdkMark(code = 58)
    public interface SendCallback {
        void onResult(boolean unused, int errorCode, byte[] responseData, SharkNetworkManager.PendingRequest request);

        void onFailure(boolean isOfb, int errorCode, SharkNetworkManager.PendingRequest request);
    }

    TcpConnection2 fpSender;
    private NetworkTypeProbe storage;
    private HttpUploader uploader;
    private ChannelState config;
    SendCallback callback;
    SharkNetworkManager context;

    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Constructor
     */
    public RequestDispatcher(
            Context context,
            ChannelState config,
            SendCallback sendCallback,
            SharkNetworkManager sharkNetworkManager) {
        this.callback = sendCallback;
        this.config = config;
        this.context = sharkNetworkManager;

        // The same probe instance is passed to both the uploader and the TCP connection.
        storage = new NetworkTypeProbe(context, config, this.context);
        uploader = new HttpUploader(context, config, storage, this.context);

        // fpSender exists only when keepAlive is true. submit reaches its TCP path only with it true,
        // so it is non-null there.
        if (this.context.config.config.keepAlive) {
            fpSender = new TcpConnection2(config, storage, sendCallback, (TcpConnection2.ResultListener)this, this.context);
        }
    }

    /**
     * Submit request to the HTTP channel or the TCP connection
     *
     * @param request The request to send
     */
    public final void submit(SharkNetworkManager.PendingRequest request) {
        // Locking on this serializes channel choice and queueing across callers; the HTTP upload's
        // outcome arrives through its callback.
        synchronized (this) {
            if (request == null) return;

            boolean useHttp;
            // When config.enabled is false, or the request is persistent, sticky or of kind 1024,
            // only TCP is allowed; without tcpEnabled and keepAlive such requests fail at once
            // with isOfb true.
            if (this.context.config.enabled && !request.isPersistentOrSticky() && request.kind != 1024) {
                boolean fpAvoided = false;
                if (this.fpSender != null) {
                    TcpConnection2 fp = this.fpSender;
                    boolean fpUsable;
                    // Example: in state 2 with lastConnectTime 4 seconds ago, TCP stays usable,
                    // but 12 seconds ago marks it avoided and the request goes over HTTP. In
                    // states other than 1 and 2, TCP is avoided only if it was active and last
                    // connected within 300000 ms.
                    if (fp.connState != 1) {
                        if (fp.connState == 2) {
                            // Connecting: usable if the attempt started less than 10 seconds ago
                            long timeDiff = Math.abs(System.currentTimeMillis() - fp.lastConnectTime);
                            fpUsable = fp.lastConnectTime > 0L && timeDiff < 10000L;
                        } else {
                            // Closed: avoided only if it was active within the last 5 minutes
                            fpUsable = fp.lastConnectTime <= 0L
                                    || Math.abs(System.currentTimeMillis() - fp.lastConnectTime) > 300000L
                                    || !fp.active;
                        }
                    } else {
                        fpUsable = true;
                    }
                    fpAvoided = !fpUsable;
                }

                // HTTP is chosen when TCP is off in config, keepAlive is off, the kind is 2560,
                // 2048 or 512, the request is flagged, or the TCP connection was judged not usable
                // above.
                useHttp = !this.context.config.tcpEnabled || !this.context.config.config.keepAlive
                        || request.kind == 2560 || request.kind == 2048 || request.kind == 512
                        || request.flagged || fpAvoided;
            }
            else {
                if (!this.context.config.tcpEnabled || !this.context.config.config.keepAlive) {
                    callback.onFailure(true, -30001400, request);
                    return;
                }
                useHttp = false;
            }

            if (useHttp) {
                // HTTP send path
                request.forceSend = false;

                // Build request packet
                byte[] packet = context.buildPacket(
                        request,
                        false,
                        context.guidFetcher.getGuid(),
                        config);

                // A null packet ends the request with isOfb false and no status report.
                if (packet == null) {
                    callback.onFailure(false, -30000021, request);
                    return;
                }

                // Status 50 is reported with the packet length before the upload, and status 52
                // with the error code after it.
                context.reportStatus(request, 50, 0, packet.length);

                // Send via HTTP
                uploader.upload(request, packet, new HttpTransport.Callback() {
                    @Override
                    public void onResponse(int errCode, byte[] response) {
                        // A successful HTTP response while connState is 0 asks the TCP connection
                        // to reconnect; the HTTP fallback in onResult has no such step.
                        if (errCode == 0 && fpSender != null) {
                            TcpConnection2 fp = fpSender;
                            if (fp.connState == 0) {
                                fp.requestReconnect("http_channel_succ");
                            }
                        }

                        context.reportStatus(request, 52, errCode, 0);

                        callback.onResult(false, errCode, response, request);
                    }
                });
                return;
            }

            // TCP path
            request.forceSend = true;

            // Persistent and urgent requests skip the network check and the state dispatch and go
            // straight to sendRequest.
            if (request.persistent) {
                fpSender.sendRequest(request);
                return;
            }
            if (request.urgent) {
                fpSender.sendRequest(request);
                return;
            }

            TcpConnection2 fp = this.fpSender;

            // Check if network is available
            if (!NetworkUtil.isNetworkAvailable()) {
                // This failure goes through the connection's own connectListener, not through
                // callback.
                fp.connectListener.onFailure(true, -40220000, request);
                return;
            }

            // Built before the state check but used only when queued in state 2 or 0.
            TcpConnection2.SendTask sendTask = fp.new SendTask(request);

            // Dispatch based on connection state
            if (fp.connState == 1) {
                fp.sendRequest(request);
                return;
            }
            if (fp.connState == 2) {
                // Sticky requests are never queued here; they only get status 36 and return.
                if (request.sticky) {
                    fp.notifyStatus(request, 36);
                    return;
                }
                fp.notifyStatus(request, 31);

                // Add to pending tasks queue
                synchronized (fp.lock) {
                    fp.pendingTasks.add(sendTask);
                }
                return;
            }
            // A connState outside 0, 1 and 2 falls through with no send and no callback.
            if (fp.connState == 0) {
                // Queue task and trigger connect
                if (request.sticky) {
                    fp.notifyStatus(request, 36);
                    return;
                }
                fp.notifyStatus(request, 32);

                synchronized (fp.lock) {
                    fp.pendingTasks.add(sendTask);
                }

                // Unlike state 2, state 0 also posts message 2, with a reason string, to the
                // connection after queueing.
                fp.sendMessage(2, "send_fp_for_others", 0, 0L);
            }
        }
    }

    /**
     * Handle a result from the TCP connection by resending the request over HTTP
     *
     * @param request The request
     * @param result  Result code passed on when the request is not resent
     */
    @Override
    public final void onResult(SharkNetworkManager.PendingRequest request, int result) {
        if (request == null) return;

        // Each early return below reports failure with isOfb true and passes on the TCP result
        // code unchanged.
        if (!context.config.enabled) {
            callback.onFailure(true, result, request);
            return;
        }

        int rspcmd = request.kind;

        if (rspcmd == 1024) {
            callback.onFailure(true, result, request);
            return;
        }

        boolean getFpFlagAlreadySet = request.isPersistentOrSticky();
        if (getFpFlagAlreadySet) {
            callback.onFailure(true, result, request);
            return;
        }

        // forceSend is cleared before the HTTP resend, as on the HTTP path in submit.
        request.forceSend = false;

        // Build the request packet
        byte[] packet = context.buildPacket(
                request,
                false,
                context.guidFetcher.getGuid(),
                config);

        if (packet == null) {
            // Packet-build failure here uses its own code, distinct from the one in submit.
            callback.onFailure(false, -42000021, request);
            return;
        }

        context.reportStatus(request, 50, 0, packet.length);

        // Send via HTTP
        uploader.upload(request, packet, new HttpTransport.Callback() {
            @Override
            public void onResponse(int errCode, byte[] response) {
                context.reportStatus(request, 52, errCode, 0);

                callback.onResult(false, errCode, response, request);
            }
        });
    }
}
