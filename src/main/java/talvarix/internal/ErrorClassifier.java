package talvarix.internal;

import sdk.SdkMark;

/**
 * The shark network's error codes. A code is a stage (millions, e.g. -40000000 for the TCP send,
 * -2000000 for a proxied request) plus a class: tens of thousands for transport failures (-50000
 * timeout, -70000 unknown host, -130000 socket timeout, -160000 blocked Wi-Fi, -220000 no network,
 * -420000 socket error, -440000 no permission, -500000 refused connection, -900000 other), or a
 * smaller code (-21, -1400, -2600, ...) for protocol failures. Below a transport class the last
 * digits are a detail: -50003 is of the class -50000.
 */
@SdkMark(code = 58)
public final class ErrorClassifier {
    public static final int TIMEOUT = -50000;
    public static final int UNKNOWN_HOST = -70000;
    public static final int SOCKET_TIMEOUT = -130000;
    public static final int NO_NETWORK = -220000;
    public static final int SOCKET_ERROR = -420000;
    public static final int NO_PERMISSION = -440000;
    public static final int CONNECT_REFUSED = -500000;

    private ErrorClassifier() {
    }

    /** The class of a code, without its stage; 0 stays 0. */
    public static int classify(int code) {
        int rest = code % 1000000;
        if (rest <= -10000 || rest >= 10000) {
            return rest / 10000 * 10000;
        }
        return rest;
    }

    /** The class an exception's text names, else the class of the exception type given. */
    public static int classify(String message, int defaultCode) {
        if (message != null) {
            String m = message.toLowerCase(java.util.Locale.US);
            if (m.contains("etimedout") || m.contains("timed out")) {
                return SOCKET_TIMEOUT;
            }
            if (m.contains("enetunreach") || m.contains("network is unreachable")) {
                return NO_NETWORK;
            }
            if (m.contains("eacces") || m.contains("permission denied")) {
                return NO_PERMISSION;
            }
            if (m.contains("econnrefused") || m.contains("connection refused")) {
                return CONNECT_REFUSED;
            }
        }
        return defaultCode;
    }

    /** A failure that another try, or another server address, may get past. */
    public static boolean isRetryable(int code) {
        int c = classify(code);
        return c == TIMEOUT || c == UNKNOWN_HOST || c == SOCKET_TIMEOUT || c == SOCKET_ERROR || c == CONNECT_REFUSED;
    }
}
