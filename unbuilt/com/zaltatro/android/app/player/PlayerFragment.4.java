package com.zaltatro.android.app.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.eq.event.EffectDialogEvent;
import com.zaltatro.android.app.eq.event.SimpleEffectEvent;
import com.zaltatro.android.app.eq.widget.EffectDialog;
import com.zaltatro.android.app.eq.widget.SimpleEffectDialog;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.PlayerModeGuideView;
import com.zaltatro.android.app.player.domain.func.view.PlayerXFullLyricView;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.view.DoubleClickView;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.AssertUtil;
import com.zaltatro.common.utils.LogUtil;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.common.utils.ViewUtil;
import com.zaltatro.common.widget.blur.event.BlurDialogEvent;
import com.zaltatro.framework.musicfees.limitedfree.LimitedFreeUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import de.greenrobot.event.EventBus;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Player page fragment driven by EventBus events. Several event types are queries: the handler
 * writes its answer back into the event object instead of acting.
 */
@com.zaltatro.common.base.uiframe.FrameConfig(type = 0)
@com.zaltatro.common.base.page.PageInfo(id = 135191141)
public class PlayerFragment extends KGLazyFragment implements com.zaltatro.android.app.player.PlayerContract.Callback,
        com.zaltatro.android.app.player.presenter.contract.PlayerPageContract.Callback, PlayerViewHost, PlayerPageListener,
        com.zaltatro.android.app.player.musicpkg.MusicPackageHelper.Callback, com.zaltatro.common.base.FragmentVisibleListener,
        com.zaltatro.framework.netmusic.search.NetSearchHelper.Callback {

    public static boolean isShowing;

    private ViewGroup contentContainer;

    private DoubleClickView doubleClickView;

    private PlayerPercentRelativeLayout percentLayout;

    private Subscription lyricSubscription;

    private PlayerMessageHandler handler;

    private LyricSelectView lyricSelectView;

    private PlayerPresenter playerPresenter;

    private SimpleEffectDialog eqSimpleDialog;

    private PlayerModeGuideView modeGuideView;

    private volatile List<AuthorFollowEntity> authorFollowList; //作者

    public CtrlFuncView ctrlFuncView;

    public PlayerImageLayout imageLayout;

    private EffectDialog eqDialog;

    private boolean blurPending2;

    private PlayerSwipeTabViewPagerLayout swipeTabLayout;

    private PlayerXFullLyricView fullLyricView;

    public boolean pageActive = false;

    private boolean waitingKuqunLogin = false;

    private int themeColor = 0;

    private int baseColor = -1;

    private int lastAuthorIndex = -1;

    private int lastIndex = -1;

    private com.zaltatro.android.app.player.view.PlayerCoverDelegate coverDelegate = null;

    private String currentHash = null;
    private Bitmap albumBitmap = null;

    /**
     * Forwards each progress change as a ShareProgressEvent with value and max unchanged.
     * Finishing posts nothing.
     */
    private SimpleEffectDialog.Callback effectProgressCallback = new SimpleEffectDialog.Callback() {
        @Override
        public void onValueChanged(int value, int max) {
            EventBus.getDefault().post(new com.zaltatro.android.app.player.event.ShareProgressEvent("分享", value, max));
        }

        @Override
        public void onFinish() {}
    };

    private com.zaltatro.android.app.player.shortvideo.core.state.ShortVideoState shortVideoState =
            new com.zaltatro.android.app.player.shortvideo.core.state.ShortVideoState();

    private boolean favoriteRequested = false;

    private boolean firstEnter = true;

    private com.zaltatro.framework.lyric.display.language.LyricLanguage lyricLanguage =
            com.zaltatro.framework.lyric.display.language.LyricLanguage.Origin;

    private boolean lyricReady = false;

    private boolean similarChannelExited = false;

    private boolean displayReady = false;

    /**
     * Keeps the lyric view's page offset in step with the tab position.
     */
    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {

        @Override
        public void onPositionChanged(int position) {
            PlayerFragment.this.getMusicTabLayout().getLyricViewDelegate().setPageOffset(position);
        }
    }

    /**
     * Copied to a local so the field can be nulled after removal. A second call is then a no-op.
     */
    public void removeModeGuide() {
        PlayerModeGuideView modeGuideView = this.modeGuideView;
        if (modeGuideView != null) {
            percentLayout.removeView(modeGuideView);
            this.modeGuideView = null;
        }
    }

    void hideLyricViews() {
        getMusicTabLayout().getLyricViewDelegate().hideLyric();
        com.zaltatro.android.app.player.util.ViewVisibility.hide(new View[]{getPlayerContentView()});
    }

    /**
     * Handlers named onEventMainThread are delivered on the main thread. The assertion checks
     * that, because the cases below touch views.
     */
    public void onEventMainThread(com.zaltatro.android.app.player.domain.func.event.FuncEvent event) {
        AssertUtil.assertSame(Looper.getMainLooper(), Looper.myLooper());

        switch (event.type) {
            case 1:
                getCtrlFuncView().resetSeekerUi();
                break;

            case 32:
                // Pending instruction 6 is removed before sending it again, so repeated events
                // leave only one queued.
                if (handler != null) {
                    getInstructionHandler().removeInstructions(6);
                    getInstructionHandler().sendEmptyInstruction(6);
                }
                break;

            case 33:
                resetPlayerState();
                break;

            case 96:
                exitSimilarChannel();
                break;
        }
    }

    public void onEventMainThread(com.zaltatro.android.app.player.domain.func.event.DlnaSwitchEvent eventDLNASwitch) {
        switch (eventDLNASwitch.getType()) {
            case 1:
                if (LogUtil.DEBUG)
                    LogUtil.d("PlayerFragment", "player dlna switch to local player");
                // The lyric zoom setting gates both cases. With it off, DLNA switches leave the
                // enlarge button alone.
                if (com.zaltatro.common.setting.CommonSettings.getInstance().isLyricZoomEnabled()) {
                    //切换到本地播放，显示歌词放大按钮操作栏
                    if (getMusicTabLayout() != null) {
                        getMusicTabLayout().getLyricViewDelegate().setEnlargeEnabled(true);
                    }
                }
                break;
            case 2:
                if (LogUtil.DEBUG)
                    LogUtil.d("PlayerFragment", "player dlna switch to dlna player");

                if (com.zaltatro.common.setting.CommonSettings.getInstance().isLyricZoomEnabled()) {
                    //非本地播放，不显示歌词放大按钮
                    if (getMusicTabLayout() != null) {
                        getMusicTabLayout().getLyricViewDelegate().setEnlargeEnabled(false);
                        // The toast is shown only when the tab layout exists, together with
                        // disabling the enlarge button.
                        ToastUtil.show(getApplicationContext(), "DLNA,PC互联模式下不支持歌词放大");
                    }
                }
                break;
        }
    }


    /**
     * Only ever hides the listen panel. It hides in special mode, or while playing a song that is
     * not limited-free. It never shows the panel.
     */
    public void onEventMainThread(com.zaltatro.android.app.player.musicpkg.MusicPackageEvent updateEvent) {
        boolean isPrivilege = LimitedFreeUtil.isCurrentLimitedFree();

        boolean isPause = PlaybackServiceUtil.isPauseState();

        if ((PlaybackServiceUtil.isSpecialMode() ||
                    (!isPause && !isPrivilege))
                && getListenPanel() != null) {
            getListenPanel().setPanelVisible(false, true);
        }

    }



    public void onEventMainThread(com.zaltatro.android.app.player.event.PlayerColorEvent colorEvent) {
        switch (colorEvent.type) {

            case 1:
                // data must be an Integer resource id here. Any other type throws
                // ClassCastException.
                showToast(((Integer) colorEvent.data).intValue());
                break;
            case 2:
                colorEvent.setScrolling(isPlayerFragmentScrolling());
                break;
            case 20: {
                com.zaltatro.android.app.player.entity.ColorPair colors = (com.zaltatro.android.app.player.entity.ColorPair) colorEvent.data;
                initPlayerPage(colors.color, colors.special);
                break;
            }
            // Pushes lastIndex to every open menu, then reapplies the base color. Open blur
            // dialogs get refresh event 1 followed by event 4 carrying themeColor.
            case 80:
                if (PlayerMoreDialog.hasInstance() && PlayerMoreDialog.getInstance().isShowing()) {
                    PlayerMoreDialog.getInstance().updateColor(lastIndex);
                }

                if (PlayerShareDialog.hasInstance() && PlayerShareDialog.getInstance().isShowing()) {
                    PlayerShareDialog.getInstance().updateColor(lastIndex);
                }

                if (com.zaltatro.android.app.player.domain.menu.LyricMenu.hasInstance()
                        && com.zaltatro.android.app.player.domain.menu.LyricMenu.getInstance().isShowing()) {
                    com.zaltatro.android.app.player.domain.menu.LyricMenu.getInstance().updateColor(lastIndex);
                }

                if (com.zaltatro.android.app.player.domain.menu.ModeMenu.hasInstance()
                        && com.zaltatro.android.app.player.domain.menu.ModeMenu.getInstance().isShowing()) {
                    com.zaltatro.android.app.player.domain.menu.ModeMenu.getInstance().updateColor(lastIndex);
                }

                if (com.zaltatro.android.app.player.domain.menu.font.FontMenu.hasInstance()
                        && com.zaltatro.android.app.player.domain.menu.font.FontMenu.getInstance().isShowing()) {
                    com.zaltatro.android.app.player.domain.menu.font.FontMenu.getInstance().updateColor(lastIndex);
                }

                if (com.zaltatro.android.app.player.domain.menu.MoreMenu.hasInstance()
                        && com.zaltatro.android.app.player.domain.menu.MoreMenu.getInstance().isShowing()) {
                    com.zaltatro.android.app.player.domain.menu.MoreMenu.getInstance().updateColor(lastIndex);
                }

                // Unlike toggleLyricSelect, applyThemeColor does not null-check lyricSelectView,
                // so the view must exist before a type 80 event arrives.
                applyThemeColor(baseColor);

                if (com.zaltatro.android.app.player.domain.menu.ColorMenu.hasInstance()
                        && com.zaltatro.android.app.player.domain.menu.ColorMenu.getInstance().isShowing()) {
                    com.zaltatro.android.app.player.domain.menu.ColorMenu.getInstance().setThemeColor(themeColor);
                    com.zaltatro.android.app.player.domain.menu.ColorMenu.getInstance().setBaseColor(baseColor);
                }

                EventBus.getDefault().post(new BlurDialogEvent((short) 1));
                EventBus.getDefault().post(new BlurDialogEvent((short) 4, Integer.valueOf(themeColor)));

                getMusicTabLayout().setShadowColor(themeColor);
                break;

            // Returns without setting any colors when the player page is not allowed, so the
            // poster sees the event unchanged.
            case 81:
                if (!isPlayerPageAllowed()) {
                    return;
                }
                // A custom color setting reports the lastIndex/lastAuthorIndex pair instead of
                // theme/base colors.
                if (com.zaltatro.android.app.player.settings.PlayerSettings.isCustomColor()) {
                    colorEvent.setColors(lastIndex, lastAuthorIndex);
                    break;
                }
                colorEvent.setColors(themeColor, baseColor);
                break;

            case 82:
                colorEvent.setColor(baseColor);
                break;

            default:
                break;

        }
    }

    private void applyThemeColor(int color) {
        lyricSelectView.setThemeColor(color);
    }

    /**
     * The lyric select view stays visible only when it is the view passed in and it is selectable.
     * Any other view hides it.
     */
    private void toggleLyricSelect(View view) {
        if (lyricSelectView != null) {
            boolean isLyricSlt = view == lyricSelectView;
            boolean visible = lyricSelectView.isSelectable() && isLyricSlt;
            ViewUtil.setVisible(lyricSelectView, visible);
        }
    }

    /**
     * Query-style handler. Types 2 and 3 return the display view and the theme color through
     * onResult. Other types are ignored.
     */
    public void onEvent(BlurDialogEvent event) {
        switch (event.eventType) {
            case 2:
                event.onResult(getDisplayView());
                break;
            case 3:
                event.onResult(themeColor);
                break;
        }
    }

    /**
     * Runs on the posting thread, so values set on the event (types 16, 17, 18, 24, 52, 83) can be
     * read by the poster right after post() returns.
     */
    public void onEvent(com.zaltatro.android.app.player.event.PlayerActionEvent event) {
        switch (event.type) {
            case 3:
                showSeekToast(((Long) event.data).longValue());
                break;
            case 5:
                com.zaltatro.android.app.player.domain.queue.PlayQueueDialog.getInstance(getContext()).setAutoScroll(true);
                com.zaltatro.android.app.player.domain.queue.PlayQueueDialog.getInstance(getContext()).show();
                break;
            case 6:
                showToast(com.zaltatro.android.remix.R.string.csc);
                break;
            case 7:
                // data is either a ready message String or an Integer string resource id. Anything
                // else fails the cast.
                if (event.data instanceof String) {
                    com.zaltatro.android.app.player.domain.similarsong.SimilarSongTips.show(getContext(), (String) event.data);
                } else {
                    com.zaltatro.android.app.player.domain.similarsong.SimilarSongTips.show(getContext(),
                            getString(((Integer) event.data).intValue()));
                }
                break;
            case 16:
                event.setViewReady(isViewReady());
                break;
            case 17:
                event.setShortLyric(isViewReady(), getShortLyricData());
                break;
            case 18:
                // Full lyric data is filled in only when a cover delegate exists. Otherwise the
                // event stays empty.
                if (getCoverDelegate() != null) {
                    event.setFullLyric(getFullLyricData(), lyricLanguage);
                }
                break;
            case 19:
                updateLyricView();
                break;
            case 21:
                if (!KuqunUtils.isAvailable(getActivity())) {
                    return;
                }
                // A user id of 0 is treated as logged out. The flag records that a login page was
                // opened for kuqun.
                if (UserPrefs.getUserId() == 0L) {
                    if (LogUtil.DEBUG) {
                        LogUtil.print("beta", "no login ,to login");
                    }
                    KGSystemUtil.startLoginFragment(getActivity(), false, "酷群");
                    waitingKuqunLogin = true;
                } else {
                    waitingKuqunLogin = false;
                    // If the previous fragment is already the kuqun chat, this page finishes to go
                    // back to it instead of opening a second chat.
                    if (getLastFragment() != null
                            && getLastFragment() instanceof com.zaltatro.android.kuqun.kuqunchat.KuqunChatFragment) {
                        finish();
                    } else {
                        KuqunCommonNavUtil.startKuqunChat(this, PlaybackServiceUtil.getCurrentKuqunId(), "/播放页", 2);
                    }
                }
                break;
            case 22:
                // Switches to radio only when play content mode is 2. Other modes ignore this
                // event.
                if (PlaybackServiceUtil.getPlayContentMode() == 2) {
                    switchPlayMode("Radio");
                }
                break;
            case 24:
                event.setState(currentState);
                break;
            case 33: {
                // data must be a non-null Boolean. Unboxing null throws NullPointerException.
                boolean show = (Boolean) event.data;
                playerPresenter.setMvSwitch(show);
                break;
            }
            case 34:
                if (isFavorite()) {
                    playerPresenter.getFavoriteHelper().unfavorite(false);
                } else {
                    playerPresenter.getFavoriteHelper().favorite();
                }
                break;
            // Types 48 and 49 share one path. 48 is traced as multi-line to two-line, 49 as the
            // reverse. Both then update the lyric state the same way.
            case 48:
            case 49:
                BackgroundServiceUtil.trace(new com.zaltatro.framework.statistics.easytrace.task.PlayerClickTask(getContext(),
                        com.zaltatro.framework.statistics.easytrace.TraceTypes.LYRIC_LINE_SWITCH)
                        .setSource("播放页")
                        .setSvar1(event.type == 48 ? "多行切两行" : "两行切多行"));
                updateLyricState(true, true, false);
                break;
            case 50:
                // Acts only while the lyric is full screen. Otherwise the event is a no-op.
                if (playerPresenter.getLyricHelper().isFullScreen()) {
                    updateLyricState(false, true, true);
                }
                break;
            case 51: {
                if (LogUtil.DEBUG)
                    LogUtil.print("alpha_dev8", "switch photo mode");

                // The screen mode is read once, before refreshPlayState, and that same value picks
                // the branch below.
                com.zaltatro.android.app.player.util.ScreenModeUtil.ScreenMode screenType =
                        com.zaltatro.android.app.player.settings.PlayerSettings.getScreenMode();

                refreshPlayState();

                PlaybackServiceUtil.resetNotification();

                scheduleDefaultPath();
                long ms = System.currentTimeMillis();
                switch (screenType) {
                    case SoClip:
                    case FullScreen: {
                        // Only the full-screen and album branches stamp apm_begin_time. None and
                        // Run send the same action with no timestamp.
                        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen");
                        intent.putExtra("apm_begin_time", ms);
                        com.zaltatro.common.broadcast.BroadcastUtil.sendBroadcast(intent);
                        EventBus.getDefault().post(new com.zaltatro.android.app.player.event.AvatarModeEvent(1));
                        com.zaltatro.framework.avatar.protocol.AvatarSwitchRecorder.getInstance().recordScreenChange("screen", true);
                        break;
                    }
                    case Album:
                    case Album_SQUARE_BIG: //切到专辑封面
                    case Album_SQUARE_SMALL: { //切到专辑封面
                        Intent avatarIntent = new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen");
                        avatarIntent.putExtra("apm_begin_time", ms);
                        com.zaltatro.common.broadcast.BroadcastUtil.sendBroadcast(avatarIntent);
                        // Album modes additionally send change_avatar. They post no
                        // AvatarModeEvent, while FullScreen posts 1 and None/Run post 2.
                        com.zaltatro.common.broadcast.BroadcastUtil.sendBroadcast(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar"));
                        com.zaltatro.framework.avatar.protocol.AvatarSwitchRecorder.getInstance().recordModeChange("avatar", true);
                        break;
                    }
                    case None:
                    case Run:
                        com.zaltatro.common.broadcast.BroadcastUtil.sendBroadcast(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen"));
                        EventBus.getDefault().post(new com.zaltatro.android.app.player.event.AvatarModeEvent(2));
                        com.zaltatro.framework.avatar.protocol.AvatarSwitchRecorder.getInstance().recordModeChange("avatar", true);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 52:
                event.setLyricData(getMusicTabLayout().getLyricViewDelegate().getLyricData());
                break;
            case 83:
                event.setBitmap(albumBitmap);
                break;
            case 98:
                handleTagClick(event.data);
                reportPlayerTrace(getContext(), com.zaltatro.framework.statistics.easytrace.TraceTypes.TAG_CLICK);
                break;
            case 99:
                if (event.data != null && event.data instanceof com.zaltatro.android.app.player.entity.ShortVideoEntry) {
                    com.zaltatro.android.app.player.entity.ShortVideoEntry data = (com.zaltatro.android.app.player.entity.ShortVideoEntry) event.data;
                    startShortVideo(0, data.position, data.source);
                } else {
                    startShortVideo(0, 0, null);
                }
                break;
            case 100:
                openMorePanel();
                break;
            case 101: {
                com.zaltatro.android.app.player.domain.func.panel.FuncPanelHelper funcPanel = getFuncPanel();
                // The func panel may be absent. The page switch, icon changes and playback start
                // still happen.
                if (funcPanel != null) {
                    funcPanel.show();
                    funcPanel.setSource((String) event.data);
                }
                switchPage(true, false, 9);
                getTitleFuncView().setRightSettingIcon(0.0F);
                getTitleFuncView().setRightShareIcon(1.0F);
                // Playback is started only if it is not already playing, so an active song is not
                // restarted.
                if (!PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.play();
                }
                break;
            }
            case 102:
                // Returns to the first tab before playing the selected version.
                swipeTabLayout.setCurrentItem(0);

                try {
                    Initiator i = Initiator.create(this.getPageKey()).append(
                            "播放页其他歌手版本");
                    PlaybackServiceUtil.playMusic(this.getContext(), (KGMusic) event.data, true, i, getContext().getMusicFeesDelegate());
                } catch (com.zaltatro.common.exception.PlaybackException e) {
                    com.zaltatro.fanxing.core.common.base.FxToast.showResIdWithDurationAndGravity(getContext(),
                            com.zaltatro.android.remix.R.string.c5q, 1);
                }
                break;
            case 103:
                openSingers(authorFollowList);
                reportFollowAuthors();
                break;
            case 104:
                openSingers((List) resolveFollowState((List) event.data).second);
                break;
            case 128:
                doubleClickView.setEventUp(true);
                break;
            case 130:
                getMusicTabLayout().resetTab();
                refreshLongAudioMode();
                com.zaltatro.android.netmusic.discovery.data.PlaylistRequestManager.getInstance().request();
                showPlayerViews();
                break;
            case 134:
                reportPlayerTrace(KGApplication.getContext(), com.zaltatro.framework.statistics.easytrace.TraceTypes.PLAYER_FUNC_CLICK);
                break;
            default:
                break;
        }
    }

    /**
     * Run mode hides the player views. Every other screen mode shows them.
     */
    private void refreshPlayState() {
        if (com.zaltatro.android.app.player.settings.PlayerSettings.getScreenMode()
                == com.zaltatro.android.app.player.util.ScreenModeUtil.ScreenMode.Run) {
            hidePlayerViews();
        } else {
            showPlayerViews();
        }
    }

    /**
     * Sends the authors' a values joined by commas. For example, three entries give "x,y,z" with
     * no trailing comma. A null or empty list reports "0".
     */
    private void reportFollowAuthors() {
        StringBuilder builder = new StringBuilder();
        if (authorFollowList != null) {
            int size = authorFollowList.size();
            if (size == 1) {
                builder.append(authorFollowList.get(0).a);
            } else if (size > 1) {
                for (int i = 0; i < size; i++) {
                    builder.append(authorFollowList.get(i).a);
                    if (i != size - 1) {
                        builder.append(",");
                    }
                }
            } else {
                builder.append(0);
            }
        } else {
            builder.append(0);
        }

        com.zaltatro.common.statistics.upload.StatisticsSender.send(new com.zaltatro.common.statistics.task.common.CommonStatisticsTask(KGApplication.getContext(),
                com.zaltatro.framework.statistics.easytrace.TraceEvents.FOLLOW_AUTHORS)
                .setSvar2(builder.toString()));
    }


    public void onEventMainThread(EffectDialogEvent event) {
        com.zaltatro.android.app.eq.data.EffectParser.EffectInfo eqItem = com.zaltatro.android.app.eq.data.EffectParser.parseEffect(event);
        // An invalid parsed effect is dropped before any open dialogs are dismissed.
        if (!eqItem.isValid()) return;

        com.zaltatro.common.dialog8.DialogManager.getInstance().dismissAll();

        // Created once and reused. setData refreshes the content on every event.
        if (eqDialog == null) {
            eqDialog = new EffectDialog(this.getContext());
            eqDialog.setCanceledOnTouchOutside(true);
            eqDialog.setCallback(effectsCallback);
        }

        eqDialog.setData(eqItem.getTitle(), event.id, event.name, event.items, event.type, eqItem.getLevel(), event.extra, eqItem.getOptions());
        eqDialog.show();
    }

    public void onEventMainThread(SimpleEffectEvent event) {
        // Returns before parsing or dismissing anything when effects are disabled.
        if (PlaybackServiceUtil.isEffectDisabled()) {
            return;
        }
        com.zaltatro.android.app.eq.data.EffectParser.SimpleEffectInfo simpleEffectBean =
                com.zaltatro.android.app.eq.data.EffectParser.parseSimpleEffect(event);

        com.zaltatro.common.dialog8.DialogManager.getInstance().dismissAll();
        // Created lazily and reused, with the progress callback attached only at creation.
        if (eqSimpleDialog == null) {
            eqSimpleDialog = new SimpleEffectDialog(this.getContext());
            eqSimpleDialog.setCanceledOnTouchOutside(true);

            eqSimpleDialog.setCallback(effectProgressCallback);
        }


        eqSimpleDialog.setData(simpleEffectBean.title, simpleEffectBean.progress, simpleEffectBean.max);
        eqSimpleDialog.show();
    }

    private void cancelTimerSubscription() {

        // The field is not cleared afterwards, so a later call may unsubscribe the same
        // subscription again.
        if (lyricSubscription != null)
            lyricSubscription.unsubscribe();
    }


    /**
     * Returns 500 ms unless blurPending2 is set. When it is set, FullScreen mode waits 1000 ms and
     * every other screen mode waits 2000 ms.
     */
    private long getDelayMillis() {
        long delay = 500;

        if (blurPending2) {
            com.zaltatro.android.app.player.util.ScreenModeUtil.ScreenMode mode =
                    com.zaltatro.android.app.player.settings.PlayerSettings.getScreenMode();
            if (mode == com.zaltatro.android.app.player.util.ScreenModeUtil.ScreenMode.FullScreen)
                delay = 1000;
            else
                delay = 2000;
        }

        return delay;
    }

    private void scheduleDefaultPath() {

        cancelTimerSubscription();

        // Any earlier pending subscription is cancelled first, so only the latest request can load
        // the default path. The delay passed here is in milliseconds, taken from getDelayMillis().
        // The callback does nothing if a full path already exists, so a late run never replaces a
        // path loaded in the meantime.
        lyricSubscription = Observable.b(getDelayMillis(), TimeUnit.MILLISECONDS).a(AndroidSchedulers.mainThread()).b(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (!PlayerFragment.this.hasFullPath()) {
                            PlayerFragment.this.loadFullPath("default_full_path", false);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onLoadError((Throwable) o);
                    }

                    public void onLoadError(Throwable t) {

                    }
                });


    }
}
