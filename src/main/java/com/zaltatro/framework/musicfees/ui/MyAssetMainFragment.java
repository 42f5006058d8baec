/*
 * Hosts the purchased-content screen as three swipe tabs: paid singles, digital albums and radio.
 * buildSwipeDelegate builds them from child fragments it finds or creates by tag. currentPage
 * counts tabs from 1 while swipe positions count from 0, so the code converts with currentPage -
 * 1. onViewCreated picks the start tab, traces it and moves the pager there. Tab titles take
 * counts from the cached asset and from FeeRange events received through EventBus between
 * onViewCreated and onDestroyView. Page changes, slides, screen state changes and back presses
 * take the song tab out of edit mode, and a logout broadcast closes the screen.
 */
package com.zaltatro.framework.musicfees.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.asset.AssetEntranceDelegate;
import com.zaltatro.android.app.asset.CachedAsset;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.fragment.BaseSwipeTabFragment;
import com.zaltatro.android.netmusic.ablumstore.AlbumStoreMyFragment;
import com.zaltatro.android.netmusic.ablumstore.AudioBookMyFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.AssetEditHelper;
import com.zaltatro.framework.musicfees.ui.model.FeeRange;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 496928542)
public class MyAssetMainFragment extends BaseSwipeTabFragment {
    /**
     * Child tabs in pager order; starts as three nulls so dispatchFirstStart can run before
     * buildSwipeDelegate fills it.
     */
    private DelegateFragment[] fragments;
    /**
     * Set when dispatchFirstStart meets an unbuilt child, so buildSwipeDelegate replays first
     * start once the children exist.
     */
    private boolean pendingFirstStart;

    public MyAssetMainFragment() {
        this.fragments = new DelegateFragment[3];
        this.pendingFirstStart = false;
    }

    private MyAssetSongFragment songFragment;
    private AlbumStoreMyFragment albumFragment;
    private AudioBookMyFragment audioBookFragment;

