/*
 * Receives the album, the tapped item id and the requested selection state.
 */
package com.zaltatro.android.userCenter.newest.tuhao.album;

import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoAlbumMpAdapter;

public interface AlbumSelectListener {

    void onAlbumSelected(TuHaoAlbumMpAdapter albumInfo, String mpId, boolean selected);
}
