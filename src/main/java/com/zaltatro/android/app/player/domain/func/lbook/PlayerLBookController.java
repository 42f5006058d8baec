/*
 * Coordinates the long-audio features of the player fragment: a top album view, a purchase tip, a
 * story tip and a pendant presenter. The constructor finds their views, first in the tab layout
 * and then in the fragment root, builds the sub-controllers and registers itself with the album
 * info loader. Lifecycle, display-mode, play-mode and play-state callbacks from the player are
 * then passed on to the sub-controllers. A TopAlbumSupport event triggers a background check that
 * may post player events 49 and 48.
 */
package com.zaltatro.android.app.player.domain.func.lbook;

import android.view.View;
import android.view.ViewStub;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.domain.PlayerDomainBase;
import com.zaltatro.android.app.player.domain.audioinfo.AudioInfoLoader;
import com.zaltatro.android.app.player.domain.func.topalbum.support.TopAlbumSupport;
import com.zaltatro.android.app.player.domain.func.view.TopAlbumView;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.longaudio.entity.AlbumInfo;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.view.VerticalPagerRelativeLayout;
import com.zaltatro.android.audiobook.kuqun.pandent.KuqunPandentPresenter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlayerLBookController extends PlayerDomainBase implements AudioInfoLoader.InfoListener {
    private final String tag = "PlayerLBookController";
    private PlayerFragment fragment;
    private View fragmentView;
    private PlayerMusicTabLayout tabLayout;

    /**
     * Created in initControllers, which the constructor calls; every forwarding method
     * dereferences them, so they must exist before any callback arrives.
     */
    private TopAlbumController longAudioController;
    private PurchaseTipController purchaseTip;
    private StoryTipController storyTip;
    private KuqunPandentPresenter kuqunPendant;

    private VerticalPagerRelativeLayout pagerLayout;

    public PlayerLBookController(PlayerFragment fragment, PlayerMusicTabLayout tabLayout) {
        this.fragment = fragment;
        fragmentView = fragment.getView();
        this.tabLayout = tabLayout;

        // Order matters: bindPager and the view lookups in initControllers both rely on
        // fragmentView, which is set just above.
        bindPager();
        initControllers();

        // Registered only after initControllers, because onInfoLoaded uses longAudioController.
        AudioInfoLoader.getInstance().setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        longAudioController.onResume();
        purchaseTip.onResume();
        storyTip.onResume();
    }

    private void bindPager() {
        // Assumes the fragment's root view is a VerticalPagerRelativeLayout; any other root type
        // throws ClassCastException here.
        this.pagerLayout = (VerticalPagerRelativeLayout) fragmentView;
    }

    public void initControllers() {
        longAudioController = new TopAlbumController(getTopAlbumView(), this.fragment);
        purchaseTip = new PurchaseTipController(this.fragment);
        storyTip = new StoryTipController(this.fragment, getStoryTipStub());
        kuqunPendant = new KuqunPandentPresenter(this.tabLayout, fragment);
        kuqunPendant.setPageType(3);
        kuqunPendant.initDataForCurrentMusic();
    }

    /**
     * Searches the tab layout first and falls back to the fragment root, so a view present in both
     * resolves to the tab layout's copy; returns null when neither has it. The cast to T is
     * unchecked, so a wrong type fails only at the caller's assignment.
     */
    public <T extends View> T findViewOf(int id) {
        final View tabLayoutView = tabLayout.findViewById(id);
        if (tabLayoutView != null)
            return (T) tabLayoutView;
        if (fragmentView != null)
            return fragmentView.findViewById(id);
        return null;
    }

    public TopAlbumView getTopAlbumView() {
        return findViewOf(R.id.lla);
    }

    public ViewStub getStoryTipStub() {
        return findViewOf(R.id.lh0);
    }

    @Override
    public void onInfoLoaded(AlbumInfo info) {
        // The album panel is shown only when playback is running and the current album name equals
        // the loaded album's name.
        boolean visible = PlayerStateUtils.isCurrentLongAudio(info);
        longAudioController.setAudioInfo(info, visible);
    }

    public void onEventMainThread(TopAlbumSupport event) {
        // The condition is evaluated on an io thread and its result is delivered on the main
        // thread, where the posts happen. For example, blur level 3 with playback running, no
        // usable lyric in stat 41 and lyric type 1 posts both events, while blur level 2 posts
        // nothing.
        if (event == null)
            return;
        if (DebugLog.isDebug)
            DebugLog.log(tag, "logLyricGlobal:" + PlayerStateUtils.describeFirstRow(CommonStats.getInstance().getStat(41)));
        Observable.just((Object) null)
                .map(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return PlayerSettings.blurLevel != 2
                                && PlaybackServiceUtil.isPlaying() && (!PlayerStateUtils.isLyricAvailable());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // When sent, event 49 is posted before 48. Event 48 is posted on every
                        // emission that passes the check.
                        if (!Boolean.TRUE.equals(o))
                            return;
                        if (PlayerSettings.blurLevel == 3
                                && SettingPreferences.getInstance().getAppPlayLyricType() == 1)
                            PlayerEventBus.post(new PlayerEvent((short) 49));
                        PlayerEventBus.post(new PlayerEvent((short) 48));
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        ((Throwable) o).printStackTrace();
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        longAudioController.onPause();
        purchaseTip.onPause();
        storyTip.onPause();
    }

    @Override
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    /**
     * Each display-mode switch is forwarded to the story tip, the album controller and the
     * pendant, in that order.
     */
    public void onMiniMode() {
        storyTip.onShowMiniMode();
        longAudioController.onMiniMode();
        kuqunPendant.onFragmentResume();
    }

    public void onFullMode() {
        storyTip.onShowFullMode();
        longAudioController.showFullMode();
        kuqunPendant.onFragmentStop();
    }

    public void onXFullMode() {
        storyTip.onShowXFullMode();
        longAudioController.showExtraFullMode();
        kuqunPendant.onFragmentDestroy();
    }

    public void onPlayModeChanged(String mode) {
        // Posts event 22 on the default EventBus for exactly "LongAudio" and event 23 for any
        // other mode, then passes the same mode string to each sub-controller.
        if ("LongAudio".equals(mode))
            EventBus.getDefault().post(new PlayerPresenter.PlayerEvent((short) 22));
        else
            EventBus.getDefault().post(new PlayerPresenter.PlayerEvent((short) 23));
        longAudioController.onModeChanged(mode);
        purchaseTip.onPlayModeChanged(mode);
        storyTip.onPlayModeChanged(mode);
        kuqunPendant.onFunctionToggled("LongAudio".equalsIgnoreCase(mode));
    }

    public void onAvatarModeChanged(PlayStateHolder.BackgroundStyle style) {
        storyTip.onAvatarModeChanged(style);
    }

    public void refreshPlayState() {
        // Playback state is read once and the same value goes to the album panel, the purchase tip
        // and the pendant, so all three see one snapshot.
        boolean state = PlaybackServiceUtil.isPlaying();
        longAudioController.onPanelVisible(state);
        purchaseTip.onPlayStateChanged(state);
        kuqunPendant.onSongChanged(state);
    }

    public void onPageResume() {
        // Activating the purchase tip immediately checks for a pending auto-purchase result; the
        // story tip re-reports its impression if it is visible.
        purchaseTip.start();
        storyTip.onPageResume();
    }

    public void onPageStop() {
        // Only the purchase tip is deactivated; the story tip keeps its state across page stops.
        purchaseTip.stop();
    }

    public void refreshPurchaseTip() {
        purchaseTip.refreshPurchaseTip();
    }

    public void onPlayerSlideIn() {
    }

    public void onPlayerSlideOut() {
    }

}
