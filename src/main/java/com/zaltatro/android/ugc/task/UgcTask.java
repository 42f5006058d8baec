package com.zaltatro.android.ugc.task;

/**
 * A task that uploads something the user made (a playlist, a recording ...). UgcTaskManager runs
 * the tasks one after another; a subclass does the upload in execute.
 */
public abstract class UgcTask {

    public static final int STATE_WAITING = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_FAILED = 4;

    private long id;
    private final int type;
    private volatile int state = STATE_WAITING;
    private final long createTime = System.currentTimeMillis();

    protected UgcTask(int type) {
        this.type = type;
    }

    /** Does the task's work; true when it succeeded. */
    public abstract boolean execute() throws Exception;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCreateTime() {
        return createTime;
    }
}
