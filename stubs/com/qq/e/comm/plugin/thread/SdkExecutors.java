/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The executor on which the SDK runs click chains. */
public class SdkExecutors {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
}
