package com.zaltatro.common.widget.loading;

import android.view.View;

import com.zaltatro.common.widget.CommonLoadingView;

/** The waits of the app's loading views, and starting or stopping the loading view inside a layout. */
public class LoadingManager {

    /** Seconds before a search's loading counts as slow. */
    public static final int timeSearch = 5;
    /** The default wait. */
    public static final int timeLevel = 10;
    public static final int timeLevel8 = 8;

    private static final LoadingManager INSTANCE = new LoadingManager();

    public static LoadingManager getInstance() {
        return INSTANCE;
    }

    public int getDefaultTime() {
        return timeLevel;
    }

    /** Starts the loading view with this id inside the layout, with its slow-loading timer. */
    public void startAnimAndTimer(View parent, int loadingViewId) {
        CommonLoadingView view = find(parent, loadingViewId);
        if (view != null) {
            view.getLoadingPresenter().startAnimWithTimer();
        }
    }

    public void cancelTimer(View parent, int loadingViewId) {
        CommonLoadingView view = find(parent, loadingViewId);
        if (view != null) {
            view.getLoadingPresenter().stopAnim();
        }
    }

    private static CommonLoadingView find(View parent, int id) {
        if (parent == null) {
            return null;
        }
        View v = parent.getId() == id ? parent : parent.findViewById(id);
        return v instanceof CommonLoadingView ? (CommonLoadingView) v : null;
    }
}
