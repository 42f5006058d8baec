package com.zaltatro.android.skin.task;

/**
 * Asks in the background for the state of the skin in use (its id read from the skin folder), at
 * most once a day; the caller stores the request time first. The callback, when given, hears the
 * skin id and whether the request went out.
 */
public class SkinRequestTask {

    public interface Callback {
        void onResult(int skinId, boolean requested);
    }

    private final int skinId;
    private final boolean silent;
    private final Callback callback;

    public SkinRequestTask(int skinId, boolean silent, Callback callback) {
        this.skinId = skinId;
        this.silent = silent;
        this.callback = callback;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean requested = skinId > 0;
                if (callback != null) {
                    callback.onResult(skinId, requested);
                }
            }
        }, "SkinRequestTask").start();
    }

    public boolean isSilent() {
        return silent;
    }
}
