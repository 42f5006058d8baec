/* Stand-in for the dual-SIM SDK's public API package (dualsim.common), which is not in the first commit: the types through which the host app and the SDK talk. */
package dualsim.common;

/** The host's settings for the SDK; -1 leaves a setting at the SDK's own value. */
public class KcConfig {
    public long phoneNumberSucInterval = -1;
    public long phoneNumberFailInterval = -1;
    public long kingCardCheckInterval = -1;
    public long phoneNumberSucNotAdapterInterval = -1;
    public long clearNetworkChangeInterval = -1;
    public long manuallyLoginExpiredTime = -1;
    public boolean closeAutoClearCache = false;
    public boolean manualLoginFirst = false;
    public int kingCardCheckRetryTimes = -1;
    public int phoneNumberGetRetryTimes = -1;
}
