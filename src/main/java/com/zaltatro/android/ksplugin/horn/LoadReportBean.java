package com.zaltatro.android.ksplugin.horn;

/**
 * What a plugin load callback hands on: the number of load callbacks seen when it was made.
 */
public class LoadReportBean {

    public int loadCount;

    public LoadReportBean(int loadCount) {
        this.loadCount = loadCount;
    }
}
