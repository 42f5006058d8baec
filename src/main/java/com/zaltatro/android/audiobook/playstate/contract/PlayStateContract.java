/*
 * Defines both sides of a play-state screen. The presenter starts playlist and audiobook loads and
 * a delayed play-state check. The view receives each result and a load-finished signal, and
 * supplies the album id that the check reads.
 */
package com.zaltatro.android.audiobook.playstate.contract;

import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.common.entity.SongItem2;

import java.util.List;

public class PlayStateContract {

    public interface PlayStatePresenter {

        void release();

        void loadPlaylistItems(int albumId);

        void checkPlayStateDelayed(SongItem2 songItem, long delayMs);

        void loadAudioBooks(SongItem2 songItem, String bizType);
    }

    public interface PlayStateView {

        void onPlayStateChecked(int state);

        void onPlaylistItemsLoaded(List<SongItem2> items);

        void onAudioBooksLoaded(List<KGLongAudio> audioBooks, SongItem2 songItem);

        void onLoadFinished();

        int getCurrentAlbumId();
    }
}
