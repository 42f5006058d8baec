package com.zaltatro.common.monitor;

/** The main screen's hold on the app's health monitors while it lives. */
public class MonitorHelper {
}
