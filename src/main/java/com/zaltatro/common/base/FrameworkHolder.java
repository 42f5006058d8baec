package com.zaltatro.common.base;

/**
 * The frame of one task's stack of pages (task 1 is the main screen's), as FragmentLauncher
 * registered it: what the code outside that stack asks of it.
 */
public final class FrameworkHolder {

    private final int taskId;

    private FrameworkHolder(int taskId) {
        this.taskId = taskId;
    }

    /** The frame of the task with this id. */
    public static FrameworkHolder get(int taskId) {
        return new FrameworkHolder(taskId);
    }

    /** The page at the bottom of the task's stack (the main screen's tabs); null while no frame is up. */
    public AbsFrameworkFragment getMainFragment() {
        ViewPagerFrameworkDelegate delegate = FragmentLauncher.getDelegate(taskId);
        return delegate == null ? null : delegate.getMainContainer();
    }
}
