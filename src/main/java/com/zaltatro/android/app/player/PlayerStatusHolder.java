/*
 * Holds the player status code. Every set posts a PlayerPresenter.PlayerEvent with code 6 and the
 * new value on the default EventBus; reads post nothing.
 */
package com.zaltatro.android.app.player;

import de.greenrobot.event.EventBus;

public class PlayerStatusHolder {

    private int currentStatus = 0;

    public PlayerStatusHolder() {

    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
        EventBus.getDefault().post(new PlayerPresenter.PlayerEvent((short) 6, Integer.valueOf(currentStatus)));
    }
}
