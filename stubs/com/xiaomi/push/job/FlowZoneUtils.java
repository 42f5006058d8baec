/* Stand-in for the Mi push SDK's periodic job base (under its obfuscated name), which can't be had here: a job is a Runnable with an id. */
package com.xiaomi.push.job;

public abstract class FlowZoneUtils implements Runnable {
    /** The id the job is scheduled under. */
    public abstract int getJobId();
}
