package com.zaltatro.common.app.monitor.component.metrics;

import java.io.Serializable;

/** A window's metrics, as the monitor service takes them. */
public class MetricsEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
