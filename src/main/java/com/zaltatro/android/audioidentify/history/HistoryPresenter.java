/*
 * Calls a history view makes to load, remove by position and release its presenter.
 */
package com.zaltatro.android.audioidentify.history;

public interface HistoryPresenter {

    void load();

    void destroy();

    void remove(int pos);

}
