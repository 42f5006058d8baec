package com.zaltatro.android.app.tabting.recommend;

import com.zaltatro.fanxing.pro.imp.ISong;
import com.zaltatro.fanxing.tingtab.KanVideoEntity;

import java.util.List;

/**
 * The listen tab's video and live list: the page that shows it and the presenter that loads it
 * (pages of live rooms and videos, the songs their rooms sing, and the rooms followed).
 */
public interface VideoListContract {

    interface VideoListView {
        void setPresenter(VideoListPresenter presenter);

        /** A page came: the live and video pages reached, whether more of each follow, the items. */
        void onVideosLoaded(int livePage, boolean hasLive, int videoPage, boolean hasVideo, List<KanVideoEntity> videos,
                int dataType);

        void onVideosLoadFailed(String cause, int errorCode, String errorMsg, int dataType);

        /** The list has nothing to show. */
        void onEmptyData();

        /** The category (and sub-category) shown changed; isSame when it is the one already shown. */
        void onCategoryChanged(boolean isSame, boolean hasSub, String mainCategoryId, String subCategoryId,
                boolean needsToTopWithAnim);

        /** The items changed in place (a song name came): the list shows them again. */
        void notifyDataChanged();

        /** Whether the page is the special (category) tab rather than the listen tab's own. */
        boolean isSpecialTab();

        /** A refresh ended, with or without new items. */
        void onRefreshFinished();
    }

    interface VideoListPresenter {
        void attachView(VideoListView view);

        /** A first page has come. */
        boolean isDataLoaded();

        boolean isLoading();

        /** Loads the page of the given kind of data (refresh or more) from the offset. */
        void requestData(int dataType, int page, int offset);

        /** The song the live room sings, when it is known already; null while it isn't. */
        ISong getSong(int roomId);

        /** Asks which song the live room sings; the view hears of it through notifyDataChanged. */
        void requestSong(int roomId);

        /** The anchors (by user id) now on screen, whose follow state the presenter keeps. */
        void updateSubscriptions(List<Long> userIds);

        void onResume();

        void onPause();

        void release();
    }
}
