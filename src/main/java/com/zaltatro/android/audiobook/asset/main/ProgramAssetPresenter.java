/*
 * Presenter holding a placeholder view and two counters that start at 0 and are never updated
 * here; release defers to the base presenter and onRetry does nothing.
 */
package com.zaltatro.android.audiobook.asset.main;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.contract.PlaceholderContract;

public class ProgramAssetPresenter extends BasePresenter implements
        PlaceholderContract.PlaceholderCallback {

    private PlaceholderContract.PlaceholderView view;
    int primaryCount = 0;
    int secondaryCount = 0;

    public ProgramAssetPresenter(PlaceholderContract.PlaceholderView view) {
        this.view = view;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onRetry() {

    }

}
