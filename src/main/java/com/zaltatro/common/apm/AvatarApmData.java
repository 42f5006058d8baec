package com.zaltatro.common.apm;

/**
 * One pending avatar timing record of AvatarFullScreenApm: its type, when it started, the tab it
 * shows in, how the photo was had (AvatarFullScreenApm.STATE_LOCAL, STATE_NETWORK, or 3 for a fetch
 * under the threshold; 0 until known) and the fs type a caller gave.
 */
public class AvatarApmData {
    public final ApmDataEnum apmType;
    public final long startTime;
    public int tab;
    public int state;
    public int fsType;

    public AvatarApmData(long startTime, int tab, ApmDataEnum apmType) {
        this.startTime = startTime;
        this.tab = tab;
        this.apmType = apmType;
    }

    public void setFsType(int fsType) {
        this.fsType = fsType;
    }

    @Override
    public String toString() {
        return "AvatarApmData{" + apmType + ", start " + startTime + ", tab " + tab + ", state " + state + ", fs " + fsType + "}";
    }
}
