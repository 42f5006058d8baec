package com.zaltatro.android.app.lyrics_video;

import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.framework.share.entity.ShareSong;

import java.util.List;

/**
 * Declares what the presenter shows on the screen. This covers the song list and its highlighted
 * row, the loaded config, the filter, effect and gif-effect lists, loading and upload dialogs,
 * stage progress and the published mark. The presenter checks isActive before syncing or marking a
 * publish.
 */
public interface LyricsAlbumView {

    void showSongs(List<ShareSong> songs);

    void selectSongItem(int i);

    void showConfig(LyricsVideoConfig config);

    void showFilters(LyricsVideoProtocol.FilterResult filterResult);

    void showEffects(LyricsVideoProtocol.SpecialEffectResult effectResult);

    void showGifEffects(LyricsVideoProtocol.SpecialEffectResult effectResult);

    void showLoading();

    void hideLoading();

    void hideUploadDialog();

    void setUploadProgress(int code);

    void setStageProgress(int progress);

    /**
     * Per-song load progress, kept apart from upload progress in setStageProgress.
     */
    void updateSongProgress(ShareSong s, float progress);

    boolean isActive();

    void setPublished(boolean b);
}
