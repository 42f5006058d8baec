package com.zaltatro.android.launcher;

/**
 * An event of the home screen that Launcher hands to its listeners: 1 a drag started, 2 a drag
 * started while one ran, 3 a drag began, 4 a drag stopped, 5 a drag entered a target; the index
 * and the object that goes with it.
 */
public class MainTaskRunner {
    public int type;
    public int index = -1;
    public Object data;
}
