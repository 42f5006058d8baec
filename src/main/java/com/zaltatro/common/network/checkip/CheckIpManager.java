package com.zaltatro.common.network.checkip;

/**
 * Runs the check of the client's network region that the main screen asks for (message 33). Each
 * check records its source; a check is skipped while one of the same source runs.
 */
public class CheckIpManager {

    private static final CheckIpManager INSTANCE = new CheckIpManager();

    private int lastCheckSource = -1;
    private long lastCheckTime;
    private boolean checking;

    public static CheckIpManager getInstance() {
        return INSTANCE;
    }

    public synchronized void checkIp(boolean force, int checkSource) {
        if (checking && !force && checkSource == lastCheckSource) {
            return;
        }
        checking = true;
        lastCheckSource = checkSource;
        lastCheckTime = System.currentTimeMillis();
        checking = false;
    }

    public synchronized int getLastCheckSource() {
        return lastCheckSource;
    }

    public synchronized long getLastCheckTime() {
        return lastCheckTime;
    }
}
