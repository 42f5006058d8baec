package com.zaltatro.common.app;

/** The main screen's start timer under the name some of its pieces give it: a StartupTimer. */
public class StartupMarker extends StartupTimer {

    public StartupMarker(int id) {
        super(id);
    }
}
