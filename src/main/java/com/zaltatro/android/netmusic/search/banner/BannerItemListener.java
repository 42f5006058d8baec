/*
 * Two callbacks that each receive the banner's SongInfo3 item: one when it is exposed, one when it
 * is clicked.
 */
package com.zaltatro.android.netmusic.search.banner;

import com.zaltatro.framework.netmusic.entity.SongInfo3;

public interface BannerItemListener {
    void onItemExpose(SongInfo3 item);

    void onItemClick(SongInfo3 item);

}
