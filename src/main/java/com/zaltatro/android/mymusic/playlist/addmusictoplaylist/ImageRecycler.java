package com.zaltatro.android.mymusic.playlist.addmusictoplaylist;

import android.widget.ImageView;

/** Lets go of the picture an image view holds when its page goes, so its bitmap can be freed. */
public class ImageRecycler {

    public static void recycle(ImageView view) {
        if (view != null) {
            view.setImageDrawable(null);
        }
    }
}
