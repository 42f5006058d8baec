package com.zaltatro.android.audiobook.nav;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.program.presenter.ProgramListPresenter;
import com.zaltatro.android.mymusic.program.presenter.contract.ProgramContract;

/**
 * The followed programs of the audio book nav page: init gives the page (a ProgramView) its
 * program presenter and loads them; release stops the loading when the page's view goes.
 */
public class NavHelper {

    private ProgramContract.ProgramPresenterApi presenter;

    public void init(DelegateFragment fragment, ProgramContract.ProgramView view) {
        presenter = new ProgramListPresenter();
        presenter.attachView(view);
        presenter.loadPrograms();
    }

    public void release() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }
}
