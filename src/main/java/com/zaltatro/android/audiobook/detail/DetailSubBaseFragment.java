/*
 * Base for the tabs of the audiobook detail page. It stores the tab's own index and turns each tab
 * switch into a play-state call of 1 for this tab or 0 for any other. It forwards
 * onActivityCreated and onDestroyView to an optional lifecycle delegate set by a subclass.
 * Subclasses must supply refreshBookInfo, loadData, getDataSource and notifyAdapterChanged; the
 * remaining hooks are empty or only log.
 */
package com.zaltatro.android.audiobook.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.BookSubBaseFragment;
import com.zaltatro.android.audiobook.detail.base.SubFragmentCallback;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.utils.DebugLog;

public abstract class DetailSubBaseFragment<T> extends BookSubBaseFragment<T> implements SubFragmentCallback<T> {

    /**
     * Null unless a subclass sets it, and each use checks for null.
     */
    DetailLifecycleDelegate delegate = null;

    /** The page selected the tab at position; a tab that reacts to it overrides this. */
    public void onTabSelected2(int position) {
    }

    /**
     * Stays -1 until setTabIndex runs, so before that onTabChanged reports 0 for any position
     * other than -1.
     */
    private int tabIndex = -1;

    /** The page gave the tab its place among the tabs. */
    @Override
    public void setTabIndex(int index) {
        tabIndex = index;
        setParentIndex(index);
    }

    /** The page switched tabs: this tab became the selected one (state 1) or not (state 0). */
    @Override
    public void onTabChanged(int position) {
        // Example: with tabIndex 1, position 1 gives state 1 and position 0 gives state 0, and
        // onTabSelected2 is called after the state in both cases.
        onPlayStateChanged(position == tabIndex ? 1 : 0);
        onTabSelected2(position);
    }

    public void onPlayStateChanged(int state) {
    }

    @Override
    public void onVisibleChanged(boolean visible) {
    }

    public abstract void refreshBookInfo();

    public abstract void loadData();

    public abstract <T> T getDataSource();

    @Override
    public boolean isLoadingEnabled() {
        // Returns false, so this base's loading is off for every tab. Tabs such as the book info
        // tab handle their own loading view.
        return false;
    }

    public void onSongSelected(KGSong song) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log(logTag, "onCreate");

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugLog.log(logTag, "onAttach");

    }

    public abstract void notifyAdapterChanged();

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.log(logTag, "onDetach");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.log(logTag, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The delegate runs after the superclass has finished its own onActivityCreated.
        if (delegate != null) {
            delegate.onActivityCreated(savedInstanceState);
        }

        DebugLog.log(logTag, "onActivityCreated");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (delegate != null) {
            delegate.onDestroyView();
        }
    }

    @Override
    public void onPageShown() {

    }

    @Override
    public void onPageHidden() {

    }

}
