package com.zaltatro.fanxing.allinone.base.famp.core.context;

import com.zaltatro.fanxing.allinone.base.famp.core.env.EnvConfig;

/**
 * Holds the runtime state of one container.
 */
public class AppContext {
    private MPInfo mpInfo;
    private String containerId;
    private boolean foreground;
    private boolean mainContainer;
    private int processId;

    public AppContext(String containerId) {
        this.containerId = containerId;
        // Only the id "CONTAINER_ID" marks the main container. The same id routes messages to
        // ContainerMessageHandler.
        this.mainContainer = "CONTAINER_ID".equals(containerId);
    }

    public MPInfo getMpInfo() {
        return mpInfo;
    }

    public void setMpInfo(MPInfo mpInfo) {
        this.mpInfo = mpInfo;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public int getProcessId() {
        return processId;
    }

    /**
     * The web view core the container's pages run on, as the mini-program process was started
     * with: 1 the system core (the default), 2 X5.
     */
    public int getType() {
        return EnvConfig.getInstance().getWebViewCore();
    }
}
