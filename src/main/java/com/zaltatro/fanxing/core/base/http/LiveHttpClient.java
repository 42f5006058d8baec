// Stand-in for the live-streaming plug-in's own HTTP client, which is not installed in this build.
package com.zaltatro.fanxing.core.base.http;

/** The live plug-in's HTTP client: not installed, so never enabled. */
public final class LiveHttpClient {

    private LiveHttpClient() {
    }

    public static boolean isEnabled() {
        return false;
    }
}
