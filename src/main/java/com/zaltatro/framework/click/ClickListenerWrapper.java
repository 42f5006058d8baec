package com.zaltatro.framework.click;

import android.view.View;

/**
 * One listener shared by several views: each view gets its own wrapper, and every tap is handed to
 * the shared listener, which tells the views apart by id.
 */
public class ClickListenerWrapper implements View.OnClickListener {

    public interface Listener {
        void onClick(View v);
    }

    private final Listener listener;

    public ClickListenerWrapper(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
