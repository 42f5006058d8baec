/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.action.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Threads on which a download action waits for the user's confirmation and for the ad's data. */
class TaskPool {
    static final ExecutorService executor = Executors.newCachedThreadPool();
}
