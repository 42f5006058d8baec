package com.zaltatro.android.mymusic.playing;

import android.graphics.Bitmap;

/** A row that shows the cover of a song: PlayingCoverLoader hands it the cover, a picture or a default image. */
public interface PlayingItemView {

    /** The cover is the drawable resource (the default head image while no picture is found). */
    void setPlayingCover(int resId);

    void setPlayingCover(Bitmap bitmap);
}
