package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

import java.util.List;

/** The page that lists the sources songs can be added from (AddMainFragment) and its presenter. */
public interface AddContract {

    interface View {
        /** The sources to list, section titles (types 3 and 5) among them. */
        void showSources(List<SongSource> sources);

        void setEmptyVisible(boolean isEmpty);
    }

    interface Presenter {
        /** Loads the sources and hands them to the view. */
        void start();

        /** Opens the songs of a selectable source (types 1, 2, 4 and 6). */
        void onSourceSelected(SongSource source);

        void openSearch();
    }
}
