/*
 * Tracks one load's state code together with a flag for a refresh asked for in the meantime; the
 * boolean checks all read the code.
 */
package com.zaltatro.android.audiobook.entity;

public class ProgramLoadState {

    public void setState(int state) {
        this.state = state;
        // Entering loading clears any pending refresh, since the new load takes its place; every
        // other state leaves the flag as it is.
        if (state == 1)
            refreshPending = false;
    }

    // 0: 空闲, 1: 加载中, 2: 失败, 3: 成功
    private int state = 0;

    public boolean isLoading() {
        return state == 1;
    }
    public boolean isFailed() {
        return state == 2;
    }
    public boolean isSucceeded() {
        return state == 3;
    }
    public boolean isIdle() {
        return state == 0;
    }

    /**
     * Active covers loading and succeeded, finished covers failed and succeeded, so a success
     * counts as both.
     */
    public boolean isActive() {
        return isLoading() || isSucceeded();
    }

    public boolean isFinished() {
        return isFailed() || isSucceeded();
    }

    /**
     * 标记刷新状态-在loading时触发刷新
     */
    private boolean refreshPending = false;

    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }
}
