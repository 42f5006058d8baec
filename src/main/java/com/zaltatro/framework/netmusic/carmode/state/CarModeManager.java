package com.zaltatro.framework.netmusic.carmode.state;

/** Whether the phone is connected to a car (its Bluetooth audio), which drive mode and the car label follow. */
public class CarModeManager {

    private static final CarModeManager instance = new CarModeManager();

    private volatile boolean connected;

    public static CarModeManager getInstance() {
        return instance;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
