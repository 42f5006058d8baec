/*
 * Callbacks that return a loaded song list or report that loading failed.
 */
package com.zaltatro.android.splash.commission.selectmusic;

import com.zaltatro.android.common.entity.KGSong;

import java.util.List;

public interface CommissionWarehouseView {

    void onSongsLoaded(List<KGSong> songs);

    void onLoadFailed();
}
