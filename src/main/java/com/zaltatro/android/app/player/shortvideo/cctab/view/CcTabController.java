/*
 * Presents a catalog menu of the current page's videos and drives CcTabMenuLayout from playback
 * and visibility events on the main-thread EventBus. The list comes from the SvPlayerController
 * model and is pushed into the view on init, on each open and when the guide hides; item taps seek
 * the model and report the choice. Whether the menu is open lives in a static flag shared by all
 * instances, and each change to it is posted as an EnabledFlag. The constructor must run first: it
 * hands itself to the view before inflating the menu, because inflation passes the presenter to
 * the list adapter.
 */
package com.zaltatro.android.app.player.shortvideo.cctab.view;

import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.PlayerDomainBase;
import com.zaltatro.android.app.player.domain.func.equalizer.SvPlayerController;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.shortvideo.event.PlaybackState;
import com.zaltatro.android.app.player.shortvideo.event.ToggleEvent;
import com.zaltatro.android.app.player.shortvideo.event.misc.EnabledFlag;
import com.zaltatro.android.app.player.shortvideo.event.misc.GuideHiddenEvent;
import com.zaltatro.android.app.player.shortvideo.event.cctab.IndexChangeEvent;
import com.zaltatro.android.app.player.shortvideo.event.misc.MaskHideEvent;
import com.zaltatro.android.app.player.shortvideo.event.misc.VisibilityFlag;
import com.zaltatro.android.app.player.shortvideo.report.ShortVideoReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.core.util.PreferenceUtils;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CcTabController extends PlayerDomainBase {
    private SvPlayerController videoListModel;
    private CcTabMenuLayout menuView;
    /**
     * Read from preferences in the constructor; getBlankClickFlag turns it into "1" when true and
     * "2" when false.
     */
    public static boolean fromBlankClick = false;
    public static boolean isFullScreen = false;
    /**
     * Static so isOpen() works without an instance; CcTabMenuLayout.updateVideoList reads it to
     * decide between sliding out and showing the gradient.
     */
    private static boolean isCcTabOpen = false;

    private boolean isInitialLoad = true;

    public CcTabController(SvPlayerController svPlayerController, CcTabMenuLayout ccTabMenuLayout) {
        fromBlankClick = (boolean) PreferenceUtils.getValue(KGCommonApplication.getContext(), "key_is_from_blank_click", false);
        this.videoListModel = svPlayerController;
        this.menuView = ccTabMenuLayout;
        // Must come before inflateMenu, which hands this presenter to the adapter as its position
        // provider.
        this.menuView.setPresenter(this);
        this.menuView.inflateMenu();
    }

    /** Fills the menu with the page's videos once the bottom bar is made; later loads follow the page's events. */
    public void init() {
        // Only the first call loads the list, so repeated init calls do not reinstall the listener
        // or rescroll.
        if (isInitialLoad) {
            isInitialLoad = false;
            loadVideoList(true);
        }
    }

    public static boolean isOpen() {
        return isCcTabOpen;
    }

    public boolean isMenuVisible() {
        return menuView.isMenuShowing();
    }

    public boolean isAnimating(){
        return menuView.isAnimating();
    }

    public void onEventMainThread(VisibilityFlag flag) {
        if (flag.visible) {
            closeMenuIfOpen();
        }
    }

    public void onEventMainThread(PlaybackState event) {
        // The gradient entry appears only while paused, with the menu hidden and CC enabled; any
        // other state hides it.
        if (event.isPaused() && !isMenuVisible() && PlayerSettings.isCcEnabled()) {
            showGradient();
        } else {
            hideGradient();
        }
    }

    public void onEventMainThread(ToggleEvent event) {
        if (event.enabled && PlayerSettings.isCcEnabled()) {
            if (isMenuVisible()) {
                openMenu();
                hideGradient();
            } else {
                showGradient();
            }
        } else {
            hideGradient();
            closeMenuIfOpen();
        }
    }

    public void onEventMainThread(MaskHideEvent event) {
        hideGradient();
    }

    // 隐藏渐变层
    public void hideGradient() {
        if (menuView == null) {
            return;
        }

        menuView.hideGradientView();
    }

    // 显示渐变层
    public void showGradient() {
        if (menuView == null) {
            return;
        }

        menuView.showGradientView();
    }

    public void openMenu() {
        // Makes repeated opens harmless; each real open reloads the list so the menu matches the
        // model.
        if (isCcTabOpen) {
            return;
        }

        loadVideoList(true);

        menuView.showMenu();
        isCcTabOpen = true;

        EventBus.getDefault().post(new EnabledFlag(isCcTabOpen));
    }

    public void closeMenu() {
        if (!isCcTabOpen) {
            return;
        }

        menuView.hideMenu();
        isCcTabOpen = false;

        EventBus.getDefault().post(new EnabledFlag(isCcTabOpen));
    }

    public void closeMenuIfOpen() {
        if (!isCcTabOpen) {
            return;
        }
        // slideOutMenu returns false when the menu is not inflated or not on screen; the flag then
        // stays true and no EnabledFlag is posted.
        if (menuView.slideOutMenu()) {
            isCcTabOpen = false;

            EventBus.getDefault().post(new EnabledFlag(isCcTabOpen));
        }
    }

    private void loadVideoList(boolean onMainThread) {
        List<SvCCVideo> videoList = videoListModel.getVideoList();
        menuView.updateVideoList(videoList);
        // Replaces the item listener on every load, so only the latest one reacts.
        menuView.setOnVideoSelectListener(new CCVideoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Tapping the item that already has focus does nothing.
                if (menuView.getSelectedIndex() == index) {
                    return;
                }

                int mListSize = videoListModel.getVideoList().size();
                if (index >= 0 && index < mListSize) {
                    videoListModel.seekTo(index);   // Do seek.
                    menuView.selectVideo(index, false);

                    // The first video info of the tapped entry decides the analytics value: data
                    // type 1 sends "2", any other type sends "3".
                    int currDataType = videoListModel.getVideoList().get(index).mVideoInfos.get(0).getDataType();
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_ting_player_switch_catalog_click", "", currDataType == 1 ? "2" : "3", "");

                    // The extra item is the last row, and it counts only while the adapter is
                    // truncated. Subtype: extra item gives 3, data type 1 gives 1, type 2 gives 2,
                    // otherwise 0. For example, index 5 of 6 rows with truncation gives 3.
                    boolean isSparkItem = index == menuView.getVideoCount() - 1 && menuView.hasExtraItem();
                    int subtype = 0;
                    if (!isSparkItem) {
                        switch (currDataType) {
                            case 1:
                                subtype = 1;
                                break;
                            case 2:
                                subtype = 2;
                                break;
                            default:
                                break;
                        }
                    } else {
                        subtype = 3;
                    }

                    ShortVideoReporter.reportCatalogOps(subtype);
                }
            }
        });
        // Re-focuses the model's current index and scrolls to it after every load.
        int mIndex = videoListModel.getIndex();
        menuView.selectVideo(mIndex, true);
        menuView.refreshVideoList();
    }

    public void onEventMainThread(GuideHiddenEvent event) {
        loadVideoList(false);
    }

    public void onEventMainThread(IndexChangeEvent event) {
        int mIndex = videoListModel.getIndex();
        // Avoids rescrolling when the adapter already marks the model's index as playing.
        if (menuView.getPlayingIndex() != mIndex) {
            menuView.selectVideo(mIndex, true);
        }
    }

    public static String getBlankClickFlag() {
        return fromBlankClick ? "1" : "2";
    }

    @Override
    protected String getName() {
        return null;
    }

    public int getCurrentVideoIndex() {
        long currPos = PlaybackServiceUtil.getCurrentPosition();
        // Element 0 of the dimensions at the current playback position is the video index; -1 (no
        // match) falls back to 0.
        int mIndex = videoListModel.getDimensions(currPos)[0];
        return mIndex == -1 ? 0 : mIndex;
    }
}
