package com.zaltatro.android.splash.model;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored splashes that may show now, and the ids of those whose files are already on the
 * device: what a splash request tells the server.
 */
public class SplashBundle {

    private List<SplashAd> splashes = new ArrayList<>();
    private JSONArray preloadedIds = new JSONArray();

    public List<SplashAd> getSplashes() {
        return splashes;
    }

    public void setSplashes(List<SplashAd> splashes) {
        this.splashes = splashes;
    }

    public JSONArray getPreloadedIds() {
        return preloadedIds;
    }

    public void setPreloadedIds(JSONArray preloadedIds) {
        this.preloadedIds = preloadedIds;
    }
}
