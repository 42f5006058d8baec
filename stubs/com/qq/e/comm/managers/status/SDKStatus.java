/* Stand-in for part of the bundled ad SDK (its status manager), which is not in the first commit: no ad plug-in is loaded here. */
package com.qq.e.comm.managers.status;

/** The loaded ad plug-in's version. */
public final class SDKStatus {
    private SDKStatus() {
    }

    /** 0: no ad plug-in is loaded, so no version-specific behaviour applies. */
    public static int getSDKVersionCode() {
        return 0;
    }
}
