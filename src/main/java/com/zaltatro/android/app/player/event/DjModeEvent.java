package com.zaltatro.android.app.player.event;

/**
 * Switches the player's DJ mode: from names who asks (the hardware key, a page), with the DJ effect
 * and flash light types to use, or a request to turn DJ mode off.
 */
public class DjModeEvent {
    private final String from;
    private final int djEffectType;
    private final int flashLightType;
    private final boolean turnOff;

    public DjModeEvent(String from, int djEffectType, int flashLightType) {
        this.from = from;
        this.djEffectType = djEffectType;
        this.flashLightType = flashLightType;
        this.turnOff = false;
    }

    public DjModeEvent(String from, boolean turnOff) {
        this.from = from;
        this.djEffectType = -1;
        this.flashLightType = -1;
        this.turnOff = turnOff;
    }

    public String getFrom() {
        return from;
    }

    public int getDjEffectType() {
        return djEffectType;
    }

    public int getFlashLightType() {
        return flashLightType;
    }

    public boolean isTurnOff() {
        return turnOff;
    }
}
