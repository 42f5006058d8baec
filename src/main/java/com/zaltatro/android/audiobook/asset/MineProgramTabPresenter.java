/*
 * Drives the red dot on the mine tab's program entry from an AssetStatePresenter, through the
 * TabRedDotListener set by its owner. setNavIndex turns the reported index into dot visibility,
 * gated by a remote red-dot switch, while hideNavTab and a MineListItem of type 3 only ever hide
 * the dot. It registers on the default EventBus in the constructor. For sync, program info and
 * successful program events it asks the data presenter to refresh, or to reset for a user whose
 * first-entry flag is still unset. destroy unregisters it from the bus.
 */
package com.zaltatro.android.audiobook.asset;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.audiobook.contract.NavigationContract;
import com.zaltatro.android.audiobook.asset.main.AssetStatePresenter;
import com.zaltatro.android.mymusic.program.event.ProgramEvent;
import com.zaltatro.android.mymusic.program.event.ProgramInfo;
import com.zaltatro.android.mymusic.program.event.ProgramSyncEvent;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import de.greenrobot.event.EventBus;

public class MineProgramTabPresenter implements NavigationContract.NavView {

    private NavigationContract.NavPresenter dataPresenter;
    /**
     * The last value read from the remote switch, read again on every setNavIndex call.
     */
    private int redDotMode;
    TabRedDotListener listener;

    public MineProgramTabPresenter() {
        // Created outside the try, so a failure here propagates; only registration errors are
        // swallowed.
        dataPresenter = new AssetStatePresenter(this);
        try {
            EventBus.getDefault()
                    .register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void setNavIndex(int index) {
        // Example: with switch 0 the dot is hidden for any index; with switch 1, index 2 shows it
        // and index 0 hides it. Any value other than 0 behaves like 1.
        redDotMode = ConfigManager.getInstance().getIntValue(AppConstants.PROGRAM_RED_DOT_SWITCH, 1);
        if (redDotMode == 0) {
            if (listener != null) listener.onRedDotChanged(false);
        } else if (listener != null) {
            listener.onRedDotChanged(index > 0);
        }
    }

    @Override
    public void setNavEnabled(boolean enabled) {
        if (enabled) {
            // This is the same per-user key the fragment presenter reads, so marking first entry
            // here also makes that presenter advance rather than reset.
            SettingPreferences.getInstance()
                    .writeBoolean("is_first_enter_tab" + UserPrefs.getValidUserId(), false);
            dataPresenter.onNavRefresh();
        }
    }

    @Override
    public void hideNavTab(boolean hide) {
        if (hide && listener != null) listener.onRedDotChanged(false);
    }

    public void onEventMainThread(ProgramSyncEvent event) {
        if (SettingPreferences.getInstance()
                .readBoolean("is_first_enter_tab" + UserPrefs.getValidUserId(), true)) {
            dataPresenter.onNavReset();
        } else {
            dataPresenter.onNavRefresh();
        }
    }

    public void onEventMainThread(ProgramInfo programInfo) {
        if (programInfo == null) return;
        if (programInfo.getName().equals("update_other_program")) {
            dataPresenter.onNavRefresh();
        }
    }

    public void onEventMainThread(ProgramEvent programEvent) {
        // Only successful program events cause a refresh; null or failed events are ignored.
        if (programEvent != null && programEvent.isSuccess) {
            dataPresenter.onNavRefresh();
        }
    }

    public void onEventMainThread(MineListItem item) {
        // A type 3 item hides the dot without touching the stored preferences or the data
        // presenter.
        if (item != null && item.getType() == 3 && listener != null) {
            listener.onRedDotChanged(false);
        }
    }

    public void reloadPrograms() {
        dataPresenter.setNavVisible(false);
    }

    public void refreshTabState() {
        // Called by the tab helper right after it opens the program page.
        dataPresenter.onNavBack();
    }

    public void destroy() {
        dataPresenter.onInit();
        EventBus.getDefault().unregister(this);
    }

    public void setListener(TabRedDotListener listener) {
        this.listener = listener;
    }

    /**
     * Loading and count callbacks play no part in the tab dot.
     */
    @Override
    public void setNavLoading(boolean loading) {
    }

    @Override
    public void showNavTab(int count) {
    }

    public interface TabRedDotListener {
        void onRedDotChanged(boolean visible);
    }
}
