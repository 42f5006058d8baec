package com.zaltatro.android.musiccircle.Utils;

public class Throttle {
    private long lastPassMillis = 0;
    private long intervalMillis = 500;

    public Throttle() {

    }

    public Throttle(long interval) {
        intervalMillis = interval;
    }

    /**
     * poll for throttle
     * @return true - enable to pass the throttle
     *         false - disable to pass the throttle
     */
    public boolean tryPass(){
        long curr = System.currentTimeMillis();
        // The comparison is strict. With 500 ms, a call exactly 500 ms after the last pass is
        // rejected. Rejected calls do not move the window, and the first call always passes.
        boolean canPass = curr - lastPassMillis > intervalMillis;
        if (canPass) {
            lastPassMillis = curr;
        }
        return canPass;
    }
}
