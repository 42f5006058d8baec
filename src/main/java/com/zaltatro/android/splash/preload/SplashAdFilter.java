/*
 * Two filters that copy the splash ads passing a SplashTypeChecks test into a new list, keeping
 * the input order. A null list yields an empty list, never null, and null entries are skipped, so
 * the check is never called with null.
 */
package com.zaltatro.android.splash.preload;

import com.zaltatro.android.app.splash.SplashTypeChecks;
import com.zaltatro.android.splash.model.SplashAd;

import java.util.ArrayList;
import java.util.List;

public class SplashAdFilter {

    protected List<SplashAd> filterValid(List<SplashAd> splashAdList) {
        List<SplashAd> validList = new ArrayList<>();
        if (splashAdList == null) {
            return validList;
        }

        for (SplashAd splash : splashAdList) {
            if (splash == null) {
                continue;
            }
            if (SplashTypeChecks.isValid(splash)) {
                validList.add(splash);
            }
        }

        return validList;
    }

    /**
     * Same loop as filterValid, but keeps the entries that pass isReady.
     */
    protected List<SplashAd> filterReady(List<SplashAd> splashAdList) {
        List<SplashAd> readyList = new ArrayList<>();
        if (splashAdList == null) {
            return readyList;
        }

        for (SplashAd splash : splashAdList) {
            if (splash == null) {
                continue;
            }
            if (SplashTypeChecks.isReady(splash)) {
                readyList.add(splash);
            }
        }

        return readyList;
    }
}
