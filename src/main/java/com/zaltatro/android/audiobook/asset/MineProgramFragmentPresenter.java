/*
 * Adapts the NavigationContract view callbacks for the main program fragment: an
 * AssetStatePresenter drives it, and it turns that presenter's callbacks into a red-dot flag for a
 * FragmentRedDotListener. It registers on the default EventBus in the constructor. On the main
 * thread it reacts to program sync and program info events by advancing or resetting the data
 * presenter, and after a sync it also asks the fragment to refresh its asset list. A per-user
 * first-entry preference decides between reset and advance. destroy unregisters it from the bus.
 */
package com.zaltatro.android.audiobook.asset;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.contract.NavigationContract;
import com.zaltatro.android.audiobook.asset.main.AssetStatePresenter;
import com.zaltatro.android.mymusic.program.event.ProgramInfo;
import com.zaltatro.android.mymusic.program.event.ProgramSyncEvent;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import de.greenrobot.event.EventBus;

public class MineProgramFragmentPresenter
        implements NavigationContract.NavView {

    private NavigationContract.NavPresenter dataPresenter;
    private MineProgramMainFragment fragment;
    FragmentRedDotListener listener;

    /**
     * Any exception while creating the data presenter or registering is swallowed; if the
     * presenter creation throws, the fragment field is not set either.
     */
    public MineProgramFragmentPresenter(MineProgramMainFragment fragment) {
        try {
            dataPresenter = new AssetStatePresenter(this);
            this.fragment = fragment;
            EventBus.getDefault()
                    .register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void setNavEnabled(boolean enabled) {
        if (enabled) {
            // Once enabled, this user's first-entry key is written false, so later sync events
            // advance the presenter instead of resetting it.
            SettingPreferences.getInstance()
                    .writeBoolean("is_first_enter_tab" + UserPrefs.getValidUserId(), false);
            dataPresenter.onNavNext();
        }
    }

    @Override
    public void setNavLoading(boolean loading) {
        // Loading hides the dot; the listener stays null until setListener is called.
        if (loading && listener != null) {
            listener.onRedDotChanged(false);
        }
    }

    @Override
    public void showNavTab(int count) {
        if (listener != null) {
            // The dot shows only for a positive count; 0 or a negative count hides it.
            listener.onRedDotChanged(count > 0);
        }
    }

    @Override
    public void setNavIndex(int index) {
    }

    @Override
    public void hideNavTab(boolean hide) {
    }

    public void onEventMainThread(ProgramSyncEvent event) {
        // The key is per user id and defaults to true, so a user with no stored value gets a reset
        // on the first sync.
        if (SettingPreferences.getInstance()
                .readBoolean("is_first_enter_tab" + UserPrefs.getValidUserId(), true)) {
            dataPresenter.onNavReset();
        } else {
            dataPresenter.onNavNext();
        }
        if (fragment != null) fragment.refreshAssetList();
    }

    public void onEventMainThread(ProgramInfo programInfo) {
        if (programInfo == null) return;
        // Only a name exactly equal to the shown literal advances the presenter; any other program
        // info is ignored.
        if (programInfo.getName().equals("update_other_program")) {
            dataPresenter.onNavNext();
        }
    }

    public void reloadPrograms() {
        dataPresenter.setNavVisible(false);
    }

    public void refreshPrograms() {
        dataPresenter.onNavSelect();
    }

    /**
     * Calls onInit on the data presenter before unregistering; after this no bus events arrive
     * here.
     */
    public void destroy() {
        dataPresenter.onInit();
        EventBus.getDefault().unregister(this);
    }

    public void setListener(FragmentRedDotListener listener) {
        this.listener = listener;
    }

    public interface FragmentRedDotListener {
        void onRedDotChanged(boolean visible);
    }
}
