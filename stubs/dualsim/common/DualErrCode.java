/* Stand-in for the dual-SIM SDK's public API package (dualsim.common), which is not in the first commit: the types through which the host app and the SDK talk. */
package dualsim.common;

/** The SDK's error codes. */
public final class DualErrCode {
    public static final int NO_ERROR = 0;

    private DualErrCode() {
    }

    public static String printCodeName(int code) {
        return code == NO_ERROR ? "NO_ERROR" : "ERR_" + code;
    }
}
