/*
 * Default base for hub modules: init stores the application and enabled flag for subclasses, while
 * onStart and onLevelChanged do nothing unless overridden.
 */
package com.zaltatro.fanxing.allinone.base.fastream.service;

import android.app.Application;

public abstract class BaseServiceModule implements ServiceModule {
    protected Application application;
    protected boolean enabled;
    protected ServiceProvider hub;

    @Override
    public void onStart() {
    }

    @Override
    public void init(Application app, boolean enabled) {
        this.application = app;
        this.enabled = enabled;
    }

    @Override
    public void onLevelChanged(int level) {
    }

    public final ServiceProvider getHub() {
        return this.hub;
    }

    /**
     * ServiceHub calls this during registration, before start runs init, so getHub is already
     * usable inside init and onStart.
     */
    public final void setHub(ServiceProvider hub) {
        this.hub = hub;
    }
}
