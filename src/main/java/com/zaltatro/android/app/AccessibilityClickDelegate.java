package com.zaltatro.android.app;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Hands the clicks that an accessibility service makes on a view (the view's click event, sent
 * only while accessibility is on) to a listener, so that a view that swallows plain taps can still
 * be worked from a screen reader.
 */
public class AccessibilityClickDelegate extends View.AccessibilityDelegate {

    public interface AccessClickListener {
        void onAccessClick(View v, AccessibilityEvent accessibilityEvent);
    }

    private final AccessClickListener listener;

    public AccessibilityClickDelegate(AccessClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        super.sendAccessibilityEventUnchecked(host, event);
        if (listener != null && event != null && event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            listener.onAccessClick(host, event);
        }
    }
}
