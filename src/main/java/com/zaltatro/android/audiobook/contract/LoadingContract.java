/*
 * A presenter that shows and hides loading, and a view contract with no methods.
 */
package com.zaltatro.android.audiobook.contract;

public class LoadingContract {

    public interface LoadingPresenter {
        void hide();

        void show();
    }

    public interface LoadingView {
    }
}
