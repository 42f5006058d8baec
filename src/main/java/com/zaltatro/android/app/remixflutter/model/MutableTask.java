/*
 * Holds a Runnable in a public field that may be swapped after creation.
 */
package com.zaltatro.android.app.remixflutter.model;

/**
 * 一个可变的任务类
 */
public class MutableTask {
    public Runnable task;
}
