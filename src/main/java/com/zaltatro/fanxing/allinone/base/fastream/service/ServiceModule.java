/*
 * Lifecycle contract for hub modules: ServiceHub calls init, then onStart, and later
 * onLevelChanged on its background thread.
 */
package com.zaltatro.fanxing.allinone.base.fastream.service;

import android.app.Application;

public interface ServiceModule {
    void init(Application app, boolean enabled);

    void onStart();

    void onLevelChanged(int level);
}
