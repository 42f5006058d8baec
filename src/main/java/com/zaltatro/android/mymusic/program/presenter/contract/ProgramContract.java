package com.zaltatro.android.mymusic.program.presenter.contract;

import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.event.ProgramEvent;

import java.util.List;

/** The list of the programs that the user follows, as the "mine" pages show it. */
public interface ProgramContract {

    /** A page that shows the followed programs. */
    interface ProgramView extends BaseView<ProgramPresenterApi> {

        /** Blocks the loading thread until the page has first been shown. */
        void waitForFragmentFirstStart();

        /** The followed programs came (a page may name it onProgramsLoaded). */
        default void showPrograms(List<LocalProgram> programs) {
            onProgramsLoaded(programs);
        }

        default void onProgramsLoaded(List<LocalProgram> programs) {
        }

        /** The presenter that drives the page (a page may name it onProgramChanged). */
        @Override
        default void setPresenter(ProgramPresenterApi presenter) {
            onProgramChanged(presenter);
        }

        default void onProgramChanged(ProgramPresenterApi presenter) {
        }

        /** The followed programs are gone (none to show): a page drops the ones it shows. */
        default void F() {
        }
    }

    /** Loads the followed programs for a ProgramView and keeps them in step with follow changes. */
    interface ProgramPresenterApi {

        void attachView(BaseView view);

        void loadPrograms();

        /** A program was followed or unfollowed. */
        void onProgramEvent(ProgramEvent event);

        /** The followed programs as playlists of the "mine" list. */
        List<Playlist> getPlaylists(boolean isHiddenSync);

        /** Hiding the sync tip also stops the automatic sync. */
        void setProgramTipHidden(boolean hide);

        ProgramLoadState getLoadState();

        void release();
    }
}
