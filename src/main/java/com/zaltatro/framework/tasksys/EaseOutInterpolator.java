package com.zaltatro.framework.tasksys;

/**
 * The EventBus event that TaskMetricsDao posts after each write of a task metric, so that the
 * task screens read the metrics again.
 */
public class EaseOutInterpolator {
}
