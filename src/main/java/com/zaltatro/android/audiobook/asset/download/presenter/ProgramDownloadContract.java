/*
 * Pairs two interfaces that are typed against each other through the base MVP interfaces. View2
 * holds the requests a presenter serves: follow state, local audios, move, album and delete.
 * Presenter holds the callbacks that receive each of their results.
 */
package com.zaltatro.android.audiobook.asset.download.presenter;

import com.zaltatro.android.app.common.mvp.BasePresenter;
import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.common.entity.AudioListResult;
import com.zaltatro.android.common.entity.LocalProgramAudio;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import java.util.List;

public interface ProgramDownloadContract {
    interface View2 extends BasePresenter<Presenter> {

        void showAudioCount(int folderId);

        void showLocalAudios(String source, int mode, String sortKey);

        /**
         * moveAudios are moved under newAlbumId, and sortKey is their current ordering key.
         */
        void showMovedAudios(List<LocalProgramAudio> moveAudios,String sortKey,long newAlbumId);

        void showAlbum(int albumId);

        void showDeletedAudios(List<LocalProgramAudio> deletedAudios);
    }

    interface Presenter extends BaseView<View2> {

        void showResult(boolean resut);

        void showAudios(AudioListResult audioListResult, int mode);

        void showAudioDeleted(int newSortKey);

        void showAlbumDetail(SingerAlbum ab);

        void showDeleteDone();

        /**
         * Three of ProgramDownloadPresenter's loaders call this on their worker thread before
         * emitting a result.
         */
        void waitForFragmentFirstStart();
    }
}
