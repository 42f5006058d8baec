package com.zaltatro.android.mymusic.program.presenter.contract;

import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.common.base.AbsFrameworkFragment;

import java.util.List;

/** The pages that manage the followed programs: list them, count them and remove some. */
public interface ProgramFavContract {

    /** The page that manages the followed programs. */
    interface FavView extends BaseView<FavPresenter> {

        void waitForFragmentFirstStart();

        /** The page whose life ends the presenter's streams. */
        AbsFrameworkFragment lifecycle();

        /** null when the programs couldn't be read. */
        void showPrograms(List<LocalProgram> programs);

        /** The number of the followed programs; a page that shows no total leaves it. */
        default void showCount(int count) {
        }

        /** The removal of the programs from the follows ended; success tells how. */
        void onSaved(boolean success, List<LocalProgram> programs);
    }

    interface FavPresenter {

        void attachView(FavView view);

        void detachView();

        void loadPrograms();

        void loadPlayCount();

        /** Unfollows the programs on the server, then on the device. */
        void saveLocalPrograms(List<LocalProgram> programs);

        void setProgramTipHidden(boolean hide);
    }

    /** The page of the followed programs on the bookrack. */
    interface ProgramFavView extends BaseView<ProgramFavPresenter> {

        void waitForFragmentFirstStart();

        /** The page whose life ends the presenter's streams. */
        AbsFrameworkFragment getLifecycleProvider();

        /** null when the programs couldn't be read. */
        void showPrograms(List<LocalProgram> programs);
    }

    interface ProgramFavPresenter {

        void attachView(ProgramFavView view);

        void destroy();

        void loadPrograms();

        /** Whether the programs are to be synced with the server now. */
        void updateSync(boolean showProgram);
    }
}
