/*
 * Holds a Runnable fixed at construction; the final field cannot be reassigned.
 */
package com.zaltatro.android.app.remixflutter.model;

/**
 * 一个不可变的任务类
 */
public class Task {
    public final Runnable task;

    public Task(Runnable task) {
        this.task = task;
    }
}
