package com.zaltatro.android.setting.manager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Keeps the setting requests a page starts (privacy and display switches it reads or writes), so
 * that the page can cancel the ones still running when it goes.
 */
public class SettingManager {

    private final List<Subscription> requests = new ArrayList<>();

    public synchronized void add(Subscription request) {
        if (request != null) {
            requests.add(request);
        }
    }

    /** Cancels every request still running; the manager can be used again afterwards. */
    public synchronized void release() {
        for (Subscription request : requests) {
            if (!request.isUnsubscribed()) {
                request.unsubscribe();
            }
        }
        requests.clear();
    }
}
