package com.zaltatro.common.monitor;

import com.zaltatro.common.dbobserver.Container;

/** Hears the changes that a monitored container (such as a database) reports. */
public interface ResultListener {
    /** The listener now hears the container. */
    void attach(Container container);

    void onResults(ChangeResult[] results);
}
