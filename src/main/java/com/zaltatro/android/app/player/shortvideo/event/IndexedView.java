/*
 * Pairs a list position with its View, both as public mutable fields.
 */
package com.zaltatro.android.app.player.shortvideo.event;

import android.view.View;

public class IndexedView {
    public int position;
    public View view;

    public IndexedView(int position, View view) {
        this.position = position;
        this.view = view;
    }
}
