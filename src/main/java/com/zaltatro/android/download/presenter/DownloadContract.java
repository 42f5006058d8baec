package com.zaltatro.android.download.presenter;

import android.view.View;

import com.zaltatro.android.common.entity.DownloadTask;

import java.util.List;

/**
 * What the download pages and their presenter (DownloadPresenter) ask of each other: the presenter
 * holds a start or a tapped row back until the network allows it, and the page lists its tasks and
 * acts once it may.
 */
public interface DownloadContract {

    /** The page side. */
    interface ContractView {
        /** The page's download tasks as they are now. */
        List<DownloadTask> getTasks();

        /** The task of the row at position (view is the row tapped), null when none. */
        DownloadTask getTaskAt(View view, int position);

        /** True when the page took care of the tap itself, so the presenter need not wait. */
        boolean isItemHandled(View view, int position);

        /** Acts on the tapped row: the presenter lets it through. */
        void handleItemClick(View view, int position);

        /** Shows the tasks' states again (the network allows them to go on). */
        void refreshState();

        /** Tells the user the network is gone. */
        void showNetworkUnavailable();
    }

    /** A page of downloads (songs or videos) that a presenter serves. */
    interface DownloadView extends ContractView {
    }

    /** What the downloading page does for its list: redraw it, show its header, hear of tasks done. */
    interface Callback {
        /** Redraws the list with the tasks it holds. */
        void refreshAdapter();

        /** Shows the header bar only while there are tasks. */
        void updateTopVisibility();

        /** A task finished downloading (doneFromCache: from the play cache). */
        void onTaskDone(DownloadTask task, boolean doneFromCache);

        /** The page came to the front of its tabs. */
        void onPageShown();
    }

    /** The presenter side. */
    interface Presenter {
        /** Lets the page's tasks go on now, or once the network allows them. */
        void startCheck();

        /** A row was tapped: the page acts on it now, or once the network allows it. */
        void onItemClick(View view, int position);

        /** The page is gone: stops waiting for the network. */
        void detachManager();
    }
}
