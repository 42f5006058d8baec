package com.zaltatro.android.app.player.event;

/** Asks for the flash light effect; from names what asked for it ("蓝牙连接引导" ...). */
public class FlashRequestEvent {
    public final String from;

    public FlashRequestEvent(String from) {
        this.from = from;
    }
}
