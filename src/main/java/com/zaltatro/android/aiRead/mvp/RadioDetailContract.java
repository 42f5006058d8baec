package com.zaltatro.android.aiRead.mvp;

import com.zaltatro.android.aiRead.detailpage.AIRadioDetail;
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
}
