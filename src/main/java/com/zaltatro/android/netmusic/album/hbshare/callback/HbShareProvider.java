package com.zaltatro.android.netmusic.album.hbshare.callback;

import com.zaltatro.android.netmusic.album.hbshare.entity.HbShareEntity;

/**
 * A page that can hand the red-packet share its own content; null lets the helper use the
 * content that came with the purchase.
 */
public interface HbShareProvider extends HbShareCallback {
    HbShareEntity getShareEntity();
}
