package com.zaltatro.android.app.fanxing.event;

import android.graphics.Rect;

/**
 * Posted sticky by the recommend page with the on-screen rect of its top layout, so the live page
 * can place its one-shot targets below it.
 */
public class KanTopLayoutEvent {

    private Rect rect;

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }
}
