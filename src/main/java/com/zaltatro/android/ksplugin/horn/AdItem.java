package com.zaltatro.android.ksplugin.horn;

/** An ad item with the VIP flag ("tosvip") that the server sends with it. */
public interface AdItem {
    int getTosvip();
}
