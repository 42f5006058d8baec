/*
 * Presenter that keeps a view reference and three ProgramLoadState holders, and answers the
 * Callbacks onFinished signal by running the base presenter's destroy step.
 */
package com.zaltatro.android.audiobook.asset.main;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;

public class AssetPresenter extends BasePresenter implements Callbacks.Callback {
    private ProgramLoadState hotItems=new ProgramLoadState();
    private ProgramLoadState newItems=new ProgramLoadState();
    ProgramLoadState favoriteItems = new ProgramLoadState();
    Callbacks.Marker2 view;

    public AssetPresenter(Callbacks.Marker2 view) {
        this.view = view;
    }

    /**
     * Finishing is routed to BasePresenter.onDestroy, so any teardown the base class does runs
     * here.
     */
    @Override
    public void onFinished() {
        super.onDestroy();
    }
}
