/*
 * Forwards every splash-ad callback to a list of listeners, so one object can be handed to the ad
 * SDK while the listeners behind it each hear the events. The list is seeded with the listener
 * given to the constructor. Each callback walks the list in insertion order and skips null
 * entries, so a null passed to the constructor produces no calls.
 */
package com.zaltatro.android.app.boot.gdt;

import com.qq.e.comm.util.AdError;
import com.qq.e.tg.splash.TGSplashAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 广点通广告回调监听组
 *
 */
public class AdListenerGroup implements TGSplashAdListener {
    /**
     * Filled only by the constructor; the list is private and has no setter.
     */
    private List<TGSplashAdListener> listeners ;
    public AdListenerGroup(TGSplashAdListener listener) {
        listeners = new ArrayList<>();
        listeners.add(listener);
    }

    @Override
    public void onADDismissed() {
        for (TGSplashAdListener item : listeners) {
            if (item != null) item.onADDismissed();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        for (TGSplashAdListener item : listeners) {
            if (item != null) item.onNoAD(adError);
        }
    }

    @Override
    public void onADPresent() {
        for (TGSplashAdListener item : listeners) {
            if (item != null) item.onADPresent();
        }
    }

    @Override
    public void onADClicked() {
        for (TGSplashAdListener item : listeners) {
            if (item != null) item.onADClicked();
        }
    }

    @Override
    public void onADTick(long l) {
        for (TGSplashAdListener item : listeners) {
            if (item != null) item.onADTick(l);
        }
    }

    @Override
    public void onADExposure() {
        for (TGSplashAdListener item : listeners) {
            if (item != null) item.onADExposure();
        }
    }

    @Override
    public void onADFetch() {
        for (TGSplashAdListener item : listeners) {
            if (item != null) item.onADFetch();
        }
    }
}
