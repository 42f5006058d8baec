package com.zaltatro.common.permission;

/** Lets a rationale go on with the request or stop it. */
public interface RequestExecutor {

    /** Asks the system for the permissions. */
    void execute();

    /** Stops the request: the permissions count as denied. */
    void cancel();
}
