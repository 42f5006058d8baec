package com.zaltatro.android.app.tabting.daily.presenter;

import com.zaltatro.android.app.tabting.adapter.RecDataItem;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Loads the listen tab's recommendation of the day for the page of a fragment, and shows what it
 * loaded (or what the cache held) once the page has bound it.
 */
public abstract class BaseDailyPresenter {

    /** Hears the day's data once it is loaded; null when nothing could be built. */
    public interface DailyCallback {
        void onDailyDataLoaded(RecDataItem item);
    }

    protected final DelegateFragment fragment;

    public BaseDailyPresenter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /** The page bound the day's data: fresh from a load, or the cached copy (isCache). */
    public abstract void showDailyData(RecDataItem data, boolean isCache);
}
