/*
 * Opens an album detail page from several kinds of input, mapping each one's fields onto
 * LongAudioDetailBuilder and launching through the given fragment. openSimilarAlbum,
 * openSingerAlbum and openAudioBookAlbum return without opening anything when their data object is
 * null. openAudioBookAlbum can open a web page instead for albums flagged as H5.
 */
package com.zaltatro.android.audiobook.helper;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.rec.entity.SimilarData;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

/**
 * 打开专辑.
 */
public class AlbumLauncher {

    /**
     * Image URL, play count and song total keep the builder defaults (null, 0, 0), and autoPlay
     * stays false. The entrance string ends up under "p_source".
     */
    public static void openAlbum(DelegateFragment delegateFragment, int albumId, String title, String entrance) {
        LongAudioDetailBuilder
                .create()
                .setAlbumId(albumId)
                .setTitle(title)
                .setSource(entrance)
                .launch(delegateFragment);
    }

    /**
     * setSortType receives the play count and setPageType the audio total, because launch writes
     * these two fields under the play-count and song-total keys.
     */
    public static void openSimilarAlbum(DelegateFragment delegateFragment, SimilarData similarData) {
        if (similarData == null) {
            return;
        }

        LongAudioDetailBuilder
                .create()
                .setAlbumId(similarData.getAlbum_id())
                .setTitle(similarData.getAlbum_name())
                .setImageUrl(similarData.getSizable_cover())
                .setSortType(similarData.getPlay_count())
                .setPageType(similarData.getAudio_total())
                .setNewInstance(true)
                .setAutoPlay(true)
                .launch(delegateFragment);
    }

    /**
     * The album id is narrowed to int for the builder. Priority fills the play-count slot and the
     * song count fills the song-total slot.
     */
    public static void openSingerAlbum(DelegateFragment delegateFragment, SingerAlbum singerAlbum) {
        if (singerAlbum == null) {
            return;
        }

        LongAudioDetailBuilder
                .create()
                .setAlbumId((int) singerAlbum.getAlbumId())
                .setTitle(singerAlbum.getAlbumName())
                .setImageUrl(singerAlbum.getImgUrl())
                .setSortType(singerAlbum.getPriority())
                .setPageType(singerAlbum.getSongCount())
                .setNewInstance(true)
                .setAutoPlay(true)
                .launch(delegateFragment);
    }

    /**
     * No title is set, so "mTitle" is written as null.
     */
    public static void openAlbumByIdentifier(DelegateFragment delegateFragment, int albumId, String identifier) {
        LongAudioDetailBuilder
                .create()
                .setAlbumId(albumId)
                .setIdentifier(identifier)
                .setAutoPlay(true)
                .launch(delegateFragment);
    }

    public static void openAudioBookAlbum(DelegateFragment delegateFragment, AudioBookAlbumBean albumBean) {
        if (albumBean == null) {
            return;
        }
        // H5 albums open a web page titled with the album name at the redirect URL, and no detail
        // page is started.
        if (albumBean.isH5()) {
            KugouWebUtils.openWebFragment(albumBean.getAlbum_name(), albumBean.getRedirect_url());
        } else {
            LongAudioDetailBuilder
                    .create()
                    .setAlbumId(albumBean.getAlbum_id())
                    .setTitle(albumBean.getAlbum_name())
                    .setImageUrl(albumBean.getSizable_cover())
                    .setPageType(albumBean.getAudio_total())
                    .setAutoPlay(true)
                    .setIdentifier(delegateFragment.getIdentifier() + "/" +albumBean.getCategory_name())
                    .launch(delegateFragment);
        }
    }
}
