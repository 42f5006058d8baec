/*
 * Defines the calls between the recommendation and tag presenters and their views. The views
 * receive possibly null results and expose the tags and category load states that
 * BookRecPresenterImpl combines.
 */
package com.zaltatro.android.audiobook.categoryRec.contract;

import com.zaltatro.android.audiobook.contract.ViewContract;
import com.zaltatro.android.audiobook.categoryRec.entity.BookCatrgoricalRecEntity;
import com.zaltatro.android.audiobook.categoryRec.entity.BookPartitionRecEntity;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;

import java.util.List;

public interface CategoryRecContract {
    interface BookRecView extends ViewContract.RetryView{

        /**
         * Receives either a parsed entity, including a status-0 placeholder, or null after an
         * error.
         */
        void showPartitionRec(BookPartitionRecEntity partitionRecCache);

        void showCategoricalRec(BookCatrgoricalRecEntity categoricalRecCache);

        void onFragmentDestroy();

        /**
         * Read by the presenter whenever it decides what the view should show, alongside its own
         * section states.
         */
        ProgramLoadState getTagsState();

        ProgramLoadState getCategoryState();

    }

    interface BookRecPresenter {
        void refreshRec();

        void destroy();

        void loadRec(String tagId,int type);

        void loadRecIfNeeded(String tagId,int type);
    }

    interface TagsView extends ViewContract.RetryView{
        /**
         * May receive null after a failure, or when no matching tag is found.
         */
        void showTags(List<ProgramPartitionsContentBean.ProgramTagsBean> tags);
    }
}
