/*
 * Opens one TCP connection by trying "host:port" strings in order, possibly racing two lists, and
 * blocks the caller until one connects or all fail. connect() picks a mode and starts
 * connectSequentially on a common thread for each list, starting the second list after a delay
 * through a main-looper Handler. It then waits on lock. Workers share connectToken, pendingCount,
 * result and resultReady under lock. The first worker to connect claims connectToken and publishes
 * socket, input and output, and later winners close their own sockets. The winner, or the last
 * worker to finish, sets result and wakes the waiter.
 */
package talvarix.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class TcpParallelConnector {
    /**
     * Connect timeout for each entry, chosen by the entry's position in its list; entries past the
     * fourth reuse the last value.
     */
    private static final int[] connectTimeouts;
    private static String tag;

    static {
        SdkLoadIndicator_58.trigger();
        TcpParallelConnector.tag = "TcpParallelConnector";
        connectTimeouts = new int[]{4000, 8000, 16000, 32000};
    }

    /**
     * Guards connectToken, pendingCount, result, resultReady and the socket fields, and is the
     * monitor connect() waits on.
     */
    private final Object lock;
    private SharkNetworkManager config;
    // token of the host list whose connection won, -1 while none has connected, -2 once an
    // interrupted connect() stopped waiting
    private int connectToken;
    private Handler handler;
    private ListMatcher netInfo;
    /**
     * Number of lists whose worker has not finished yet. The worker that brings it to 0 with no
     * winner reports the failure.
     */
    private int pendingCount;
    /**
     * Value connect() returns: 0 on success, otherwise the error code of the last worker to
     * finish. It is only changed together with resultReady.
     */
    private int result;
    /**
     * Set once and never cleared, so each instance serves a single connect() call.
     */
    private boolean resultReady;
    /**
     * Taken at the start of connect(); the stats use it for the total elapsed time.
     */
    private long startTime;

    /**
     * Winning connection, set under lock together with input and output; meaningful only after
     * connect() returned 0.
     */
    Socket socket;

    DataInputStream input;

    DataOutputStream output;

    public TcpParallelConnector(final SharkNetworkManager config, final ListMatcher netInfo) {
        super();
        this.result = -1;
        this.lock = new Object();
        this.connectToken = -1;
        this.pendingCount = 2;
        this.config = config;
        this.netInfo = netInfo;
        // The delayed message 1 carries the second list. The handler only hands that list to a
        // common thread, so no connect runs on the main thread.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(final Message message) {
                if (message.what == 1) {
                    final List<String> secondList = (List<String>) message.obj;
                    if (secondList == null) {
                        return;
                    }
                    ThreadUtils.runOnCommon(new NamedTask("r_tcp_connector_second") {
                        @Override
                        public final void execute() {
                            connectSequentially(secondList, 2);
                        }
                    });
                }
            }
        };
    }

    /**
     * Tries each entry in order and tags a successful connect with token, which identifies the
     * list in connectToken. The loop ends early on success, when another list already won, on an
     * error ErrorClassifier.isRetryable rejects, or on the Wi-Fi check after the first entry.
     * Afterwards the method updates the shared counters and, if this worker decided the outcome,
     * builds stats.
     */
    private void connectSequentially(final List<String> hostPortList, final int token) {
        final int size = hostPortList.size();
        long costMillis = 0L;
        int tried = 0;
        String errMsg = null;
        HostPort connOctets = null;
        int errorCode = -1;
        for (int index = 0; index < size; index++) {
            // Checked under lock before each attempt, so a list stops once another list has won or
            // connect() stopped waiting (-2).
            synchronized (lock) {
                if (connectToken != -1) {
                    break;
                }
            }
            ++tried;
            final String hpStr = hostPortList.get(index);
            connOctets = null;
            if (!TextUtils.isEmpty(hpStr)) {
                final int colon = hpStr.lastIndexOf(":");
                if (colon > 0 && colon != hpStr.length() - 1) {
                    final String ip = hpStr.substring(0, colon);
                    final String portStr = hpStr.substring(colon + 1);
                    if (TextUtils.isDigitsOnly(portStr)) {
                        connOctets = new HostPort(ip, Integer.parseInt(portStr));
                    }
                }
            }
            // The timeout grows with position: index 0 waits 4000 ms, index 2 waits 16000 ms, and
            // index 5 falls back to the last value, 32000 ms.
            final int connectTimeout = index < connectTimeouts.length
                    ? connectTimeouts[index] : connectTimeouts[connectTimeouts.length - 1];
            final long connectStart = System.currentTimeMillis();
            try {
                final InetAddress address = InetAddress.getByName(connOctets.host);
                System.currentTimeMillis();
                System.currentTimeMillis();
                Socket socketLocal = new Socket();
                // Disabling linger lets close() return without waiting for unsent data.
                socketLocal.setSoLinger(false, 0);
                socketLocal.connect(new InetSocketAddress(address, connOctets.port), connectTimeout);
                final DataOutputStream output2 = new DataOutputStream(socketLocal.getOutputStream());
                final DataInputStream input2 = new DataInputStream(socketLocal.getInputStream());
                System.currentTimeMillis();
                // The claim happens under lock, so only the first list to connect publishes its
                // socket. A later one closes its own socket but still counts as success, which
                // ends its loop.
                synchronized (lock) {
                    if (connectToken != -1) {
                        try {
                            socketLocal.close();
                        } catch (Throwable t) {
                        }
                    } else {
                        connectToken = token;
                        socket = socketLocal;
                        output = output2;
                        input = input2;
                    }
                    errMsg = "";
                    errorCode = 0;
                }
            } catch (UnknownHostException e) {
                errorCode = -70000;
                errMsg = e.toString();
            } catch (SocketTimeoutException e2) {
                errorCode = -130000;
                errMsg = e2.toString();
            } catch (ConnectException e3) {
                // ConnectException is a SocketException, so its catch must stay above the
                // SocketException one. Each exception class passes its text and its own base code
                // to ErrorClassifier.classify.
                errorCode = ErrorClassifier.classify(e3.toString(), -500000);
                errMsg = e3.toString();
            } catch (SocketException e4) {
                errorCode = ErrorClassifier.classify(e4.toString(), -420000);
                errMsg = e4.toString();
            } catch (SecurityException e5) {
                errorCode = ErrorClassifier.classify(e5.toString(), -440000);
                errMsg = e5.toString();
            } catch (Throwable t2) {
                errorCode = -900000;
                errMsg = t2.toString();
            }
            costMillis = System.currentTimeMillis() - connectStart;
            // Success, or an error the classifier marks as not retryable, ends the list; otherwise
            // the next entry is tried.
            if (errorCode == 0 || !ErrorClassifier.isRetryable(errorCode)) {
                break;
            }
            // Applies only after the first entry fails and only with mIsWifiDetection on. If
            // NetworkUtil.isWifiBlocked() is true, the list ends with -160000 instead of trying
            // more entries.
            if (index == 0 && config.config.config.mIsWifiDetection && NetworkUtil.isWifiBlocked()) {
                errorCode = -160000;
                break;
            }
        }
        boolean finished;
        int connectedToken;
        // Under lock, the winning list sets result to 0, notifies connect() and cancels the
        // pending start of the second list. A losing list sets result only if it is the last
        // pending list and nobody connected, and then it uses its own last error code. For
        // example, with two lists, list 1 failing takes pendingCount from 2 to 1 and reports
        // nothing; list 2 then failing reaches 0, and its error becomes result.
        synchronized (lock) {
            pendingCount--;
            final int currentToken = connectToken;
            if (currentToken == token) {
                result = 0;
                resultReady = true;
                lock.notify();
                connectedToken = connectToken;
                handler.removeMessages(1);
                finished = true;
            } else {
                if (pendingCount == 0 && currentToken == -1) {
                    result = errorCode;
                    resultReady = true;
                    lock.notify();
                    finished = true;
                } else {
                    finished = false;
                }
                connectedToken = -1;
            }
        }
        // Stats are built only by the worker that decided the outcome, and only when a context, a
        // parsed last entry and device data all exist.
        if (finished) {
            final Context context = SharkInstance.appContext;
            final long elapsedTimeThisConnect = System.currentTimeMillis() - startTime;
            // True when the loop reached the last entry, including when that last entry succeeded.
            final boolean triedAll = tried == size;
            final ChannelState deviceIdentity = config.device;
            final int networkCount = netInfo.getCount();
            final boolean wifiRecheckFlag = config.config.config.mIsWifiDetection;

            if (context != null && connOctets != null && deviceIdentity != null) {
                final int finalTried = tried;
                final long finalCostMillis = costMillis;
                final HostPort finalConnOctets = connOctets;
                final int finalErrorCode = errorCode;
                final String finalErrMsg = errMsg;
                final int finalConnectedToken = connectedToken;
                // Fills a key/value map on a worker thread with the attempt count, the total and
                // per-attempt times, the encoded host, the port, the error code and message, the
                // network type, the device state, the network count and the winning token.
                ThreadUtils.runOnWorker(new NamedTask() {
                    @Override
                    public final void execute() {
                        final Map<String, String> d = new HashMap<>();
                        d.put("B5", "1");
                        d.put("B20", "");
                        d.put("B10", "");
                        d.put("B12", String.valueOf(finalTried));
                        d.put("B23", String.valueOf(elapsedTimeThisConnect));
                        d.put("B3", Encoder.encode(finalConnOctets.host));
                        d.put("B11", String.valueOf(finalConnOctets.port));
                        d.put("B6", String.valueOf(finalCostMillis));
                        d.put("B7", String.valueOf(finalErrorCode));
                        d.put("B8", Encoder.encode(finalErrMsg));
                        d.put("B4", String.valueOf(NetworkUtil.getNetworkType(context)));
                        d.put("B24", String.valueOf(DeviceInfo.getState()));
                        d.put("B25", String.valueOf(networkCount));
                        d.put("B26", String.valueOf(finalConnectedToken));
                        String wifiRecheckUsed = "false";
                        String mobileUpFlagTxt = "notcheck";
                        // B9, B21 and B22 depend on whether every entry was tried. The mobile
                        // check runs only then and only with Wi-Fi detection on; otherwise B21
                        // stays "false" and B22 stays "notcheck".
                        if (triedAll) {
                            if (wifiRecheckFlag) {
                                mobileUpFlagTxt = NetworkUtil.isMobileUp() ? "true" : "false";
                            }
                            d.put("B9", "true");
                            if (wifiRecheckFlag) {
                                wifiRecheckUsed = "true";
                            }
                        } else {
                            d.put("B9", "false");
                        }
                        d.put("B21", wifiRecheckUsed);
                        d.put("B22", mobileUpFlagTxt);
                    }
                });
            }
        }
    }

    /**
     * Blocks until there is an outcome and returns 0 with socket, input and output set, or an
     * error code. An empty first list throws. An empty second list runs the first list alone with
     * token 0. With mIsParallelConnect set, the first list runs with token 1 and the second is
     * posted with token 2 after intervalMs. Otherwise both lists run as one list with token 10. Do
     * not call this on the main thread: the second list starts from the main looper, so if the
     * first list fails, pendingCount never reaches 0 and the wait does not end.
     */
    public final int connect(final List<String> firstHostPortList, final List<String> secondHostPortList) {
        this.startTime = System.currentTimeMillis();
        if (firstHostPortList.size() == 0) {
            throw new IllegalArgumentException("firstHostPortList must not be null or empty!");
        }
        if (secondHostPortList.size() == 0) {
            // pendingCount is set before the worker starts because the worker decrements it when
            // it finishes.
            this.pendingCount = 1;
            ThreadUtils.runOnCommon(new NamedTask("r_tcp_connector_first") {
                @Override
                public final void execute() {
                    connectSequentially(firstHostPortList, 0);
                }
            });
        } else if (this.config.config.config.mIsParallelConnect) {
            this.pendingCount = 2;
            ThreadUtils.runOnCommon(new NamedTask("r_tcp_connector_first") {
                @Override
                public final void execute() {
                    connectSequentially(firstHostPortList, 1);
                }
            });
            // removeMessages(1) in the winner's path cancels this message if the first list
            // connects within intervalMs, so the second list never starts.
            Message message = this.handler.obtainMessage(1, secondHostPortList);
            this.handler.sendMessageDelayed(message, this.config.config.config.intervalMs);
        } else {
            this.pendingCount = 1;
            // The entries of the second list follow those of the first, so their positions, and
            // thus their timeouts, continue after the first list.
            final List<String> hostPortList = new ArrayList<>();
            hostPortList.addAll(firstHostPortList);
            hostPortList.addAll(secondHostPortList);
            ThreadUtils.runOnCommon(new NamedTask("r_tcp_connector_first") {
                @Override
                public final void execute() {
                    connectSequentially(hostPortList, 10);
                }
            });
        }
        synchronized (this.lock) {
            try {
                // Waits in a loop so a spurious wakeup does not end the wait; every notify happens
                // after resultReady is set.
                while (!this.resultReady) {
                    this.lock.wait();
                }
            } catch (InterruptedException ie) {
                // Restores the interrupt flag. connect() then returns -1, because result only
                // changes together with resultReady.
                Thread.currentThread().interrupt();
                // No caller takes a later socket, so workers that connect from now on close theirs.
                if (this.connectToken == -1) {
                    this.connectToken = -2;
                }
            }
            return this.result;
        }
    }
}
