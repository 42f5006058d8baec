package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

/**
 * The roles of the recommendation settings' pages: a Provider hosts a settings list (songs that
 * feed the recommendations), a SelectionListener a black list whose rows the user selects (blocked
 * songs and singers), and builds its rows for it.
 */
public class BlackListSelectionHost {
    private BlackListSelectionHost() {
    }

    /** A page that hosts one of the recommendation settings lists. */
    public interface Provider {
        /** The view of the page's list. */
        android.view.View getListView();

        com.zaltatro.android.common.delegate.DelegateFragment getDelegateFragment();

        /** Leaves the list's edit mode when it is in it. */
        void exitEditModeIfNeeded();

        /** The presenter (adapter) of the page's list. */
        Object getPresenter();

        /** Shows the page's empty state. */
        void showEmptyState();
    }

    /** A black-list page whose rows are selected and unblocked. */
    public interface SelectionListener {
    }
}
