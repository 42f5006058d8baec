package com.zaltatro.android.aiRead.mvp;

import com.zaltatro.android.aiRead.detailpage.AIRadioDetail;
import com.zaltatro.android.aiRead.detailpage.entity.AIRadioOpusListModel;
import com.zaltatro.android.audiobook.entity.OpusPageInfo;
import com.zaltatro.android.audiobook.entity.ProgramItemInfo;

import java.util.List;

/** The AI radio detail page's intro tab and what fills it. */
public interface RadioDetailContract {

    /** Builds the intro rows of a radio. */
    interface DetailIntroView {
        void loadIntro(AIRadioDetail detail);
    }

    /** The intro tab: loading, its rows, and the content state. */
    interface IntroView {
        void showLoading();

        /** The rows, shown as the tab's content. */
        void showList(List<ProgramItemInfo> items);

        /** The rows changed; null or empty when there is nothing to show. */
        void updateList(List<ProgramItemInfo> items);

        void showContent();
    }

    /** The works tab: loads a radio's works page by page, either way from a start page. */
    interface RadioOpusContract {
        boolean canForward();

        boolean canBackward();

        /** Loads the first page in the order given. */
        void loadStart(int direction);

        boolean loadPrevious();

        boolean loadNext();

        void reloadSorted(int targetDirection);

        /** Lists the pages of the radio's works for the page picker. */
        void loadFromDetail(AIRadioDetail detail);

        void selectPage(OpusPageInfo pageInfo);
    }

    /** The works tab's list, its loading and empty states and its footer. */
    interface RadioOpusView {
        String getRadioId();

        long getUserId();

        String getSourceId();

        void showLoading();

        void hideLoading();

        void dismissProgress();

        void showEmpty();

        void showContent();

        /** The first page; null or an empty model when it could not be loaded. */
        void showList(AIRadioOpusListModel model);

        /** An earlier page, put before the rows. */
        void updateList(AIRadioOpusListModel model);

        /** A later page, put after the rows. */
        void appendList(AIRadioOpusListModel model);

        void clearList();

        void showFooter(int state, String text);

        void updateFooter(boolean loading, boolean canForward, boolean canBackward);
    }
}
