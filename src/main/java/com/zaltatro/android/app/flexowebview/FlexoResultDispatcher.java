package com.zaltatro.android.app.flexowebview;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Routes activity results to the web page that asked for them: a page registers a handler for the
 * request code it starts an activity with, and the activity's result goes to it once.
 */
public class FlexoResultDispatcher {

    /** A web page's handler of one activity result. */
    public interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    private static final FlexoResultDispatcher instance = new FlexoResultDispatcher();

    private final SparseArray<ResultHandler> handlers = new SparseArray<>();

    public static FlexoResultDispatcher getInstance() {
        return instance;
    }

    public synchronized void register(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public synchronized void unregister(int requestCode) {
        handlers.remove(requestCode);
    }

    /** True if a page waited for this request code; it hears the result and is removed. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler;
        synchronized (this) {
            handler = handlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            handlers.remove(requestCode);
        }
        handler.onResult(resultCode, data);
        return true;
    }
}