    /**
     * Tab number counted from 1 (1 songs, 2 albums, 3 radio), one above the matching swipe
     * position.
     */
    private int currentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.av7, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerLogoutReceiver();
        // initDefaultPage must run before traceTabEnter and setCurrentItem, which both read
        // currentPage; the -1 turns tab 2 into swipe position 1.
        initDefaultPage();
        bindEditAction();
        traceTabEnter(currentPage);
        getSwipeDelegate().setCurrentItem(currentPage - 1, false);
        if (getUserVisibleHint()) {
            getSwipeDelegate().setUserVisibleHint(true);
        }
        addTabTitles();
        // Registered here and unregistered in onDestroyView, so the onEventMainThread handlers
        // only run while the view exists.
        EventBus.getDefault().register(this);
    }

    // Shows the purchased counts of the current user in the tab titles
    private void addTabTitles() {
        if (getSwipeDelegate() == null)
            return;
        CachedAsset asset = AssetEntranceDelegate.getInstance().getCurrentAsset();
        // Titles are only rewritten when the cached asset's user id equals the current
        // valid user id. Otherwise the default titles set in buildSwipeDelegate stay.
        if (asset == null || asset.getUserId() != UserPrefs.getValidUserId())
            return;
        List<String> list = new ArrayList<>();
        // For example, revision 5, version 2 and asset id 0 give the titles 付费单曲/5, 数字专辑/2 and
        // 电台/0, written to positions 0 to 2 in list order.
        list.add("付费单曲" + "/" + asset.getRevision());
        list.add("数字专辑" + "/" + asset.getVersion());
        list.add("电台" + "/" + asset.getAssetId());
        int size = list.size();
        for (int i = 0; i < size; i++) {
            getSwipeDelegate().getTabView().setTabTitle(i, list.get(i));
        }
    }

    /**
     * Events for another user are dropped; otherwise addTabTitles rebuilds the titles from the
     * asset held by AssetEntranceDelegate, not from this event object.
     */
    public void onEventMainThread(CachedAsset asset) {
        if (asset.getUserId() != UserPrefs.getValidUserId())
            return;
        addTabTitles();
    }

    /**
     * Updates a single tab title: min picks the tab (1 to 3) and max is appended, so min 2 and max
     * 7 gives 数字专辑/7 at position 1. Any other min leaves title empty and changes nothing.
     */
    public void onEventMainThread(FeeRange range) {
        if (getSwipeDelegate() == null)
            return;
        String title = "";
        int position = 0;
        switch (range.getMin()) {
            case 1: {
                title = "付费单曲/";
                position = 0;
                break;
            }
            case 2: {
                title = "数字专辑/";
                position = 1;
                break;
            }
            case 3: {
                title = "电台/";
                position = 2;
                break;
            }
        }
        if (!TextUtils.isEmpty(title)) {
            getSwipeDelegate().getTabView().setTabTitle(position, title + range.getMax());
        }
    }

    private void initDefaultPage() {
        // A supplied default_page is used as is, and -1 means none was given. getArguments() is
        // read without a null check, so the fragment must be created with arguments.
        currentPage = getArguments().getInt("default_page", -1);
        if (currentPage == -1) {
            CachedAsset asset = AssetEntranceDelegate.getInstance().getCurrentAsset();
            if (asset != null && asset.getUserId() == UserPrefs.getValidUserId()) {
                // Picks the first tab with a positive count, so revision 0 and version 3 select
                // tab 2. All counts zero, no asset, or another user's asset fall back to tab 1.
                if (asset.getRevision() > 0) {
                    currentPage = 1;
                } else if (asset.getVersion() > 0) {
                    currentPage = 2;
                } else if (asset.getAssetId() > 0) {
                    currentPage = 3;
                } else {
                    currentPage = 1;
                }

            } else
                currentPage = 1;
        }
    }

    /**
     * Registered in onViewCreated but unregistered only in onDestroy.
     */
    private void registerLogoutReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(logoutReceiver, filter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (logoutReceiver != null)
            BroadcastHelper.unregisterReceiver(logoutReceiver);
    }

    public void selectPage(int page) {
        // page is the swipe position counted from 0; choosing the tab already shown returns before
        // any tracing or refreshing.
        if (page == currentPage - 1)
            return;
        if (page == 0) {
            // traceTabEnter also stores the new tab number in currentPage.
            traceTabEnter(1);
            if (songFragment != null)
                songFragment.reloadIfShown();
        } else if (page == 1) {
            traceTabEnter(2);
            // Leaving for the album or radio tab ends song editing before that tab refreshes.
            if (songFragment != null)
                songFragment.exitEditMode();
            if (albumFragment != null)
                albumFragment.refreshOnShow();
        } else if (page == 2) {
            traceTabEnter(3);
            if (songFragment != null)
                songFragment.exitEditMode();
            if (audioBookFragment != null)
                audioBookFragment.refreshIfShown();
        }
        // Runs on every real page change, whichever tab was chosen.
        if (audioBookFragment != null)
            audioBookFragment.notifyUserVisibility();
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        dispatchFirstStart();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (audioBookFragment != null)
            audioBookFragment.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (audioBookFragment != null)
            audioBookFragment.onFragmentPause();
    }

    private void dispatchFirstStart() {
        // Null children are skipped but set pendingFirstStart, which lets buildSwipeDelegate
        // dispatch again once the children exist.
        int length = fragments.length;
        for (int i = 0; i < length; i++) {
            AbsFrameworkFragment fragment = fragments[i];
            if (fragment == null)
                pendingFirstStart = true;
            if (fragment == null)
                continue;
            fragment.onFragmentFirstStart();
        }
    }

    private void traceTabEnter(int page) {
        // Besides logging, this is where currentPage is updated; a value outside 1 to 3 is still
        // stored but nothing is traced.
        currentPage = page;
        switch (page) {
            case 1 : {
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.MY_ASSET_TAB_CLICK).setSvar1("付费单曲"));

                break;
            }
            case 2 : {
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.MY_ASSET_TAB_CLICK).setSvar1("数字专辑"));
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.MY_ALBUM_ENTER));
                // Entering the album tab also logs an album-enter event and records an APM time
                // point.
                ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_TING_ALBUMSTORE_ENTER_BUYED, -2L);

                break;
            }
            case 3 : {
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.MY_ASSET_TAB_CLICK).setSvar1("电台"));
                break;
            }
        }
    }

    @Override
    public SwipeDelegate.PageAdapter buildSwipeDelegate() {
        SwipeDelegate.PageAdapter pageAdapter = new SwipeDelegate.PageAdapter();
        // Tags let an existing child be reused, and addPage receives the same tags. The addPage
        // order fixes swipe positions 0, 1 and 2, which currentPage - 1 and canEdit rely on.
        songFragment = (MyAssetSongFragment) findOrCreateFragment(MyAssetKubiSongFragment.class, "fg_tg_my_asset_kubisong");
        albumFragment = (AlbumStoreMyFragment) findOrCreateFragment(AlbumStoreMyFragment.class, "fg_tg_my_asset_album");
        audioBookFragment = (AudioBookMyFragment) findOrCreateFragment(AudioBookMyFragment.class, "fg_tg_my_asset_audio_book");
        Bundle params = new Bundle();
        params.putBoolean("is_from_asset_music", true);
        // The flag is copied only when it is present and true.
        if (getArguments().containsKey("from_personal_center") && getArguments().getBoolean("from_personal_center", false))
            params.putBoolean("from_personal_center", true);
        getSwipeDelegate().setTabsEnabled(true);
        params.putBoolean("is_from_nav", getArguments().getBoolean("is_from_nav", false));
        params.putBoolean("key_resume_page_identifier_append_title", false);
        params.putBoolean("key_use_identifier_source", false);
        params.putString("key_identifier", getSourcePath());
        // Each child gets its own copy of the shared params with a different page identifier, so
        // the three children don't hold one Bundle.
        albumFragment.setArguments(withPageIdentifier(params, "数字专辑"));
        audioBookFragment.setArguments(withPageIdentifier(params, "电台"));
        songFragment.setArguments(withPageIdentifier(params, "付费单曲"));
        pageAdapter.addPage(songFragment, "付费单曲", "fg_tg_my_asset_kubisong");
        pageAdapter.addPage(albumFragment, "数字专辑", "fg_tg_my_asset_album");
        pageAdapter.addPage(audioBookFragment, "电台", "fg_tg_my_asset_audio_book");

        fragments = new DelegateFragment[] {songFragment, albumFragment, audioBookFragment};

        // If the host's first start already ran while the children were missing, it is replayed
        // now that they exist.
        if (isFragmentFirstStartInvoked() && pendingFirstStart)
            dispatchFirstStart();
        return pageAdapter;
    }

    private Bundle withPageIdentifier(Bundle bundle, String pageIdentifier) {
        // Copies the bundle so the shared params never carry a page identifier.
        Bundle pageBundle = new Bundle(bundle);
        pageBundle.putString("key_resume_page_custom_identifier", pageIdentifier);
        return pageBundle;
    }

    @Override
    public boolean hasFinishAnim() {
        return false;
    }
    @Override
    public boolean hasMenu() {
        return true;
    }
    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public void loadContent() {
        setupTabs();
    }

    @Override
    public void initTitleBar() {
        getTitleDelegate().setTitle((CharSequence) getContext().getString(com.zaltatro.common.R.string.fees_title_myassets));
        getTitleDelegate().setRightIconVisible(false);
        getTitleDelegate().setLeftIconVisible(false);
        getTitleDelegate().setExtraIconVisible(false);
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View overView) {
                // A title tap acts on the shown tab: it reloads the song list, or scrolls the
                // album or radio list to the top.
                if (currentPage == 1) {
                    if (songFragment != null)
                        songFragment.refreshList();
                } else if (currentPage == 2) {
                    if (albumFragment != null)
                        albumFragment.scrollToTop();
                } else if (currentPage == 3) {
                    if (audioBookFragment != null)
                        audioBookFragment.scrollToTop();
                }
            }
        });
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View view) {
                // Edit mode is closed before the screen finishes.
                if (songFragment != null)
                    songFragment.exitEditMode();
                finish();
            }
        });
    }

    @Override
    public void onSlideCallback(boolean isStartSliding) {
        super.onSlideCallback(isStartSliding);
        // Only the start of a slide ends song editing.
        if (isStartSliding) {
            if (songFragment != null)
                songFragment.exitEditMode();
        }
    }

    /**
     * Only ends song edit mode; it starts no reload itself.
     */
    public void refreshSongPage() {
        if (songFragment != null)
            songFragment.exitEditMode();
    }

    @Override
    public String getSourcePath() {
        return super.getSourcePath();
    }

    @Override
    public void onScreenStateChanged(int state) {
        super.onScreenStateChanged(state);
        if (songFragment != null) {
            songFragment.exitEditMode();
        }
    }

    public void onPageSelected(int position) {
        if (DebugLog.enabled)
            DebugLog.log("xyz-log", "onPageSelected:" + position);
        // selectPage runs first so that currentPage is already updated when the edit button
        // visibility is worked out again.
        selectPage(position);
        refreshTitleEditState();
    }

    @Override
    public void onPageSelectedAfterAnimation(int position) {
        if (DebugLog.enabled)
            DebugLog.log("xyz-log", "onPageSelectedAfterAnimation:" + position);
    }

    private void refreshTitleEditState() {
        if (canEdit())
            getTitleDelegate().setEditVisible(true);
        else
            getTitleDelegate().setEditVisible(false);
    }

    private boolean canEdit() {
        // Editing is offered only at swipe position 0, the paid song tab.
        return AssetEditHelper.isEditSupported() && getSwipeDelegate().getCurrentItem() == 0;
    }

    private void bindEditAction() {
        // The click handler checks canEdit again, because the tab may have changed since the
        // button was shown.
        AssetEditHelper.bindEditButton(this, new TitleDelegate.TitleBackClickListener() {
            @Override
            public void onTitleBackClick(View view) {
                if (canEdit()) {
                    AssetEditHelper.startEdit(MyAssetMainFragment.this);
                }
            }
        });
    }

    @Override
    public String getIdentifier() {
        return "已购音乐";
    }

    @Override
    public int getThisPage() {
        return 39;
    }

    @Override
    public void onTabSelected(int position) {
        // Data collection failures are swallowed so the page switch below still runs.
        try {
            DataCollector.getInstance().collect((Object) this);
        } catch(Throwable t) {
        }
        onPageSelected(position);
    }

    /**
     * Created by the field initializer at construction, before registerLogoutReceiver uses it; the
     * action check repeats the filter's single action.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.android.user_logout".equals(intent.getAction()))
                finish();
        }
    };
}
