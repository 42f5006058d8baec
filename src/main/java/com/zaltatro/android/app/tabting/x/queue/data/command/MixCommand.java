/*
 * Queue command holding volume, mute, balance and a step derived from mute, with chainable setters
 * and type key "c".
 */
package com.zaltatro.android.app.tabting.x.queue.data.command;

public class MixCommand extends QueueCommand {
    private int volume = 1;
    private int mute;
    private int balance;
    private int step = 5;

    public MixCommand setVolume(int volume) {
        this.volume = volume;
        return this;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Sets step as a side effect: mute 0 gives step 5, and any other mute value gives step 1, so
     * set mute after anything that reads step.
     */
    public MixCommand setMute(int mute) {
        this.mute = mute;
        step = mute == 0 ? 5 : 1;
        return this;
    }

    public int getMute() {
        return mute;
    }

    public MixCommand setBalance(int balance) {
        this.balance = balance;
        return this;
    }

    public int getBalance() {
        return balance;
    }

    public int getStep() {
        return step;
    }

    @Override
    public String getTypeName() {
        return "c";
    }
}
