/*
 * Holds process-wide flags shared by the preview screen: whether music paused on entry should
 * resume on exit, whether a video preview is active, and whether it was dismissed.
 */
package com.zaltatro.android.splash.commission.preview;

public class PreviewState {

    private boolean resumeOnExit = false;
    private boolean active = false;
    private boolean dismissed = false;

    private static volatile PreviewState instance = null;

    private PreviewState() {
    }

    public boolean isResumeOnExit() {
        return resumeOnExit;
    }

    public void setResumeOnExit(boolean resumeOnExit) {
        this.resumeOnExit = resumeOnExit;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    /**
     * Double-checked locking on the volatile field creates the single instance lazily; the flag
     * accessors are not synchronized.
     */
    public static PreviewState getInstance() {
        if (instance == null) {
            synchronized (PreviewState.class) {
                if (instance == null) {
                    instance = new PreviewState();
                }
            }
        }

        return instance;
    }

}
