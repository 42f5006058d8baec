/*
 * Builds the player's swipeable page set (a song page, an optional vertical MV page and a related
 * page) and keeps the tab strip in step with it. setup must run first: it stores the fragment that
 * getSwipeTabView reads the strip from, and it creates the PlayerPageSwipeDelegate that loads
 * pages and selects tabs. It also builds the initial page list. refreshTabs later switches between
 * two and three tabs as long-audio playback starts or stops, reusing the pages made in setup. The
 * nested SwipeTabPresenter reacts to SoclipEvent codes by changing the song page's photo switcher
 * and display.
 */
package com.zaltatro.android.app.player.musicpage;

import com.zaltatro.android.app.player.sv.PlayStateHolder;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.domain.soclip.SoclipEvent;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.musicpage.delegate.BasePageDelegate;
import com.zaltatro.android.app.player.musicpage.delegate.PlayerPageSwipeDelegate;
import com.zaltatro.android.app.player.rightpage.RightPageLayout;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.shortvideo.fragment.PlayerCCTabLayout;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.BaseMvpSwipeViewPager;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.BaseEventBusEvent;

public class PlayerSwipeTabViewPagerLayout extends BaseMvpSwipeViewPager implements MvpView {

    private PlayerPageSwipeDelegate swipeDelegate;

    private PlayerFragment playerFragment;

    private PlayerMusicTabLayout musicTabLayout;
    private RightPageLayout recommendPageLayout;
    private PlayerCCTabLayout videoTabLayout;
    /**
     * Tab labels in page order: index 0 is the song page and the last index is the related page.
     * The three-entry default is replaced by a two-entry array when the MV page is left out, and
     * refreshTabs reads its length to tell which layout is current.
     */
    private String[] tabNames = new String[]{"歌曲", "竖屏MV", "相关"};

    public PlayerSwipeTabViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BasePresenter createPresenter() {
        // Returns the SwipeTabPresenter from createAdapter, so a subclass can swap the presenter
        // by overriding that method.
        return createAdapter();
    }

