/* Stand-in for the dual-SIM SDK's public API package (dualsim.common), which is not in the first commit: the types through which the host app and the SDK talk. */
package dualsim.common;

/** Lets the host decide which phone details the SDK may read, and hand them over. */
public interface IPhoneInfoBridge {
    boolean isAllow(String key);

    Object getInfo(String key);
}
