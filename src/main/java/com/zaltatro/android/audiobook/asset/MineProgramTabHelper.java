/*
 * Connects the mine tab's radio navigation entry to a MineProgramTabPresenter, showing or hiding
 * the entry's red dot as the presenter reports. initPresenter must run before bindRadioEntry,
 * openMineProgram or release, because each of them uses the presenter field. Opening the program
 * page hides the dot at once and asks the presenter to recompute the tab state. release detaches
 * the listener and destroys the presenter.
 */
package com.zaltatro.android.audiobook.asset;

import android.os.Bundle;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.widget.KGNavigationLocalEntry;

public class MineProgramTabHelper
        implements MineProgramTabPresenter.TabRedDotListener {

    private MineProgramTabPresenter presenter;
    private KGNavigationLocalEntry radioEntry;

    public void initPresenter() {
        presenter = new MineProgramTabPresenter();
        presenter.setListener(this);
    }

    public void bindRadioEntry(KGNavigationLocalEntry entry) {
        this.radioEntry = entry;
        // A remote config switch, default 1, gates the initial reload: only a logged-in user with
        // mode 1 triggers it.
        int mode = ConfigManager.getInstance().getIntValue(AppConstants.PROGRAM_RED_DOT_SWITCH, 1);
        if (UserPrefs.hasValidUser() && mode == 1) {
            presenter.reloadPrograms();
        }
    }

    public void openMineProgram(
            DelegateFragment fragment) {
        // The dot is hidden before the page opens; the presenter may turn it back on after
        // refreshTabState.
        hideRedDot();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_mine_tab", true);
        fragment.startFragment(
                MineProgramMainFragment.class, bundle);
        refreshPresenter();
    }

    private void hideRedDot() {
        if (radioEntry != null) {
            radioEntry.setRadioRedDotVisible(false);
        }
    }

    private void refreshPresenter() {
        presenter.refreshTabState();
    }

    public void release() {
        // The listener is cleared first so that no callback reaches a helper being released;
        // because the field is then null, initPresenter must run again before any further use.
        presenter.setListener(null);
        presenter.destroy();
        presenter = null;
    }

    @Override
    public void onRedDotChanged(boolean visible) {
        // Updates are ignored until an entry has been bound.
        if (radioEntry != null) {
            radioEntry.setRadioRedDotVisible(visible);
        }
    }
}
