/*
 * Queue command holding one int sample rate with a chainable setter; its type key "i" is what
 * isValidType checks.
 */
package com.zaltatro.android.app.tabting.x.queue.data.command;

public class SampleRateCommand extends QueueCommand {
    private int sampleRate;

    public int getSampleRate() {
        return sampleRate;
    }

    public SampleRateCommand setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    @Override
    public String getTypeName() {
        return "i";
    }
}
