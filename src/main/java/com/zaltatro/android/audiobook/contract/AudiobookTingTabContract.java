package com.zaltatro.android.audiobook.contract;

import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.entity.AudioBookTingTabRecEntitiy;

import java.util.List;

public class AudiobookTingTabContract {

    /**
     * hasMore and isLoadingNow expose paging state, and onLoadMore requests further data.
     */
    public interface TingTabPresenter {
        boolean hasMore();

        boolean isLoadingNow();

        /** Ends the requests still running: the view calls it as it goes away. */
        void loadData();

        void onLoadMore();

        void onRecEntityLoaded(AudioBookTingTabRecEntitiy audioBookTingTabRecEntitiy);
    }

    /**
     * Album lists have separate show and append calls. onLoadMoreFailed and setLoading cover the
     * other states; a failed first page goes to onResume2, the failure state of every RetryView.
     */
    public interface TingTabView extends ViewContract.RetryView {
        void appendAlbums(List<AudioBookAlbumBean> list);

        void setLoading(boolean z);

        void showAlbums(List<AudioBookAlbumBean> list);

        /** A further page could not be had. */
        void onLoadMoreFailed();
    }
}
