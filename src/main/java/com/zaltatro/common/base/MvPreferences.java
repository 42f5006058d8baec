package com.zaltatro.common.base;

/**
 * Posted on the event bus when a side menu has come fully into view.
 */
public class MvPreferences {
}
