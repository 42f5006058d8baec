/*
 * Turns the outcome of a request into a network-quality record for the APM pipeline, and records
 * per-host success through AckHostManager. reportException reads the URL from the extra param and
 * parses its host and scheme. It maps the exception class to a numeric error code and, off the
 * main thread, resolves the host to an address. It then passes the built NetQualityData to
 * ApmManager. The ackHost field is only stored and returned here, and the remaining RetryHandler
 * methods are left to concrete subclasses.
 */
package com.zaltatro.svapm.core.ack.retry;

import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.svapm.core.ack.AckHostManager;
import com.zaltatro.svapm.core.ack.entity.RetryExtraParam;
import com.zaltatro.svapm.core.apm.ApmManager;
import com.zaltatro.svapm.core.apm.ApmType;
import com.zaltatro.svapm.core.apm.NetQualityData;
import com.zaltatro.svapm.core.apm.NetQualityEntity;
import com.zaltatro.svapm.init.AppEnvironment;
import com.zaltatro.svapm.common.utils.Logger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.util.InetAddressUtils;

public abstract class AbstractAckHostRetryMode extends AbstractRetryMode {

    private String ackHost;

    protected AbstractAckHostRetryMode(RetryExtraParam retryExtraParam, RetryHandler retryHandler) {
        super(retryExtraParam, retryHandler);
    }

    /**
     * Forwards the result to AckHostManager.saveHost; that call's boolean is only logged, and this
     * method returns 0 whatever it is.
     */
    public int onRequestResult(String ackHost, String host, boolean isSuccess) {
        boolean ok = AckHostManager.getInstance().saveHost(ackHost, host, isSuccess);
        Logger.debug("AckHostAttrRetryMode", "onRequestResult setAckHostAvailable=" + ok);
        return 0;
    }

    public void setAckHost(String ackHost) {
        this.ackHost = ackHost;
    }

    public String getAckHost() {
        return ackHost;
    }

    /**
     * A null exception counts as success with error code 0; with a null extra param nothing is
     * reported at all.
     */
    public void reportException(Exception exception) {
        int errorCode = 0;
        boolean isSucc = true;
        RetryExtraParam extraParam = getExtraParam();
        if (extraParam != null) {
            String realHost = "";
            String url = extraParam.url;
            String host = "";
            boolean isHttps = false;
            // If the URL does not parse, host stays "" and isHttps stays false, and the record is
            // still built with those values.
            try {
                URI uri = new URI(url);
                host = uri.getHost();
                isHttps = "https".equals(uri.getScheme());
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            if (exception != null) {
                isSucc = false;
                // The order of these instanceof checks matters because later types are supertypes
                // of earlier ones: ConnectException extends SocketException, and both extend
                // IOException. A ConnectException therefore gets 3 here, but would get 4 if the
                // SocketException branch came first. An exception outside all these types keeps
                // code 0, yet isSucc is still false.
                if (exception instanceof UnknownHostException) {// 域名解析异常
                    errorCode = 1;
                } else if (exception instanceof SocketTimeoutException) {
                    errorCode = 5;
                } else if (exception instanceof ConnectTimeoutException) {
                    // Look for an IPv4 address in the timeout message
                    if (isHttps) {
                        String message = exception.getMessage();
                        try {
                            String[] split = null;
                            if (!TextUtils.isEmpty(message)) {
                                split = message.split(" ");
                            }
                            if ((split != null)) {
                                for (int i = 0; i < split.length; i++) {
                                    if (InetAddressUtils.isIPv4Address(split[i])) {
                                        String timeoutIp = split[i];
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    errorCode = 2;
                } else if (exception instanceof ConnectException) {
                    errorCode = 3;
                } else if (exception instanceof SocketException) {
                    errorCode = 4;
                } else if (exception instanceof IOException) {
                    errorCode = 7;
                }
            }

            ApmType type = ApmType.STATISTICS;
            // InetAddress.getByName may do a blocking DNS lookup, which Android does not allow on
            // the main thread, so on the main thread realHost stays "".
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    // Code 1 means the host already failed to resolve, so the lookup is skipped
                    // and the fixed "UnknownHost" label is used.
                    if (errorCode != 1) {
                        realHost = InetAddress.getByName(host).getHostAddress();
                    } else {
                        realHost = "UnknownHost";
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Logger.info("AckHostAttrRetryMode", "网络质量上报服务端域名UnknownHost");
                } catch (SecurityException e2) {
                    e2.printStackTrace();
                }
            }

            // The success flag becomes 1 or 0, and retryDelay is divided by 1000 with integer
            // truncation, so 2500 gives 2.
            NetQualityData quality = NetQualityData.create(host, isSucc ? 1 : 0,
                    extraParam.interval, 0, realHost, extraParam.retryDelay / 1000L,
                    errorCode, "", "", 1005,
                    AppEnvironment.getHardwareLevel());

            // The entity is built and handed to ApmManager only when create returns a record.
            if (quality != null) {
                NetQualityEntity entity = new NetQualityEntity(type, quality);
                ApmManager.getInstance().onNetQuality(entity);
            }
        }
    }
}
