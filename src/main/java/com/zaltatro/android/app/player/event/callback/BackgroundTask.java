package com.zaltatro.android.app.player.event.callback;

/**
 * A callback that travels with a player event: whoever handles the event hands its answer to
 * onResult. The parameters given at construction stay available through getParams.
 */
public abstract class BackgroundTask<T> {
    private final T[] params;

    public BackgroundTask() {
        this(null);
    }

    public BackgroundTask(T[] params) {
        this.params = params;
    }

    public T[] getParams() {
        return params;
    }

    public abstract void onResult(Object... result);
}
