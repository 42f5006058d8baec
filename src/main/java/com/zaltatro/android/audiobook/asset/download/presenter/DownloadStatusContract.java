package com.zaltatro.android.audiobook.asset.download.presenter;

import com.zaltatro.android.audiobook.asset.download.entity.DownloadAudioItem;
import com.zaltatro.android.audiobook.asset.download.helper.DownloadStatusInfo;
import com.zaltatro.android.download.state.DownloadListView;
import com.zaltatro.android.download.state.DownloadState;

import java.util.List;

/** The program download tabs and what loads them: the tasks still downloading, and the programs downloaded. */
public interface DownloadStatusContract {

    /** The tab of the programs still downloading. */
    interface View {
        void setPresenter(Presenter presenter);

        void hideLoading();

        /** The tasks and their files; null when they could not be read. */
        void showDownloadStatus(DownloadStatusInfo info);

        /** Whether any of the tasks still downloads. */
        void showDownloading(boolean downloading);
    }

    interface Presenter {
        void attachView(View view);

        void loadDownloadStatus();

        void checkDownloading(boolean first, DownloadListView downloadView, DownloadState downloadInfo);

        void onDestroy();
    }

    /** The tab of the programs downloaded. */
    interface StatusView {
        void onDataLoaded(List<DownloadAudioItem> data);
    }
}
