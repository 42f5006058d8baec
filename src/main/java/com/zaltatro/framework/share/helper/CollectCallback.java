package com.zaltatro.framework.share.helper;

/** Told when the song a share panel shows is added to or taken out of the favourites. */
public interface CollectCallback {
    void onCollectChanged(boolean collected);
}
