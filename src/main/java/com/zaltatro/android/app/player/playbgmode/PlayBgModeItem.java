/*
 * Pairs a preview image URL with the background style it stands for, as one adapter row.
 */
package com.zaltatro.android.app.player.playbgmode;

import com.zaltatro.android.app.player.sv.PlayStateHolder.BackgroundStyle;

public class PlayBgModeItem {
    public String url;
    public BackgroundStyle mode;

    public PlayBgModeItem(String url, BackgroundStyle mode) {
        this.url = url;
        this.mode = mode;
    }
}
