package com.zaltatro.android.netmusic.discovery.video;

import com.zaltatro.android.common.entity.MV;

/** What the video pages keep between them. */
public class VideoBeanFactory {

    /** The MV a signed-out user asked to favorite, kept while the sign-in runs. */
    public static MV pendingFavoriteMv;
}
