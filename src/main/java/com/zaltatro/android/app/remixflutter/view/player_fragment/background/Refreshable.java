/*
 * Single-method callback for objects that can be told to refresh.
 */
package com.zaltatro.android.app.remixflutter.view.player_fragment.background;

public interface Refreshable {
    void refresh();
}
