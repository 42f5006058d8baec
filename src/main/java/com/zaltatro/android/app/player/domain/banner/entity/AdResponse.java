package com.zaltatro.android.app.player.domain.banner.entity;

import com.zaltatro.android.app.player.domain.ad.model.AdItem;

import java.util.ArrayList;

/** The answer of the lyric page's banner request: its code (0 success) and the banners. */
public class AdResponse {
    private int code;
    private ArrayList<AdItem> items = new ArrayList<>();

    public AdResponse(int code, ArrayList<AdItem> items) {
        this.code = code;
        if (items != null) {
            this.items = items;
        }
    }

    public int getCode() {
        return code;
    }

    public ArrayList<AdItem> getItems() {
        return items;
    }
}
