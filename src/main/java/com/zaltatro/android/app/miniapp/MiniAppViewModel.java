package com.zaltatro.android.app.miniapp;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

/**
 * Keeps the mini app's session for as long as its host page lives, and the state data that the
 * host observes.
 */
public class MiniAppViewModel extends ViewModel {

    private final MutableLiveData<MiniAppState> stateData = new MutableLiveData<>();
    private final MiniAppSession session = new MiniAppSession(stateData);

    public MutableLiveData<MiniAppState> getStateData() {
        return stateData;
    }

    public MiniAppSession getSession() {
        return session;
    }
}
