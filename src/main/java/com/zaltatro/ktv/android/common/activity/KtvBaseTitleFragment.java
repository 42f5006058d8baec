package com.zaltatro.ktv.android.common.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the K-song pages that have their own title bar (the K-song main page, the segue
 * recording pages).
 */
public class KtvBaseTitleFragment extends KtvBaseFragment {

    /** The activity the page is attached to; null while detached. */
    protected Activity editMode;

    /** True once the page started to finish. */
    protected boolean finishing;

    /** True while the page is resumed; play-state changes matter only then. */
    protected boolean localMusicSortType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editMode = context instanceof Activity ? (Activity) context : getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasTitle()) {
            enableTitleDelegate();
        }
    }

    /** Whether the page shows the common title bar; pages with their own header return false. */
    protected boolean hasTitle() {
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        editMode = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        localMusicSortType = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        localMusicSortType = false;
    }

    @Override
    public void finish() {
        finishing = true;
        super.finish();
    }

    /** Looks up the page's views; called once its view exists. */
    protected void initViews() {
    }

    /** Playback changed state; playText is the text shown for it. */
    public void onPlayStateChanged(int playStatus, String playText) {
    }
}