    @Override
    protected View createView(Context context) {
        return this;
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void initData() {

    }

    protected SwipeTabPresenter createAdapter() {
        return new SwipeTabPresenter(this);
    }

    public int getViewPagerCount() {
        // Zero before setup has created the delegate.
        if (swipeDelegate != null)
            return swipeDelegate.getPageCount();
        return 0;
    }


    public void refreshTabs() {
        if (!ContributeBtnManager.isSupportSvMode()) {
            return;
        }
        int currentItem = getCurrentIndex();
        // Never rebuilds while index 1 of a three-tab layout, the MV page, is current.
        if (currentItem == 1 && tabNames.length == 3) {
            return;
        }

        boolean isLongAudio = LongAudioUtils.isLongAudioPlaying();
        // A rebuild is needed only when the tab count disagrees with the playback type: three tabs
        // while long audio plays, or two tabs while it does not. Example: with two tabs and a
        // normal track, videoAudioSwitch is true and three tabs are restored.
        boolean longAudioSwitch = tabNames.length == 3 && isLongAudio;
        boolean videoAudioSwitch = tabNames.length == 2 && ContributeBtnManager.isSupportSvMode() && !isLongAudio;

        if (!longAudioSwitch && !videoAudioSwitch) {
            return;
        }

        // The pages added below are the instances setup created, and setup builds all three when
        // SV mode is supported.
        PlayerPageSwipeDelegate.PageData pageData = new PlayerPageSwipeDelegate.PageData();

        int horPadding = 0;
        if (isLongAudio) {
            tabNames = new String[]{"歌曲", "相关"};
            pageData.addPage(musicTabLayout, tabNames[0], tabNames[0]);
            pageData.addPage(recommendPageLayout, tabNames[1], tabNames[1]);
            // The 50 dp side padding is used for the two-tab strip; the three-tab strip gets none.
            horPadding = DisplayUtils.dpToPx(50.0F);
        } else {
            tabNames = new String[]{"歌曲", "竖屏MV", "相关"};
            pageData.addPage(musicTabLayout, tabNames[0], tabNames[0]);
            pageData.addPage(videoTabLayout, tabNames[1], tabNames[1]);
            pageData.addPage(recommendPageLayout, tabNames[2], tabNames[2]);
        }
        swipeDelegate.loadData(pageData);
        getSwipeTabView().setPadding(horPadding, 0, horPadding, 12);
        getSwipeTabView().setIndicatorPaddingLeft(horPadding);
        getSwipeTabView().setTabIndicatorColor(Color.WHITE);
        getSwipeTabView().setTabItemColor(Color.WHITE);
        getSwipeTabView().setBackgroundColor(Color.TRANSPARENT);
        // Re-selects the index the pager reports after loadData, so the strip's highlighted tab
        // follows the new page list.
        swipeDelegate.selectPage(swipeDelegate.getPageView().getCurrentItem());
    }

    /**
     * Must run before any method that touches the tab strip or the delegate, because
     * getSwipeTabView dereferences playerFragment.
     */
    public void setup(PlayerFragment playerFragment, BasePageDelegate.PageCallback pageCallback) {
        this.playerFragment = playerFragment;
        swipeDelegate = new PlayerPageSwipeDelegate(pageCallback);
        swipeDelegate.bind(getSwipeTabView(), this);

        PlayerPageSwipeDelegate.PageData pageData = new PlayerPageSwipeDelegate.PageData();
        int horPadding = 0;
        // Without the video tab only the song and related pages are shown
        boolean lessPage = !ContributeBtnManager.isSupportSvMode() || PlaybackServiceUtil.isCurrentLongAudio();
        if (lessPage) {
            tabNames = new String[]{"歌曲", "相关"};
        }
        musicTabLayout = new PlayerMusicTabLayout(playerFragment);
        pageData.addPage(musicTabLayout, tabNames[0], tabNames[0]);

        // In SV mode the MV page is built even when lessPage leaves it out, so refreshTabs can add
        // it later. Without SV mode, videoTabLayout stays null and getPlayerVideoPage returns
        // null.
        if (ContributeBtnManager.isSupportSvMode()) {
            videoTabLayout = new PlayerCCTabLayout(playerFragment.getContext());
            videoTabLayout.setPlayerFragment(playerFragment);
            recommendPageLayout = new RightPageLayout(playerFragment.getContext());
            if (lessPage) {
                pageData.addPage(recommendPageLayout, tabNames[1], tabNames[1]);
                horPadding = DisplayUtils.dpToPx(50.0F);
            } else {
                pageData.addPage(videoTabLayout, tabNames[1], tabNames[1]);
                pageData.addPage(recommendPageLayout, tabNames[2], tabNames[2]);
            }
        } else {
            recommendPageLayout = new RightPageLayout(playerFragment.getContext());
            pageData.addPage(recommendPageLayout, tabNames[1], tabNames[1]);
            horPadding = DisplayUtils.dpToPx(50.0F);
        }
        swipeDelegate.loadData(pageData);
        // The bottom padding of 12 is raw pixels, unlike the dp-converted side padding.
        getSwipeTabView().setPadding(horPadding, 0, horPadding, 12);
        getSwipeTabView().setIndicatorPaddingLeft(horPadding);
        getSwipeTabView().setTabIndicatorColor(Color.WHITE);
        getSwipeTabView().setTabItemColor(Color.WHITE);
        getSwipeTabView().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // The delegate is told first so the strip's selection moves with the pager; before setup,
        // only the pager moves.
        if (swipeDelegate != null) {
            swipeDelegate.selectPage(item);
        }
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setSlidingEnabled(boolean enabled) {
        // Swiping stays off, whatever enabled says, while the Run style is active, the playback
        // service reports the swipe locked or blocked, or blurLevel is 3.
        if (PlayStateHolder.BackgroundStyle.Run != PlayerSettings.getCurrentStyle() && !PlaybackServiceUtil.isPlayerSwipeLocked()
                && PlayerSettings.blurLevel != 3 && !PlaybackServiceUtil.isPlayerSwipeBlocked()) {
            if (enabled) {
                enableSwipe();
            } else {
                disableSwipe();
            }
        } else {
            disableSwipe();
        }
    }

    public int getTabLength() {
        return tabNames == null ? 0 : tabNames.length;
    }

    /**
     * True only on the first page, the song page.
     */
    public boolean initParams() {
        return getCurrentItem() == 0;
    }

    public boolean isRelatedPage() {
        // The related page is always the last tab: index 2 with three tabs, index 1 with two.
        return getCurrentItem() == getTabLength() - 1;
    }

    public PlayerCCTabLayout getPlayerVideoPage() {
        return videoTabLayout;
    }

    public PlayerMusicTabLayout getPlayerMusicPage() {
        return musicTabLayout;
    }

    public RightPageLayout getRecommendPageLayout() {
        return recommendPageLayout;
    }

    public SwipeTabView getSwipeTabView() {
        // Looks the strip up through the fragment's title view on each call rather than caching
        // it, so it throws NullPointerException before setup.
        return playerFragment.getTitleFuncView().getTitleFuncMainView().swipeTabView;
    }

    public String getTabTitle(int pos) {
        String title = "";
        // Any failure, such as no tab text view at pos, is printed and yields an empty title.
        try {
            TextView textView = getSwipeTabView().getTabTextView(pos);
            title = textView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    public void setRecommendBlurBg(String imgUrl) {
        if (recommendPageLayout != null) recommendPageLayout.setBlurBg(imgUrl);
    }

    public int getCurrentIndex() {
        return getCurrentItem();
    }

    public String getCurrentItemName() {
        // Unlike getTabTitle, this null-checks instead of catching, and it reads the strip through
        // the delegate.
        if (swipeDelegate != null && swipeDelegate.getTabView() != null) {
            TextView textView = swipeDelegate.getTabView().getTabTextView(getCurrentIndex());
            if (textView != null) {
                return textView.getText().toString();
            }
        }
        return "";
    }

    public static class SwipeTabPresenter extends BasePresenter<PlayerSwipeTabViewPagerLayout> {

        public SwipeTabPresenter(PlayerSwipeTabViewPagerLayout view) {
            super(view);
        }

        /**
         * Dispatches on the what code: 8 and 1 change the song page's photo switcher, 4 passes an
         * Integer display mode, and 7 refreshes the display. Other codes are ignored, as is every
         * event once the view is gone.
         */
        public void onEventMainThread(SoclipEvent soclipEvent) {
            if (getView() == null) return;
            short what = soclipEvent.getWhat();
            // When blurLevel is 1 and refreshStyle is true, the switcher is kept hidden: code 8
            // acts as if its flag were true, and code 1 with false hides the switcher instead of
            // showing it.
            boolean isRefresh = PlayerSettings.blurLevel == 1 && PlayerSettings.refreshStyle();
            // The prototype check guards the cast below; code 8 with a non-Boolean first argument
            // matches no branch and does nothing.
            if (what == 8 && soclipEvent.checkProtoTypeValid(Boolean.class, 0)) {
                boolean visiable = (Boolean) soclipEvent.getArgument(0);
                if (isRefresh) visiable = true;
                // The flag is inverted: true hides the switcher, and false shows it.
                getView().getPlayerMusicPage().getPhotoSwitcher().setVisibility(visiable ? View.GONE : View.VISIBLE);
            } else if (what == 1) {
                // Only an explicit Boolean false acts; true or any other argument leaves the
                // switcher unchanged.
                if (soclipEvent.getArgument(0) instanceof Boolean && !((Boolean) soclipEvent.getArgument(0))) {
                    getView().getPlayerMusicPage().getPhotoSwitcher().setVisibility(isRefresh ? View.GONE : View.VISIBLE);
                }
            } else if (what == 4) {
                if (soclipEvent.getArgument(0) instanceof Integer) {
                    getView().getPlayerMusicPage().onDisplayModeChanged((Integer) soclipEvent.getArgument(0));
                }
            } else if (what == 7) {
                getView().getPlayerMusicPage().refreshDisplay();
            }
        }
    }

    public static class SwipeTabEvent extends BaseEventBusEvent {
        public SwipeTabEvent(short what, Object... args) {
            super(what, args);
        }
    }

}
