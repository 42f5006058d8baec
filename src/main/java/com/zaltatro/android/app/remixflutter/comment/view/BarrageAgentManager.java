/*
 * Keeps one shared manager, created lazily under a lock on first getInstance() call, that
 * remembers the BarrageViewAgent set as current so other code can reach it; the public constructor
 * still allows separate instances.
 */
package com.zaltatro.android.app.remixflutter.comment.view;

import com.zaltatro.common.utils.DebugLog;

public class BarrageAgentManager {

    /**
     * Volatile is what makes the double-checked creation in getInstance() hand other threads a
     * fully built object.
     */
    private volatile static BarrageAgentManager instance;
    private BarrageViewAgent currentAgent;

    public BarrageAgentManager() {

    }

    public static BarrageAgentManager getInstance() {
        if (null == instance) {
            synchronized (BarrageAgentManager.class) {
                if (null == instance) {
                    instance = new BarrageAgentManager();
                }
            }
        }
        return instance;
    }

    public void setCurrentAgent(BarrageViewAgent agent) {
        if (DebugLog.isDebug) {
            DebugLog.trace("lmf_barrage", "setCurrentBarrageViewAgent" + agent);
        }

        // Passing null clears the current agent.
        this.currentAgent = agent;
    }

    public BarrageViewAgent getCurrentAgent() {
        return this.currentAgent;
    }
}
