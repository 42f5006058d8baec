/*
 * Forwards custom landing-page jump requests to a list of listeners, seeded with the constructor's
 * one. jumpToCustomLandingPage asks every non-null listener in order and does not stop at the
 * first that handles the request. It reports true if any of them returned true.
 */
package com.zaltatro.android.app.boot.gdt;

import android.content.Context;

import com.qq.e.comm.pi.CustomLandingPageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 广点通Landing页监听
 *
 */
public class LandingPageListenerGroup implements CustomLandingPageListener {
    private List<CustomLandingPageListener> listeners;

    public LandingPageListenerGroup(CustomLandingPageListener listener) {
        listeners = new ArrayList<>();
        listeners.add(listener);
    }

    @Override
    public boolean jumpToCustomLandingPage(Context context, String s, String s1) {
        boolean consumed = false;
        for (CustomLandingPageListener item : listeners) {
            if (item != null) {
                // Both strings are passed unchanged; the result only turns the flag on and never
                // back off.
                if (item.jumpToCustomLandingPage(context, s, s1)) {
                    consumed = true;
                }
            }
        }
        return consumed;
    }
}
