/*
 * Callbacks through which playlist loading reports progress: load start and end, songs loaded or
 * inserted, playlist changes and refresh requests.
 */
package com.zaltatro.android.netmusic.bills.special.superior.ui.header;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;

import java.util.List;

public interface PlaylistActionListener {
    void onLoadStart();

    void onLoadEnd();

    void onSongsAdded(Playlist playlist, List<KGMusicForUI> songs, int insertIndex);

    void onPlaylistUpdated(Playlist list, boolean changeCoverImage);

    void onSongsLoaded(boolean refresh, List<KGMusicForUI> songs, boolean more);

    void onRefresh();

}
