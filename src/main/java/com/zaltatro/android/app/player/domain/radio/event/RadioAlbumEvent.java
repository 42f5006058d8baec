package com.zaltatro.android.app.player.domain.radio.event;

import android.graphics.Bitmap;

/** The radio side's album picture changed: type 5 the page's blurred cover with its base colour. */
public class RadioAlbumEvent {
    public final short type;
    public final Bitmap bitmap;
    public final int color;

    public RadioAlbumEvent(short type, Bitmap bitmap, int color) {
        this.type = type;
        this.bitmap = bitmap;
        this.color = color;
    }
}
