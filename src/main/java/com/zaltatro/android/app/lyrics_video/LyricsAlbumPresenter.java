/*
 * Declares what the lyrics-album screen needs from its presenter. This covers lifecycle hooks,
 * saving and restoring state, and restoring the shared song. It also covers selecting and
 * reordering songs, setting the share channel and album id, and starting the upload and publish of
 * a made video. In the implementation here, the boolean result of that last call tells whether a
 * new upload began.
 */
package com.zaltatro.android.app.lyrics_video;

import android.net.Uri;
import android.os.Bundle;

import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.share.entity.ShareSong;

import java.util.List;

public interface LyricsAlbumPresenter {

    void restoreShareSong(Bundle savedInstanceState);

    void init();

    void pause();

    void resume();

    void saveState(Bundle outState);

    void restoreState(Bundle savedInstanceState);

    boolean startUploadAndPublish(String videoPath, List<Uri> pids, boolean hasMusic);

    ShareSong getShareSong();

    void clearShareSong();

    void setChannel(String channel);

    void resetUpload();

    void release();

    void onStop();

    void onSongChanged(ShareSong item, KGMusicWrapper musicWrapper);

    KGMusicWrapper getMusicWrapper();

    void moveToFront(ShareSong newSong);

    void setAlbumId(String albumId);

    void onSongSelected(int currentPosition, ShareSong item, KGMusicWrapper musicWrapper);
}
