package com.zaltatro.android.cpm.manager;

/**
 * Stand-in of the CPM (paid pop-up ad) manager that the main screen may hold: ad services are not
 * rebuilt, and the main screen's pop-up ad runs through CommonCpmPresenter.
 */
public class CpmManager {
}
