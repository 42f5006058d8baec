/*
 * Queue command holding int speed and pitch, both zero until set, with chainable setters; its type
 * key "b" is what isValidType checks.
 */
package com.zaltatro.android.app.tabting.x.queue.data.command;

public class SpeedCommand extends QueueCommand {
    private int speed;
    private int pitch;

    public int getSpeed() {
        return speed;
    }

    public SpeedCommand setSpeed(int speed) {
        this.speed = speed;
        return this;
    }

    public int getPitch() {
        return pitch;
    }

    public SpeedCommand setPitch(int pitch) {
        this.pitch = pitch;
        return this;
    }

    @Override
    public String getTypeName() {
        return "b";
    }
}
