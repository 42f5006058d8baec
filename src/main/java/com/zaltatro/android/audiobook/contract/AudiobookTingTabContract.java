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

        void loadData();

        void onLoadMore();

        void onRecEntityLoaded(AudioBookTingTabRecEntitiy audioBookTingTabRecEntitiy);
    }

    /**
     * Album lists have separate show and append calls. showEmpty and setLoading cover the other
     * states.
     */
    public interface TingTabView extends ViewContract.RetryView {
        void appendAlbums(List<AudioBookAlbumBean> list);

        void setLoading(boolean z);

        void showAlbums(List<AudioBookAlbumBean> list);

        void showEmpty();
    }
}
