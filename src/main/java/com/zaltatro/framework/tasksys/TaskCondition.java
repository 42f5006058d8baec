package com.zaltatro.framework.tasksys;

/**
 * A reported event checked against the coupon tasks' metrics: checkCondition finds the metrics it
 * advances, and execute records them. TaskSysManager runs execute only after checkCondition says
 * true.
 */
public abstract class TaskCondition {

    public abstract boolean checkCondition();

    public abstract void execute();
}
