package com.zaltatro.common.app.monitor.component.metrics;

import java.io.Serializable;
import java.util.ArrayList;

/** The names of the windows that metrics are kept by. */
public class MetricsWindowNames implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<String> names;

    public void setNames(ArrayList<String> names) {
        this.names = names;
    }
}
