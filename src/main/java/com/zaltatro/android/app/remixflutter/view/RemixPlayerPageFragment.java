/*
 * Drives a full-screen player page for the remix playback queue. A looping view pager shows one
 * page per queued song, with a fake page at each end, and a settled swipe asks the playback
 * service to open that song. An inner receiver maps player broadcasts for song, play state,
 * buffering and lyric loading onto the pager, the play/pause icon, the spinner and the lyric
 * panel. A work-looper handler builds progress snapshots, and a main-thread handler applies them
 * in 250 ms steps while the page is in the foreground. Comment, lyric overlay, favourite, download
 * and share actions sit on top.
 */
package com.zaltatro.android.app.remixflutter.view;

import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.android.app.remixflutter.datacenter.statistics.ApmReporter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import c.i;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.eq.audiopolicy.PolicyEntity;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.remixflutter.comment.RemixCommentFragment;
import com.zaltatro.android.app.remixflutter.data.MusicBarrageResultEntity;
import com.zaltatro.android.app.remixflutter.datacenter.bi.RemixTraceTask;
import com.zaltatro.android.app.remixflutter.view.viewpager.PlayerViewPager;
import com.zaltatro.android.app.remixflutter.view.viewpager.RemixPlayerViewAdapterV2;
import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.widget.RoundedSkinMainFrameLayout;
import com.zaltatro.android.app.remixflutter.comment.view.BarrageAgentManager;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.datacollect.DataReporter;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric4.BaseLyricView;
import com.zaltatro.framework.lyric4.FixLineLyricView;
import com.zaltatro.framework.lyric4.MultipleLineLyricView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.android.app.player.domain.lyric.event.LyricChangeEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.framework.service.ipc.peripheral.lyric.LyricOffsetIpc;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The page is a DelegateFragment that serves as the click listener for the buttons wired in its
 * init methods. As a ListenPromptBarDelegate.PageResumeListener it also answers isPageResume.
 */
@com.zaltatro.common.base.FragmentId(a = 135191141)
@com.zaltatro.common.base.uiframe.FragmentConfig(value = 0)
public class RemixPlayerPageFragment extends DelegateFragment
        implements View.OnClickListener, com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate.PageResumeListener {

    private Animation fadeInAnimation;
    private PlayerViewPager viewPager;
    private RemixPlayerViewAdapterV2 pagerAdapter;
    private PlayerStateReceiver playerReceiver;
    private boolean isPausedByUser = false;
    /**
     * Starts from AvatarIpcFacade.isAvatarEnabled(). initLyricView passes it to showLyricView, and
     * every later showLyricView call overwrites it with its argument.
     */
    private boolean isLyricOn = com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade.isAvatarEnabled();
    public int retryLimit = 3;
    /**
     * Copy of the service queue, taken once in initViewPager. It is never null, because
     * toWrapperList returns an empty list for a null or empty array. Its size decides whether the
     * pager loops (any size but 1) or is locked, and it bounds the indexes in hidePrevNextCovers.
     */
    private List<KGMusicWrapper> queueWrappers;
    private TextView titleView;
    private TextView subtitleView;
    private KGTransImageButton backButton;
    private ImageView actionButton;
    private ImageButton moreButton;
    private KGTransImageButton switchButton;
    private View bottomBarView;
    private ImageView loadingView;
    private AnimationDrawable loadingAnimation;
    public KGMarqueeTextView3 songNameView;
    public TextView artistNameView;
    private KGTransImageButton playPauseButton;
    private KGTransImageButton likeButton;
    private KGTransImageButton commentButton;
    private TextView barrageCountView;
    private KGTransImageButton shareButton;
    private RelativeLayout bottomBarLayout;
    private View lyricOverlay;
    private RemixPlayerFrontLyric frontLyricView;
    private MultipleLineLyricView lyricView;
    /**
     * Full-screen player mode. It is read from SettingPreferences in onActivityCreated before
     * initControls picks the switch icon, then flipped and written back by toggleLyricSwitch.
     */
    private boolean isLyricEnabled;
    /**
     * Wall-clock start of the current song load. registerPlayCallback sets it, and the info
     * callback with code 28 reports the elapsed time and zeroes it. Each metachanged broadcast
     * restarts it.
     */
    private long loadStartTime;
    private FrameLayout commentContainer;
    private RoundedSkinMainFrameLayout commentPanel;
    /**
     * Created by the first showCommentPanel call and kept for the life of the view. Later openings
     * only update its barrage, time and scroll position.
     */
    private RemixCommentFragment commentFragment;
    private AbsBaseActivity activity;

    private final int defaultOne = 1;
    private final int defaultZero = 0;

    /**
     * Queue index reported by the service when the pager is set up. The pager item is one higher
     * because item 0 is the fake page before the first song, so play position 2 selects item 3.
     */
    private int playPosition;
    public volatile boolean isPressPausePlay;
    /**
     * True between onFragmentResume and onFragmentPause. MainHandler re-arms the progress loop
     * only while it is true, and isPageResume also requires it.
     */
    public volatile boolean isForeground = false;
    /**
     * Gate for snapshot building in ProgressHandler. onStartTrackingTouch clears it, so the
     * ticking loop sends null snapshots and does not overwrite the position the user is dragging
     * to.
     */
    public volatile boolean isUpdatingProgress = true;
    private boolean isPlaying;
    /**
     * elapsedRealtime at the last resume. A value of 0 means the page never resumed, and
     * reportStayTime then sends nothing.
     */
    long resumeTime = 0;
    /**
     * Both are -1 until the first progress snapshot. positionMs is also written by a seek-bar
     * drag, and the comment panel reads it as whole seconds.
     */
    private long durationMs = -1;
    private long positionMs = -1;
    private int pendingIndex = 0;
    /**
     * Read by the back key, which closes comments first, and by message 88, which keeps the
     * buffering spinner hidden while comments are open.
     */
    private boolean isCommentOpen = false;
    /**
     * Set when the back button collapses the page, so onSlideAfterAnimationCallback does not
     * report the same collapse a second time.
     */
    private boolean isBackPressed;
    /**
     * Last selected pager item, seeded with playPosition + 1. The page listener compares each new
     * selection with it to tell forward swipes from backward ones. The idle state uses it to
     * detect a landing on a fake edge page.
     */
    private int lastPageIndex = 0;

    /**
     * Both are created in onFragmentInit. ProgressHandler runs on the work looper and builds
     * snapshots. MainHandler applies them to views and also carries the open-song, panel-sync and
     * spinner messages.
     */
    private MainHandler mainHandler;
    private ProgressHandler progressHandler;

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops snapshot building while the finger is down, so the position chosen by dragging
            // is not replaced by the playing position before release.
            isUpdatingProgress = false;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Maps the 0–100 seek bar value to milliseconds, and only user drags write it.
                // With durationMs 200000 and progress 30, positionMs becomes 60000.
                positionMs = (long) (durationMs * 1.0 * progress / 100.0);
            }
            if (DebugLog.e) {
                DebugLog.b("RemixPlayerPageFragment",
                        "onProgressChanged() progress: " + progress + ", fromuser: " + fromUser + ", position: "
                                + positionMs);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the positionMs collected during the drag, without forcing playback.
            onSeekFinished(seekBar, true, new boolean[0]);
        }
    };

    /**
     * Turns lyric slide gestures into LyricChangeEvent types: 17 on start, 16 with each new time,
     * and 18 on end. This fragment handles 16 and 17 in onEvent and 18 in onEventMainThread.
     */
    private MultipleLineLyricView.OnLyricSlideListener lyricSlideListener = new MultipleLineLyricView.OnLyricSlideListener() {
        @Override
        public void onSlideStart() {
            isLyricSlideIdle = false;
            PlayerEventBus.post(new LyricChangeEvent((short) 17));
        }

        @Override
        public void onSlidePosition(long time) {
            // Posts only when the time actually changes and a slide is in progress, so repeated
            // positions and any that arrive after onSlideEnd are dropped. currentLyricTime keeps
            // the last slid time for onPlayProgressChanged and PlayerEvent 52.
            if (currentLyricTime != time && !isLyricSlideIdle) {
                currentLyricTime = time;
                PlayerEventBus.post(new LyricChangeEvent((short) 16, Long.valueOf(time)));
            }
        }

        @Override
        public void onSlideEnd() {
            isLyricSlideIdle = true;
            PlayerEventBus.post(new LyricChangeEvent((short) 18));
        }
    };

    private Handler delayHandler = new Handler();
    private boolean hasDelayedPlayNext;

    private Runnable delayedPlayNextRunnable = new Runnable() {
        @Override
        public void run() {
            playNext();
            hasDelayedPlayNext = true;
        }
    };

    private void onLikeButtonClick() {
        onFavoriteClick();
    }

    private void onCommentButtonClick() {
        showCommentPanel(false, null);
    }

    /**
     * Reports a page collapse when the slide-out finishes, unless the back button already reported
     * it before calling finish.
     */
    @Override
    public void onSlideAfterAnimationCallback(boolean slideOut) {
        super.onSlideAfterAnimationCallback(slideOut);
        if (!isBackPressed) {
            com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportFunction(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAY_PAGE_COLLAPSE);
        }
    }

    /**
     * Opens the comment sheet. It marks the sheet open, shows the dim container, creates or
     * refreshes the comment fragment at the current time, and disables the page slide gesture. It
     * then points the barrage agent at the playing song's controller and starts the slide-in 100
     * ms later on the main thread.
     */
    private void showCommentPanel(boolean is_show_1,
                                  final MusicBarrageResultEntity.BarrageDataBean.BarrageContentBean barrageBean) {
        isCommentOpen = true;
        commentContainer.setVisibility(View.VISIBLE);

        if (commentFragment == null) {
            addCommentFragment(barrageBean);
        } else {
            if (barrageBean != null) {
                commentFragment.setBarrage(barrageBean);
            }
            // Milliseconds become whole seconds by truncation, so 65432 ms gives 65. Before the
            // first snapshot positionMs is -1, which also truncates to 0.
            long pos_sec = (long) (positionMs / 1000f);
            commentFragment.setTime(pos_sec);
            commentFragment.scrollToCurrent();
        }
        // Stops the vertical slide gesture from collapsing the page while the sheet is up.
        // hideComment turns it back on.
        getDelegate().setSlideEnabled(this, false);

        RemixPlayerViewAdapterV2.PageHolder holder = pagerAdapter.getHolder(PlaybackServiceUtil.getCurrentMixSongId());
        // Only the holder of the currently playing mix id is used. When the adapter has no page
        // for it, the barrage agent is left unchanged.
        if (holder != null) {
            BarrageAgentManager.getInstance().setCurrentAgent(holder.barrageController);
        }

        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                slideInView(commentPanel, is_show_1);
            }
        }, 100);
    }

    /**
     * Builds the comment fragment with the current time in seconds and places it into the panel
     * container. When a barrage item opened the sheet, that item's nickname and id are added to
     * the arguments.
     */
    private void addCommentFragment(MusicBarrageResultEntity.BarrageDataBean.BarrageContentBean barrageBean) {
        commentFragment = new RemixCommentFragment();
        long pos_sec = (long) (positionMs / 1000f);
        Bundle args = new Bundle();
        args.putLong("time", pos_sec);
        if (barrageBean != null) {
            args.putString("user_name", barrageBean.getNickname());
            args.putInt("id", barrageBean.getId());
        }
        commentFragment.setArguments(args);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.eym, commentFragment)
                .commit();
        commentFragment.onFragmentFirstStart();
    }

    /**
     * Slides the view up from its own height below the final position to 0 while fading it from 0
     * to 1, both over 300 ms. Visibility is set when the animation starts, and fillAfter keeps the
     * end state.
     */
    private void slideInView(final View view, boolean is_show) {
        TranslateAnimation slideUp = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, view.getHeight(),
                Animation.ABSOLUTE, 0);
        slideUp.setDuration(300);
        slideUp.setFillAfter(true);

        AlphaAnimation alphaIn = new AlphaAnimation(0.0f, 1.0f);
        alphaIn.setDuration(300);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(slideUp);
        animationSet.addAnimation(alphaIn);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(animationSet);
    }

    /**
     * Closes the comment sheet in reverse order: it clears the open flag, drops the keyboard,
     * restores the slide gesture, animates the panel out and rescrolls the list. Buffering is
     * checked again because message 88 kept the spinner hidden while the sheet was open.
     */
    private void hideComment() {
        isCommentOpen = false;
        hideSoftInput();
        getDelegate().setSlideEnabled(this, true);
        slideOutView(commentPanel);
        if (commentFragment != null) {
            commentFragment.scrollToCurrent();
        }
        updateBufferingState();
    }

    /**
     * Mirror of slideInView: the view moves down by its height and fades out over 300 ms. The
     * panel and its dim container are set to GONE only when the animation ends, so the container
     * keeps catching taps until then.
     */
    private void slideOutView(final View view) {
        TranslateAnimation slideDown = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, view.getHeight());
        slideDown.setDuration(300);
        slideDown.setFillAfter(true);

        AlphaAnimation alphaOut = new AlphaAnimation(1.0f, 0.0f);
        alphaOut.setDuration(300);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(slideDown);
        animationSet.addAnimation(alphaOut);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                commentContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(animationSet);
    }

    @Override
    public void onInitSoftInputMode() {
        getActivity().getWindow().setSoftInputMode(50);
    }

    /**
     * Looks up the title and singer views, gives them the highlight colour and clears them.
     * updateSongInfo2 fills them once the display name is parsed.
     */
    private void initSongTitle() {
        songNameView = (KGMarqueeTextView3) findViewById(R.id.f60);
        songNameView.setTextColor(this.getContext().getResources().getColor(R.color.a5g));
        artistNameView = (TextView) findViewById(R.id.f63);
        artistNameView.setTextColor(this.getContext().getResources().getColor(R.color.a5g));
        songNameView.setText("");
        artistNameView.setText("");
    }

    /**
     * Both spinner methods do nothing until onActivityCreated assigns loadingView. hideLoading
     * stops the frame animation only if it is running.
     */
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            if (loadingAnimation != null) {
                loadingAnimation.start();
            }
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            if (loadingAnimation != null && loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getContext here yields the hosting AbsBaseActivity, which is kept for the fees delegate
        // and download calls. onDestroyView releases its fees delegate and clears the reference.
        activity = getContext();
        return inflater.inflate(R.layout.c_j, container, false);
    }

    /**
     * Registers for EventBus events once the view exists, matching the unregister at the start of
     * onDestroyView, and posts PlayerBarEvent(false).
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady();
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new com.zaltatro.common.base.maincontainer.PlayerBarEvent(false));
    }

    /**
     * Both handlers live as long as the fragment. onDestroyView only clears their queues.
     */
    @Override
    public void onFragmentInit() {
        this.mainHandler = new MainHandler(this);
        this.progressHandler = new ProgressHandler(this.getWorkLooper(), this);
    }

    @Override
    public void onPersistentFragmentRestart() {
        super.onPersistentFragmentRestart();
        onViewReady();
    }

    /**
     * Each stop sends the stay time measured since the last resume.
     */
    @Override
    public void onFragmentStop() {
        super.onFragmentStop();

        reportStayTime();
    }

    /**
     * Setup order matters. isLyricEnabled must be read before initControls chooses the switch
     * icon. The pager adapter must exist before registerPlayCallback calls updateWaveProgress.
     * Every view that showLyricPanel touches is found before the panel is reopened from the static
     * flag.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayUtils.setStatusBarPadding(findViewById(R.id.f5y), this.getContext(), 0);
        isLyricEnabled = com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().isFullScreenModePlayer();
        screenWidth = DisplayUtils.getScreenSize(getContext())[0];
        screenHeight = DisplayUtils.getScreenSize(getContext())[1];
        lyricMaxHeight = DisplayUtils.dip2px(getContext(), 400.0F);
        loadingView = (ImageView) findViewById(R.id.fus);
        loadingAnimation = (AnimationDrawable) loadingView.getBackground();
        initControls();
        initViewPager();
        initTitleViews();
        initBottomButtons();
        initLyricView();
        registerPlayerReceiver();
        registerPlayCallback();
        initSongTitle();
        initCommentContainer();
        if (com.zaltatro.android.app.remixflutter.bridge2.ConfigFlags.enabled) {
            this.showLyricPanel(true);
        }

        // Half a second after setup, the buffering spinner and the current page's lyric state are
        // brought in line with the service.
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                updateBufferingState();
                updateLyricForSong();
            }
        }, 500);
    }

    /**
     * Tapping the dim container around the sheet closes the comments. The sheet itself gets
     * rounded top corners of 15 dp.
     */
    private void initCommentPanel() {
        commentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable th) {
                }
                onContainerClick(v);
            }

            private void onContainerClick(View v) {
                hideComment();
            }
        });

        int radius = DisplayUtils.dip2px(getActivity(), 15.0F);
        commentPanel.setCornerRadii(radius, radius, 0, 0);
    }

    private void initCommentContainer() {
        commentContainer = (FrameLayout) findViewById(R.id.eyl);
        commentPanel = (RoundedSkinMainFrameLayout) findViewById(R.id.eym);

        initCommentPanel();
    }

    /**
     * Returns the lyric view's window Y and its height, not an X/Y pair. At y 820 with height 600
     * the result is {820, 600}. onEvent type 17 hands it to the front lyric view.
     */
    public int[] getLyricLocation() {
        int[] location_rect = new int[2];
        lyricView.getLocationInWindow(location_rect);

        int height = lyricView.getHeight();

        int[] real_location_rect = {location_rect[1], height};

        return real_location_rect;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean canSlide() {
        return true;
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public boolean canVerticalSliding() {
        return true;
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    /**
     * Click tracking is wrapped so that a tracking failure never stops the click from being
     * handled.
     */
    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable th) {
        }
        handleClick(view);
    }

    /**
     * Dispatches on view id. Several ids lead to the same action, such as the two play/pause ids.
     * The like and comment buttons send a report before calling the shared handler.
     */
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.f5s:
                onCountersignClick();
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.common.statistics.trace.task.StatisticsEvent(
                        KGCommonApplication.getContext(), com.zaltatro.common.statistics.trace.StatisticsKeys.REMIX_PLAYER_COUNTERSIGN));
                break;
            case R.id.f5z:
                isBackPressed = true;
                com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportFunction(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAY_PAGE_COLLAPSE);
                finish();
                break;
            case R.id.f62:
                onShareSong();
                break;
            case R.id.f6e:
                onDownloadClick();
                break;
            case R.id.f6f:
                onFavoriteClick();
                break;
            case com.zaltatro.common.R.id.remix_player_like:
                // The report describes the action about to happen: a song already in favourites
                // reports an unlike, any other song reports a like, and then the toggle runs.
                if (FavTagHelper.isFavorite(PlaybackServiceUtil.getHashvalue(), PlaybackServiceUtil.getCurrentMixSongId())) {
                    com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportSource(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAYER_UNLIKE, "2");
                } else {
                    com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportSource(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAYER_LIKE, "2");
                }
                this.onLikeButtonClick();
                break;
            case R.id.lm7:
                togglePlayPause();
                break;
            case R.id.lma:
                // Previous
                playPrev();
                break;
            case R.id.lmb:
                // Play/Pause
                togglePlayPause();
                break;
            case R.id.lmc:
                // Next
                playNext();
                break;
            case R.id.lmq:
                com.zaltatro.common.environment.UserPrefs.setKey188Enabled(true);

                // The icon is switched to the state that toggling will produce: playing shows the
                // paused drawable. setKey188Enabled(true) is set before the toggle so the coming playstatechanged
                // fades the panel at once.
                if (PlaybackServiceUtil.isPlaying()) {
                    playPauseButton.setImageDrawable(
                            this.getContext().getResources().getDrawable(R.drawable.fb6));
                } else {
                    playPauseButton.setImageDrawable(
                            this.getContext().getResources().getDrawable(R.drawable.fb4));
                }
                togglePlayPause();
                break;
            case R.id.lms:
                toggleLyricSwitch();
                break;
            case R.id.lmu:
                // Comment
                com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportFunction(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAYER_COMMENT);
                this.onCommentButtonClick();
                break;
            case R.id.lmw:
                // Share
                com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportFunction(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAYER_SHARE);
                onShareSong();
                break;
            default:
                break;
        }
    }

    // ===== Lifecycle =====

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Clearing isForeground lets the current progress tick finish but stops MainHandler from
        // scheduling the next one.
        isForeground = false;
        if (commentFragment != null) {
            commentFragment.onFragmentPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open comment sheet and consumes the key. Only when the sheet is
        // closed does the key reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isCommentOpen) {
            hideComment();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The comment fragment receives pause and resume from both the platform lifecycle and the
     * fragment framework's own callbacks.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (commentFragment != null) {
            commentFragment.onFragmentPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (commentFragment != null) {
            commentFragment.onFragmentResume();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Resume records the start of the stay period and remembers the playing song for the
        // stale-position guard. It scrolls a looping pager to that song and refreshes song info,
        // which also restarts the progress loop.
        isForeground = true;
        resumeTime = SystemClock.elapsedRealtime();
        lastSongId = PlaybackServiceUtil.getCurrentMixSongId();
        if (queueWrappers.size() != 1 && viewPager != null) {
            viewPager.setCurrentItem(pagerAdapter.findPagerPosition(lastSongId), true);
        }
        if (commentFragment != null) {
            commentFragment.onFragmentResume();
        }
        updateSongInfo2(false);
    }

    private boolean isForegroundState() {
        return isForeground;
    }

    /**
     * Teardown order: EventBus and the broadcast receiver go first, so no callback touches views
     * being released. Then come pending Rx work, the spinner, the pager pages and both handler
     * queues. The barrage controller, the lyric view and its LyricManager registration, the fees
     * delegate and the button listeners follow.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);

        BroadcastHelper.unregisterReceiver(playerReceiver);

        SubscriptionUtils.unsubscribe(loadLyricSubscription);
        SubscriptionUtils.unsubscribe(openSongSubscription);
        hideLoading();
        pagerAdapter.release2();

        if (mainHandler != null) {
            this.mainHandler.removeCallbacksAndMessages(null);
        }
        if (progressHandler != null) {
            this.progressHandler.removeCallbacksAndMessages(null);
        }

        RemixPlayerViewAdapterV2.PageHolder holder = pagerAdapter.getHolder(PlaybackServiceUtil.getCurrentMixSongId());
        if (holder != null) {
            holder.barrageController.release();
        }

        if (lyricView != null) {
            lyricView.release();
            com.zaltatro.framework.lyric.LyricManager.getInstance().removeLyricView(lyricView);
        }

        if (activity != null) {
            activity.getMusicFeesDelegate().release();
            activity = null;
        }

        if (backButton != null) {
            backButton.setOnClickListener(null);
        }
        if (moreButton != null) {
            moreButton.setOnClickListener(null);
        }

        super.onDestroyView();
    }

    /**
     * Stay time reporting
     */
    private void reportStayTime() {
        if (resumeTime > 0) {
            long a = SystemClock.elapsedRealtime() - resumeTime;
            com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.common.statistics.trace.task.StatisticsEvent(
                    KGCommonApplication.getContext(),
                    com.zaltatro.common.statistics.trace.StatisticsKeys.REMIX_PLAYER_STAY).setSpt(String.valueOf(a)));
        }
        isPausedByUser = false;
    }

    @Override
    public boolean isPageResume() {
        // The page counts as resumed only when it is in the foreground and the hosting activity,
        // cast to AbsFrameworkActivity, reports itself resumed.
        return isForeground && ((AbsFrameworkActivity) this.getActivity()).isActivityResumed();
    }

    /**
     * Runs on the work looper given in onFragmentInit. Message 0 builds a progress snapshot off
     * the main thread and sends it to MainHandler, timed to the next 250 ms step of the play
     * position.
     */
    protected class ProgressHandler extends com.zaltatro.framework.common.utils.stacktrace.SafeHandler {
        private final WeakReference<RemixPlayerPageFragment> fragmentRef;

        ProgressHandler(Looper looper, RemixPlayerPageFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<RemixPlayerPageFragment>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            RemixPlayerPageFragment f = this.fragmentRef.get();
            if ((f != null) && (f.isAlive())) {
                switch (message.what) {
                    default:
                        break;
                    case 0:
                        long l = 250L;
                        RemixPlayerPageFragment.ProgressInfo info = null;
                        if (f.isUpdatingProgress) {
                            // A null snapshot is still sent while the user drags, so the loop
                            // keeps running without touching the labels.
                            info = f.buildProgressInfo();
                        }
                        // Only one snapshot may wait on the main thread, so an older one still
                        // pending is dropped.
                        f.mainHandler.removeMessages(1);
                        // The message is obtained here but sent through mainHandler.
                        // sendMessageDelayed makes mainHandler its target, so MainHandler handles
                        // it as message 1.
                        Message message2 = this.obtainMessage(1, info);
                        // align the next refresh to a 250 ms boundary of the play position
                        if ((f.positionMs >= 0L) && (PlaybackServiceUtil.isPlaying()))
                            l = 250L - f.positionMs % 250L;
                        else
                            l = 250L - PlaybackServiceUtil.getCurrentPosition() % 250L;
                        // At position 1330 ms, 1330 % 250 is 80, so the snapshot arrives after 170
                        // ms, near the 1500 ms mark. When paused, or before the first snapshot,
                        // the service position is used for the same step.
                        f.mainHandler.sendMessageDelayed(message2, l);
                        break;
                }
            }
        }
    }

    private void onViewReady() {
    }

    private void refreshAvatar() {
    }

    public void refreshPlayerUi() {
    }

    /**
     * The lyric switch starts hidden unless music is playing, and it shows the full-screen icon
     * when that mode is on. The download button is wired by its id and is not kept in a field.
     */
    private void initControls() {
        backButton = (KGTransImageButton) findViewById(R.id.f5z);
        backButton.setOnClickListener(this);

        switchButton = (KGTransImageButton) findViewById(R.id.lms);
        switchButton.setOnClickListener(this);
        if (!PlaybackServiceUtil.isPlaying())
            switchButton.setVisibility(View.GONE);
        if (isLyricEnabled)
            switchButton.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.fab));

        actionButton = (ImageView) findViewById(R.id.f6f);
        findViewById(R.id.f6e).setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    private void initTitleViews() {
        titleView = (TextView) findViewById(R.id.lmo);
        subtitleView = (TextView) findViewById(R.id.lmp);
        playPauseButton = (KGTransImageButton) findViewById(R.id.lmq);
        playPauseButton.setOnClickListener(this);
    }

    /**
     * bottomBarView and bottomBarLayout are the same view, found twice. When a song is current,
     * the like icon is set from its favourite state.
     */
    private void initBottomButtons() {
        bottomBarView = findViewById(R.id.lmt);
        likeButton = (KGTransImageButton) findViewById(com.zaltatro.common.R.id.remix_player_like);
        commentButton = (KGTransImageButton) findViewById(R.id.lmu);
        shareButton = (KGTransImageButton) findViewById(R.id.lmw);
        bottomBarLayout = (RelativeLayout) findViewById(R.id.lmt);
        barrageCountView = (TextView) findViewById(R.id.lmv);
        KGMusicWrapper kgMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (kgMusicWrapper != null) {
            final boolean isExit = FavTagHelper.isFavorite(kgMusicWrapper.getHash(), kgMusicWrapper.getMixId());
            this.likeButton.setImageResource(isExit ? R.drawable.fay : R.drawable.fb2);
        }
        likeButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * Adds a playback listener whose info code 28 ends the load timing: the elapsed wall time is
     * reported and the wave view is filled. The wave is also tried once right away, in case the
     * data is already there.
     */
    private void registerPlayCallback() {
        loadStartTime = System.currentTimeMillis();
        PlaybackServiceUtil.addPlayStateListener(new PlayerEventAdapter() {
            @Override
            public void onInfo(int what, int extra) throws RemoteException {
                super.onInfo(what, extra);
                if (what == 28) {
                    ApmReporter.reportCompleted(
                            ApmReporter.codeIo,
                            System.currentTimeMillis() - loadStartTime);
                    loadStartTime = 0L;
                    updateWaveProgress();
                }
            }
        });
        updateWaveProgress();
    }

    /**
     * A null or empty array gives an empty list, so callers can take its size without a null
     * check. The result is a fresh ArrayList, not the fixed-size view that Arrays.asList returns.
     */
    private List<KGMusicWrapper> toWrapperList(KGMusicWrapper[] wrappers) {
        List<KGMusicWrapper> result = new ArrayList<>();
        if (!CollectionUtils.isNotEmpty(wrappers)) {
            return result;
        }
        result.addAll(Arrays.asList(wrappers));
        return result;
    }

    /**
     * With gone false, the current song's panel fades in and the switch is hidden. With gone true,
     * the panel fades out and the switch comes back when the lyric overlay is off. Both paths then
     * report the play click and toggle playback.
     */
    private void updateSwitchVisibility(boolean gone) {
        if (!gone) {
            pagerAdapter.fadeInPanel(PlaybackServiceUtil.getCurrentMixSongId());
            if (isLyricPanelShown) {
                if (switchButton.getVisibility() == View.VISIBLE) switchButton.setVisibility(View.GONE);
            } else {
                if (switchButton.getVisibility() == View.VISIBLE) switchButton.setVisibility(View.GONE);
            }
        } else {
            pagerAdapter.fadeOutPanel(PlaybackServiceUtil.getCurrentMixSongId());
            if (isLyricPanelShown) {
                if (switchButton.getVisibility() == View.VISIBLE) switchButton.setVisibility(View.GONE);
            } else {
                if (switchButton.getVisibility() == View.GONE)
                    switchButton.setVisibility(View.VISIBLE);
            }
        }
        com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportFunction(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAYER_PLAY_CLICK);
        togglePlayPause();
    }

    /**
     * Builds the pager over the queue copy. With any size but 1, it opens on the playing song, one
     * item past its queue index, and listens for page changes. A single song disables scrolling
     * and gets no listener.
     */
    private void initViewPager() {
        viewPager = (PlayerViewPager) findViewById(R.id.lmr);
        queueWrappers = toWrapperList(PlaybackServiceUtil.getQueueWrapper());
        pagerAdapter = new RemixPlayerViewAdapterV2(this.getContext(), queueWrappers, viewPager);
        viewPager.setAdapter(pagerAdapter);
        if (queueWrappers.size() != 1) {
            playPosition = PlaybackServiceUtil.getPlayPos();
            lastPageIndex = playPosition + 1;
            viewPager.setCurrentItem(playPosition + 1);
            viewPager.addOnPageChangeListener(this.pageChangeListener);
        } else {
            viewPager.setScroll(false);
        }

        pagerAdapter.setPlayerActionListener(new RemixPlayerViewAdapterV2.PlayerActionListener() {
            @Override
            public void onBarrageSpeedChanged(int speed) {
                if (DebugLog.e) {
                    DebugLog.b("mfl", "onGetBarrageCounts :" + speed);
                }
                // A count of zero or less hides the badge. Above 999 the text is capped, so 1500
                // shows 999+ and 42 shows 42.
                if (speed <= 0) {
                    barrageCountView.setVisibility(View.INVISIBLE);
                } else {
                    barrageCountView.setVisibility(View.VISIBLE);
                    String nubmerOfBarrage = speed > 999 ? "999+" : "" + speed;
                    barrageCountView.setText(nubmerOfBarrage);
                }
            }

            @Override
            public void onBarrageReceived(MusicBarrageResultEntity.BarrageDataBean.BarrageContentBean bean) {
                showCommentPanel(true, bean);
            }

            @Override
            public void onPreviousClick() {
                playPrev();
                refreshPageState();
            }

            @Override
            public void onLyricClick() {
                playNext();
                refreshPageState();
            }

            @Override
            public void onNextClick() {
                updateSwitchVisibility(true);
            }

            // Lyrics are fetched on demand when the shared lyric view has none loaded. Otherwise
            // the overlay opens.
            @Override
            public void onModeClick() {
                if (!lyricView.isLoaded()) {
                    loadLyricAsync();
                } else {
                    showLyricPanel(true);
                }
            }

            @Override
            public void onCommentClick() {
                isPressPausePlay = false;
                updateSwitchVisibility(false);
            }

            @Override
            public void onSeekEnd() {
                com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportFunction(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAYER_SEEK);
            }

            @Override
            public void onProgressChanged(double progress) {
            }

            @Override
            public void onSeekStart() {
            }

            @Override
            public void onAlbumClick() {
            }
        });
    }

    /**
     * Shared by onFavoriteClick and onCountersignClick, so a click on either one blocks both for
     * 1000 ms.
     */
    private long lastClickTime = 0;

    /**
     * Debounces page landings. Each call clears a pending message 96 and queues a new one 400 ms
     * out, so quick successive swipes open only the page the pager ends on. The barrage count
     * stays hidden until the new song reports one.
     */
    private void scheduleOpenSong() {
        if (barrageCountView.getVisibility() == View.VISIBLE) {
            barrageCountView.setVisibility(View.INVISIBLE);
        }
        mainHandler.removeMessages(96);
        mainHandler.sendEmptyMessageDelayed(96, 400L);
    }

    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps the pager item, which counts the fake edge pages, to a queue index through the adapter.
     */
    public int getCurrentQueueIndex() {
        return pagerAdapter.getRealPosition(viewPager.getCurrentItem());
    }

    private Subscription openSongSubscription;

    /**
     * Asks the service to play the given queue index on an io thread. The Subscription is kept so
     * that onDestroyView can unsubscribe it.
     */
    private void openSongByIndex(final int index) {
        openSongSubscription = rx.Observable.create(new rx.Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                openSong((Subscriber) o);
            }

            private void openSong(Subscriber<? super Object> subscriber) {
                PlaybackServiceUtil.playByIndex(index);

                if (DebugLog.e)
                    DebugLog.b("comment_lmf", "openSongsByIndex : " + index);

                subscriber.onCompleted();
            }
        }).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Two empty arrays used only as monitors for the counter updates in playNext and playPrev.
     */
    private final byte[] playPrevLock = new byte[0];
    private final byte[] playNextLock = new byte[0];
    private int prevCount = 0, nextCount = 0;

    /**
     * The service call runs on a pool thread rather than the caller's thread. next is called only
     * once the service is initialized, with 134 passed as is.
     */
    private void playNext() {
        System.currentTimeMillis();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (playNextLock) {
                    nextCount++;
                }
                int nowNextCount = nextCount;
                if (PlaybackServiceUtil.isInitialized()) {
                    PlaybackServiceUtil.next(134);
                }
                if (nowNextCount < 0) {
                    nextCount = 0;
                }
            }
        });
    }

    /**
     * Same shape as playNext, with 120 passed to previous. When the DLNA player is in use, a toast
     * is shown first.
     */
    private void playPrev() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.e)
                    DebugLog.b("lmf", "playPrev::" + "preCondLock:" + playPrevLock);
                synchronized (playPrevLock) {
                    prevCount++;
                }
                if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                    ToastUtils.show(KGApplication.getContext(), com.zaltatro.common.R.string.info_play_dlan_last);
                }
                int nowPrevCount = prevCount;
                if (PlaybackServiceUtil.isInitialized()) {
                    PlaybackServiceUtil.previous(120);
                }
                if (nowPrevCount < 0) {
                    prevCount = 0;
                }
            }
        });
    }

    /**
     * Runs after a previous or next request from a page. It shows the switch and hides the lyric
     * panel of the song playing at that moment, looked up by its mix id.
     */
    private void refreshPageState() {
        if (switchButton.getVisibility() == View.GONE) {
            switchButton.setVisibility(View.VISIBLE);
        }
        final KGMusicWrapper kgMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (kgMusicWrapper != null && pagerAdapter.getHolder(kgMusicWrapper.getMixId()) != null) {
            pagerAdapter.getHolder(kgMusicWrapper.getMixId()).lyricPanel.setVisibility(View.GONE);
        }
    }

    /**
     * The spinner is wanted only when the service is buffering a song whose source is 1.
     * isNotBuffering mirrors the result and gates the playstatechanged handling.
     */
    public void updateBufferingState() {
        KGSong kgSong = PlaybackServiceUtil.getCurKGSong();
        if (PlaybackServiceUtil.isBuffering() && kgSong != null && kgSong.getSongSource() == 1) {
            setBufferingVisible(true);
            isNotBuffering = false;
        } else {
            setBufferingVisible(false);
            isNotBuffering = true;
        }
    }

    private void setBufferingVisible(boolean visible) {
        // Acts only while this fragment is on top. When isListenPanelSuppressed() holds, the spinner is hidden and no
        // delayed show is queued.
        if (getCurrentFragment() instanceof RemixPlayerPageFragment) {
            if (PlaybackServiceUtil.isListenPanelSuppressed()) {
                hideLoading();
                return;
            }
            // Any queued show is cancelled first, then a new show is queued 2000 ms out. If
            // buffering starts at 0 s and ends at 1.2 s, the message is removed before it fires,
            // so the spinner never appears for short stalls.
            this.mainHandler.removeMessages(88);
            if (DebugLog.e) {
                DebugLog.b("lmf", "loading song buffering.... " + visible);
            }
            if (visible) {
                this.mainHandler.sendEmptyMessageDelayed(88, 2000);
            } else {
                hideLoading();
            }
        }
    }

    /**
     * Subscribes one receiver to the player, favourite, download, lyric, alarm and buffering
     * broadcasts. onDestroyView unregisters it.
     */
    private void registerPlayerReceiver() {
        playerReceiver = new PlayerStateReceiver(this, "RemixPlayerPageFragment");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.musicservicecommand.change_avatar_album_screen");
        filter.addAction("com.zaltatro.android.music.avatarfullscreenchanged");
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.music.meta.had.changed");
        filter.addAction("com.zaltatro.android.music.changeto_stopstate");
        filter.addAction("com.zaltatro.android.music.playmodechanged");
        filter.addAction("com.zaltatro.android.action.myfav_fastcache_changed");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.android.cloud_music_delete_success");
        filter.addAction("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH");
        filter.addAction("com.zaltatro.android.action.download_complete");
        filter.addAction("com.zaltatro.android.action.local_audio_change");
        filter.addAction("com.zaltatro.android.music.lyrstartload");
        filter.addAction("com.zaltatro.android.music.lyrloadsuccess");
        filter.addAction("com.zaltatro.android.music.lyrloadfail");
        filter.addAction("music_alarm_stop_action");
        filter.addAction("music_alarm_click_next_after_timing");
        filter.addAction("com.zaltatro.android.action.sleep.alarm.timer");
        filter.addAction("com.zaltatro.android.action.play.fee.song.error");
        filter.addAction("com.zaltatro.android.music.SYNC_LYRIC_DATA");
        filter.addAction("com.zaltatro.android.buffering_resume_play");
        filter.addAction("com.zaltatro.android.play_buffering");
        filter.addAction("com.zaltatro.android.music.startbuffer");
        filter.addAction("com.zaltatro.android.cancel_buffering");
        BroadcastHelper.registerReceiver(playerReceiver, filter);
    }

    /**
     * Dispatches player broadcasts onto the page. It reaches the fragment through a weak reference
     * and ignores intents once the fragment is gone or not alive. As an inner class, it also reads
     * the page's fields directly.
     */
    private class PlayerStateReceiver extends BroadcastReceiver {
        private final WeakReference<RemixPlayerPageFragment> fragmentRef;
        private final String tag;

        public PlayerStateReceiver(RemixPlayerPageFragment fragment, String tag) {
            this.fragmentRef = new WeakReference<RemixPlayerPageFragment>(fragment);
            this.tag = tag;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            RemixPlayerPageFragment f = this.fragmentRef.get();
            if ((f != null) && (f.isAlive())) {
                String action = intent.getAction();
                if (DebugLog.e)
                    DebugLog.b("TEST", "player,action:" + action);
                // The collect-success action is reported here and then handled again in the last
                // branch below, which refreshes the song info.
                if ("android.intent.action.cloudmusic.success".equals(action)) {
                    RemixTraceTask traceTask = new RemixTraceTask(com.zaltatro.android.app.remixflutter.RemixStatEvent.SONG_COLLECT_SUCCESS);
                    traceTask.source = "2";
                    traceTask.mixsongid = String.valueOf(PlaybackServiceUtil.getCurrentMixSongId());
                    traceTask.hash = PlaybackServiceUtil.getHashvalue();
                    DataReporter.reportTrace(traceTask);
                }
                if ("com.zaltatro.android.music.avatarfullscreenchanged".equals(action)) {
                    String currentPath = intent.getStringExtra("full_screen_avatar");
                    // An avatar path carried in the intent wins. Without one, the current avatar
                    // source is read.
                    bgPath = currentPath != null ? currentPath : com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade.getAvatarSource();
                    if (DebugLog.e) {
                        DebugLog.b("RemixPlayerPageFragment", "\u6536\u5230\u5934\u50cf\u5e7f\u64ad1 currentPath: "
                                + (currentPath == null ? "null" : currentPath));
                    }
                    if (DebugLog.e) {
                        DebugLog.b("RemixPlayerPageFragment", "\u6536\u5230\u5934\u50cf\u5e7f\u64ad2 currentBgPath: "
                                + (bgPath != null ? bgPath : "null"));
                    }
                    f.refreshAvatar();
                } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                    // The metachanged branch keeps the pager on the newly playing song and resets
                    // per-song state. With a single-song queue the pager is fixed, and only the
                    // buffering flag is updated.
                    isNotBuffering = !PlaybackServiceUtil.isBuffering();
                    if (queueWrappers.size() != 1) {
                        long id = PlaybackServiceUtil.getCurrentMixSongId();
                        int index = pagerAdapter.findPagerPosition(id);

                        DebugLog.d("RemixPlayerPageFragment", "META_CHANGED index: " + index + "  mPlayerViewPage.getCurrentItem: " + viewPager.getCurrentItem()
                                + " mPlayerPageAdapter.getCount: " + pagerAdapter.getCount());

                        // Barrage loading is tied to the new song's page before the pager moves.
                        pagerAdapter.bindBarrageTo(id, PlaybackServiceUtil.getCurKGMusicWrapper());
                        // the pager has a fake page at each end; map them onto the real ones
                        if (index == 1 && viewPager.getCurrentItem() == pagerAdapter.getCount() - 2) {
                            index = pagerAdapter.getCount() - 1;
                        } else if (index == pagerAdapter.getCount() - 2 && viewPager.getCurrentItem() == 1) {
                            index = 0;
                        }
                        // Example with 7 pager items: the service moves to the first song (item 1)
                        // while the pager shows item 5. The index becomes 6, so the pager scrolls
                        // forward onto the fake end page, and the idle handler then jumps to item
                        // 1. No scroll happens if the pager already sits on the fake page that
                        // stands for the target.
                        if (index != viewPager.getCurrentItem()
                                && !(index == 1 && viewPager.getCurrentItem() == pagerAdapter.getCount() - 1)
                                && !(index == pagerAdapter.getCount() - 2 && viewPager.getCurrentItem() == 0)) {
                            DebugLog.b("RemixPlayerPageFragment", "sss setCurrentItem :" + index);
                            viewPager.setCurrentItem(index, true);
                        }
                        // Per-song reset: the spinner follows the service, the switch and the
                        // lyric panel of the lastSongId page are reset, and the lyric overlay
                        // closes. The neighbours' lyric views are hidden, and the lyric retry
                        // count and load timer restart.
                        f.setBufferingVisible(PlaybackServiceUtil.isBuffering());
                        f.updateCommentBadge(lastSongId);
                        showLyricPanel(false);
                        hidePrevNextCovers();
                        loadRetryCount = 0;
                        loadStartTime = System.currentTimeMillis();
                    }
                } else if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                    // Without a current song there is nothing to update for the new play state.
                    KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                    if (wrapper == null) {
                        return;
                    }

                    isPlaying = PlaybackServiceUtil.isPlaying();

                    if (DebugLog.e) {
                        DebugLog.b("mfl", "PLAYSTATE_CHANGED  : " + isPlaying + "fragment.isPressPausePlay : " + f.isPressPausePlay);
                        DebugLog.b("chc", "getBitrate  : " + PlaybackServiceUtil.getCurKGMusicWrapper().getBitrate());
                    }

                    // While buffering, the play state is not acted on. The switch stays visible,
                    // and the panel, icon and barrage are left as they are.
                    if (!isNotBuffering) {
                        if (switchButton.getVisibility() == View.GONE) {
                            switchButton.setVisibility(View.VISIBLE);
                        }
                        return;
                    }

                    // isKey188Enabled() is the one-shot flag set by the play/pause button and the comment seek.
                    // When it is set, the panel follows the new play state at once and the flag is
                    // cleared. Otherwise message 98 is debounced by 600 ms, so quick state flips
                    // act only once.
                    if (com.zaltatro.common.environment.UserPrefs.isKey188Enabled()) {
                        if (isPlaying) {
                            pagerAdapter.fadeOutPanel(wrapper.getMixId());
                        } else {
                            pagerAdapter.fadeInPanel(wrapper.getMixId());
                        }
                        com.zaltatro.common.environment.UserPrefs.setKey188Enabled(false);
                    } else {
                        mainHandler.removeMessages(98);
                        mainHandler.sendEmptyMessageDelayed(98, 600L);
                    }

                    // The comment sheet follows the play state whether or not it is open.
                    if (commentFragment != null) {
                        commentFragment.setPlaying(isPlaying);
                    }

                    if (pagerAdapter.getHolder(wrapper.getMixId()) != null) {
                        // Barrage runs only while playing. The pause icon is applied only when the
                        // paused song is the one recorded in lastSongId. A pause reported for any
                        // other song leaves the button as it is.
                        pagerAdapter.getHolder(wrapper.getMixId()).barrageController.setBarrageEnabled(isPlaying);
                        if (isPlaying) {
                            playPauseButton.setImageDrawable(
                                    getContext().getResources().getDrawable(R.drawable.fb4));
                            if (DebugLog.e) {
                                DebugLog.b("mfl", "PLAYSTATE_CHANGED  isPressPausePlay:" + isPressPausePlay);
                            }
                        } else {
                            if (wrapper.getMixId() != lastSongId) {
                                return;
                            }
                            playPauseButton.setImageDrawable(
                                    getContext().getResources().getDrawable(R.drawable.fb6));
                        }
                    }
                } else if (!"com.zaltatro.android.music.meta.had.changed".equals(action)
                        && !"com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)
                        && !"com.zaltatro.android.action.download_complete".equals(action)
                        && !"com.zaltatro.android.action.local_audio_change".equals(action)
                        && !"com.zaltatro.android.action.myfav_fastcache_changed".equals(action)
                        && !"android.intent.action.cloudmusic.success".equals(action)
                        && !"com.zaltatro.android.cloud_music_delete_success".equals(action)) {
                    // The remaining actions split in two. The lyric and buffering actions are
                    // handled here. The meta, download, local audio, favourite cache and cloud
                    // actions fall to the final branch, which refreshes song info. When lyric
                    // loading starts, the avatar timeout is zeroed and a lyric refresh is
                    // requested.
                    if ("com.zaltatro.android.music.lyrstartload".equals(action)) {
                        if (DebugLog.e)
                            DebugLog.b("lmf_lyric", "\u5f00\u59cb\u52a0\u8f7d\u6b4c\u8bcd");
                        com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade.setAvatarTimeout(0L);
                        LyricRefreshHandle.getInstance().refresh();
                    } else if ("com.zaltatro.android.music.lyrloadsuccess".equals(action)) {
                        if (DebugLog.e)
                            DebugLog.b("lmf_lyric", "\u6b4c\u8bcd\u83b7\u53d6\u6210\u529f");
                        // Load success and load failure both go through showLyricView, which sets
                        // the lyric state of the current page 500 ms later.
                        showLyricView(true);
                    } else if ("com.zaltatro.android.music.lyrloadfail".equals(action)) {
                        if (DebugLog.e)
                            DebugLog.b("lmf_lyric", "\u6b4c\u8bcd\u83b7\u53d6\u5931\u8d25");
                        showLyricView(false);
                    } else if ("com.zaltatro.android.music.SYNC_LYRIC_DATA".equals(action)) {
                        if (DebugLog.e)
                            DebugLog.b("lmf_lyric", "\u540c\u6b65\u6b4c\u8bcd\u6570\u636e");
                    } else if (!"com.zaltatro.android.play_buffering".equals(action)
                            && !"com.zaltatro.android.music.startbuffer".equals(action)) {
                        // Cancel clears only the spinner. Resume-play also marks the player as not
                        // buffering, so the next playstatechanged is processed.
                        if ("com.zaltatro.android.cancel_buffering".equals(action)) {
                            if (DebugLog.e)
                                DebugLog.b("mfl", "CANCEL_BUFFERING...");
                            f.setBufferingVisible(false);
                        } else if ("com.zaltatro.android.buffering_resume_play".equals(action)) {
                            if (DebugLog.e)
                                DebugLog.b("mfl", "BUFFERING_RESUME_PLAY...");
                            isNotBuffering = true;
                            f.setBufferingVisible(false);
                        }
                    } else {
                        if (DebugLog.e)
                            DebugLog.b("lmf", "PLAY_BUFFERING... or START_BUFFER... ");
                        isNotBuffering = false;
                        // Only buffering intents that carry QualityBarPosition 0 are checked.
                        // Whether the song needs the indicator is decided on an io thread and
                        // applied on the main thread, where the spinner follows the service's
                        // current buffering state.
                        if (intent.getExtras() != null && intent.getExtras().getInt("QualityBarPosition") == 0) {
                            rx.Observable.just(Integer.valueOf(0)).subscribeOn(Schedulers.io()).map(new Func1<Integer, Boolean>() {
                                @Override
                                public Boolean call(Integer integer) {
                                    if (!PlaybackServiceUtil.isPlayChannelMusic()) {
                                        KGMusicWrapper kgMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                                        // Outside channel playback, a song counts as needing the
                                        // buffering indicator only if it is network played and has
                                        // a song id.
                                        return kgMusicWrapper != null && kgMusicWrapper.getSongId() != 0 && PlaybackServiceUtil.isNetPlay();
                                    }
                                    // During channel playback, only network play decides the
                                    // answer.
                                    return PlaybackServiceUtil.isNetPlay();
                                }
                            }).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean needBuffer) {
                                            if (DebugLog.e)
                                                DebugLog.b("lmf", "PLAY_BUFFERING... or START_BUFFER... " + needBuffer);
                                            if (needBuffer) {
                                                f.setBufferingVisible(PlaybackServiceUtil.isBuffering());
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            DebugLog.e(throwable);
                                        }
                                    });
                        }
                    }
                } else {
                    // For these actions the song info is refreshed. A meta.had.changed also moves
                    // lastSongId to the playing song, so the stale-position guard and the pause
                    // icon check use the new song.
                    if ("com.zaltatro.android.music.playstatechanged".equals(action) && PlaybackServiceUtil.isPlaying()) {
                        f.isUpdatingProgress = true;
                    }
                    if (DebugLog.e) {
                        DebugLog.b("yyt love", "updateSongInfo action" + action);
                    }
                    f.updateSongInfo2(true);
                    if ("com.zaltatro.android.music.playstatechanged".equals(action) && PlaybackServiceUtil.isPlaying()) {
                        f.isUpdatingProgress = true;
                    }
                    if ("com.zaltatro.android.music.meta.had.changed".equals(action)) {
                        lastSongId = PlaybackServiceUtil.getCurrentMixSongId();
                    }
                    if (DebugLog.e) {
                        DebugLog.b("yyt love", "updateSongInfo action" + action);
                    }
                    f.updateSongInfo2(true);
                }
            }
        }
    }

    /**
     * Resets the switch and a song's panel. The switch hides while the lyric overlay is shown and
     * reappears otherwise. A visible lyric panel on the given song's page is hidden.
     */
    private void updateCommentBadge(long id) {
        if (isLyricPanelShown) {
            switchButton.setVisibility(View.GONE);
        } else {
            if (switchButton.getVisibility() == View.GONE) {
                switchButton.setVisibility(View.VISIBLE);
            }
        }
        if (pagerAdapter.getHolder(id) != null) {
            if (pagerAdapter.getHolder(id).lyricPanel.getVisibility() == View.VISIBLE) {
                pagerAdapter.getHolder(id).lyricPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refreshes the page for the current song. The display name is split on an io thread, and the
     * title and singer are applied on the main thread. Meanwhile favourite state, scan, song type
     * and icons are set synchronously, and the progress loop restarts. updateGif appears only in
     * the log.
     */
    private void updateSongInfo2(boolean updateGif) {
        KGMusicWrapper music = PlaybackServiceUtil.getCurKGMusicWrapper();

        if (music != null && music.getKGMusic() != null) {

            final KGMusicWrapper finalMusic = music;
            rx.Observable.just(music.getKGMusic().getDisplayName())
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<String, String[]>() {
                        @Override
                        public String[] call(String s) {
                            return splitInfo(s);
                        }

                        private String[] splitInfo(String url) {
                            return com.zaltatro.framework.service.ipc.core.util.SongNameParser.parse(url);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String[]>() {
                        @Override
                        public void call(String[] strings) {
                            applyInfo(strings);
                        }

                        private void applyInfo(String[] str) {
                            TextUtils.isEmpty(str[0]);
                            // Element 1 of the parser result is taken as the title. The singer
                            // comes from KGMusic, not from the parse.
                            String songTitle = str[1];
                            pagerAdapter.updateTitleAndArtist(PlaybackServiceUtil.getCurrentMixSongId(), songTitle,
                                    finalMusic.getKGMusic().getSingerName());
                            songNameView.setText(songTitle);
                            artistNameView.setText(finalMusic.getKGMusic().getSingerName());
                        }
                    });
        }

        isPlaying = PlaybackServiceUtil.isPlaying();
        if (DebugLog.e)
            DebugLog.b("RemixPlayerPageFragment", "updateSongInfo() isplaying: " + isPlaying);
        isFavorite = false;
        isSpecial = false;
        if (music != null) {
            isFavorite = FavTagHelper.getInstance().a(music.getMixId(), music.getHash(), music.getDisplayName());
            if (DebugLog.e) {
                DebugLog.b("yyt love", "updateSongInfo isExist" + isFavorite);
            }
            ArrayList<KGMusicWrapper> songs = new ArrayList<KGMusicWrapper>();
            songs.add(music);
            com.zaltatro.framework.scan.ScanUtils.scanSongs(songs, false);
            // Song type 2 marks the song as special, which switches the download icon below.
            isSpecial = music.getSongType() == 2;
            com.zaltatro.framework.musicfees.check.MusicFeeUtils.isAdvanceMusicPack(music.getTransParam());
        }
        if (DebugLog.e) {
            DebugLog.b("RemixPlayerPageFragment", "updateSongInfo currentBgPath: " + "" + bgPath + ", Broadcast: " + updateGif);
        }
        String currentBgPath = bgPath;
        playPauseButton.setImageDrawable(
                this.getContext().getResources().getDrawable(isPlaying ? R.drawable.fb4 : R.drawable.fb6)
        );
        ImageButton downloadButton = (ImageButton) findViewById(R.id.f6e);
        downloadButton.setImageResource(isSpecial ? R.drawable.dsn : R.drawable.dsv);

        updateLikeButton();
        // Every song-info refresh restarts the progress loop, which is how the loop resumes after
        // a pause.
        startProgressUpdate();
        refreshPlayerUi();
    }

    /**
     * Fills the wave view on the current song's page. This happens only when that page exists, a
     * current song is known and the service has wave data.
     */
    private void updateWaveProgress() {
        DebugLog.b("chc", "updateWaveProgressData?? :");
        RemixPlayerViewAdapterV2.PageHolder holder = pagerAdapter.getHolder(PlaybackServiceUtil.getCurrentMixSongId());
        if (holder == null) {
            DebugLog.b("chc", "updateWaveProgressData?2222222 :");
            return;
        }
        WaveProgressView waveProgress = pagerAdapter.getHolder(PlaybackServiceUtil.getCurrentMixSongId()).waveProgress;
        if (PlaybackServiceUtil.getCurKGMusicWrapper() == null || waveProgress == null) {
            return;
        }
        KGMusicWrapper kgMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (null != PlaybackServiceUtil.getWaveData()) {
            waveProgress.setMixId(kgMusicWrapper.getMixId());
            waveProgress.setWaveData(PlaybackServiceUtil.getWaveData());
            waveProgress.setDuration(PlaybackServiceUtil.getDuration());
            DebugLog.b("chc", "duration?? :" + PlaybackServiceUtil.getDuration());
            waveProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three icon states: favourite, not favourite, and a third used when no song is current.
     */
    private void updateLikeButton() {
        KGMusicWrapper kgMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (kgMusicWrapper != null) {
            boolean isExit = FavTagHelper.isFavorite(kgMusicWrapper.getHash(), kgMusicWrapper.getMixId());
            if (DebugLog.e) {
                DebugLog.b("yyt love", "isExit3 " + isExit);
            }
            if (this.likeButton != null) {
                this.likeButton.setImageResource(isExit ? R.drawable.fay : R.drawable.fb2);
            }
        } else if (this.likeButton != null) {
            this.likeButton.setImageResource(R.drawable.dt1);
        }
    }

    /**
     * Clears a queued tick before posting a new one, so repeated calls keep a single progress loop
     * on the work looper.
     */
    private void startProgressUpdate() {
        progressHandler.removeMessages(0);
        progressHandler.obtainMessage(0).sendToTarget();
    }

    /**
     * Progress snapshot built on the work looper and passed to the main thread in Message.obj.
     */
    public static class ProgressInfo {
        public long songId;
        public int progressPercent;
        public double progressRatio;
        public String positionText;
        public String durationText;
        public String remainText;
        public long positionSeconds;
        public long durationMs;
    }

    /**
     * Reads the song, position and duration from the service and guards against values left over
     * from the previous song. It stores position and duration in the fields and derives percent,
     * ratio and the formatted times.
     */
    private ProgressInfo buildProgressInfo() {
        final long songId = PlaybackServiceUtil.getCurrentMixSongId();
        long position = PlaybackServiceUtil.getCurrentPosition();
        long duration = PlaybackServiceUtil.getDuration();

        // Stale position guard
        if (lastSongId != 0 && lastSongId != songId && position > 0) {
            // When lastSongId is known and differs from the playing song, a positive position is
            // treated as stale and set to 0. The duration is forced to 0 in the same case just
            // below.
            position = 0L;
        }
        // A negative service position is stored as 0.
        positionMs = position < 0 ? 0 : position;

        if (this.durationMs != duration) {
            this.durationMs = duration;
        }
        if (lastSongId != 0 && lastSongId != songId) {
            this.durationMs = 0;
        }

        long clampedDuration = this.durationMs;
        AbsBaseActivity activity = getContext();
        // Example: position 90000 and duration 240000 give a percent of 37.5, rounded to 38, and a
        // ratio of 0.375. They also give 90 s elapsed, 240 s total and 150 s remaining. All
        // divisions are floating point, so a zero duration does not throw.
        double progressPercent = this.positionMs * 100.0D / clampedDuration;
        int progressInt = (int) Math.round(progressPercent);
        float percent = (float) this.positionMs / (float) clampedDuration;
        DebugLog.b("RemixPlayerPageFragment", "position: " + this.positionMs + "  duration: " + clampedDuration);
        long position_time = (long) (this.positionMs / 1000f);
        String positionText = DateUtils2.formatDuration(activity, position_time);
        String durationText = DateUtils2.formatDuration(activity, (long) (clampedDuration / 1000f));
        String durationTextRemain = DateUtils2.formatDuration(activity, (long) (clampedDuration / 1000f) - position_time);

        ProgressInfo result = new ProgressInfo();
        result.progressPercent = progressInt;
        result.progressRatio = percent;
        result.positionText = positionText;
        result.durationText = durationText;
        result.positionSeconds = position_time;
        result.durationMs = clampedDuration;
        result.remainText = durationTextRemain;
        result.songId = songId;

        return result;
    }

    /**
     * Builds its own fresh snapshot on the main thread and moves the wave progress on that song's
     * page. It runs after the labels from the worker's snapshot are applied.
     */
    private void updateProgressInfo() {
        ProgressInfo info = buildProgressInfo();
        pagerAdapter.updateWaveProgress(info.songId, info.progressRatio, info.durationMs);
        DebugLog.b("lmf", "time : " + info.positionSeconds);
    }

    /**
     * The page labels and the top title and subtitle views show the elapsed and total time.
     */
    private void updateSongTextInfo(long songId, String positionText, String durationText, long positionSeconds) {
        pagerAdapter.updateTimeLabels(songId, positionText, durationText, positionSeconds);
        titleView.setText(positionText);
        subtitleView.setText(durationText);
    }

    private void updatePageProgress(long songId, double progress) {
        pagerAdapter.updateLyricProgress(songId, progress);
    }

    /**
     * Main-thread message handler. Message 1 applies a snapshot and re-arms the loop, 96 opens the
     * song under the pager, 97 only logs, 98 syncs play state with the lyric panel, and 88 shows
     * the spinner. Messages that arrive after the fragment is gone or not alive are dropped.
     */
    private class MainHandler extends com.zaltatro.framework.common.utils.stacktrace.SafeHandler {
        private final WeakReference<RemixPlayerPageFragment> fragmentRef;

        public MainHandler(RemixPlayerPageFragment fragment) {
            this.fragmentRef = new WeakReference<RemixPlayerPageFragment>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            RemixPlayerPageFragment f = this.fragmentRef.get();
            if ((f != null) && (f.isAlive())) {
                switch (message.what) {
                    default:
                        break;
                    case 1:
                        if ((message.obj instanceof ProgressInfo)) {
                            ProgressInfo info = (ProgressInfo) message.obj;
                            (f).updateSongTextInfo(info.songId, info.positionText, info.durationText, info.positionSeconds);
                            DebugLog.c("NewSeekerInfo:" + info.songId + " progress: " + info.progressPercent + " duration: " + info.durationText);
                            (f).updatePageProgress(info.songId, info.progressRatio);
                            (f).updateProgressInfo();
                        }
                        // Re-arming only while in the foreground ends the loop after a pause.
                        // updateSongInfo2 starts it again.
                        if ((f).isForegroundState()) {
                            (f).startProgressUpdate();
                        }
                        break;
                    case 96: {
                        if (DebugLog.e)
                            DebugLog.c("openSongByIndex...");
                        f.openSongByIndex(f.getCurrentQueueIndex());
                    }
                    break;
                    case 97: {
                        if (DebugLog.e)
                            DebugLog.c("openSongByIndexAnd Position...");
                    }
                    break;
                    case 98: {
                        if (DebugLog.e)
                            DebugLog.c("play pause status isPressPausePlay... " + f.isPressPausePlay);
                        boolean isLyricPanelShow = pagerAdapter.getHolder(PlaybackServiceUtil.getCurrentMixSongId())
                                .lyricPanel.getVisibility() == View.VISIBLE;
                        // If the one-shot flag is already set, the play state handling has faded
                        // the panel, so this debounced pass does nothing.
                        if (com.zaltatro.common.environment.UserPrefs.isKey188Enabled()) {
                            break;
                        }
                        // Keeps play state and lyric panel in step. Playing with the panel shown
                        // pauses. Paused with the panel hidden plays again.
                        if (PlaybackServiceUtil.isPlaying()) {
                            if (isLyricPanelShow) {
                                com.zaltatro.android.app.player.sv.PlayStateLocker.getInstance().releaseLock();
                                PlaybackServiceUtil.pause(1);
                            }
                            break;
                        }
                        if (!isLyricPanelShow) {
                            PlaybackServiceUtil.play(1);
                        }
                    }
                    break;
                    // The delayed spinner is suppressed while the comment sheet is open.
                    case 88:
                        if (isCommentOpen) {
                            if (DebugLog.e)
                                DebugLog.c("\u5c55\u793a\u8bc4\u8bba\u9875 \u4e0d\u5c55\u793aLoading...");
                            return;
                        }
                        f.showLoading();
                        break;
                }
            }
        }
    }

    private int screenWidth = 0, screenHeight = 0;
    private float lyricMaxHeight = 0;
    private boolean isInitialized = false;
    /**
     * Song id recorded at resume and on meta.had.changed. The progress guard and the pause icon
     * check compare against it.
     */
    private long lastSongId = 0;

    /**
     * Configures the shared multi-line lyric view for the overlay and registers it with
     * LyricManager; onDestroyView undoes the registration. The touch view and the overlay get
     * empty click listeners. These make them clickable, so taps are consumed instead of reaching
     * the pager.
     */
    private void initLyricView() {
        fadeInAnimation = AnimationUtils.loadAnimation(this.getContext(), com.zaltatro.common.R.anim.fade_in);
        fadeInAnimation.setDuration(300);
        lyricTouchView = findViewById(R.id.f6b);
        // prevent click event pass through to viewpager
        lyricTouchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        lyricOverlay = findViewById(R.id.f6a);
        frontLyricView = (RemixPlayerFrontLyric) findViewById(R.id.lmn);
        lyricView = (MultipleLineLyricView) findViewById(R.id.f6c);
        lyricView.setCanSlide(true);
        lyricView.setTextHighLightColor(
                getResources().getColor(R.color.a5g));
        lyricView.setTextColor(
                getResources().getColor(R.color.a5r));
        lyricView.setTextSize(DisplayUtils.dip2px(this.getContext(), 18.0F));
        lyricView.setTranslationTextStyle(0xFF888888, DisplayUtils.dip2px(this.getContext(), 18.0F));
        lyricView.setCellRowMargin(DisplayUtils.dip2px(this.getContext(), 27.0F));
        lyricView.setCellLineSpacing(DisplayUtils.dip2px(this.getContext(), 3.0F));
        lyricView.setSubLyricMarginTop(DisplayUtils.dip2px(this.getContext(), 3.0F));
        lyricView.setScaleHighLightWord(AudioEffectPreferences.getInstance().isSetLyricScale());

        lyricView.setTranslationTextStyle(Color.parseColor("#B2FFFFFF"), DisplayUtils.dip2px(this.getContext(), 12.0F));
        lyricView.setStroke(false);
        lyricView.setCellAlignMode(1);
        lyricView.setStrokeStyle(Color.parseColor("#33000000"));
        lyricView.setPressColor(this.getResources().getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));
        lyricView.setCellClickEnable(false);
        lyricView.setNewDefaultMsg("正在获取歌词");
        lyricView.setDefaultMessageStyle(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT));
        lyricView.setDisableTouchEvent(false);
        lyricView.setHideHalfLine(true);
        lyricView.setLanguage(com.zaltatro.framework.lyric.display.mode.LyricTextType.Translation);
        // A tap on the lyric view closes the overlay and returns to the pager.
        lyricView.setOnLyricViewClickListener(new BaseLyricView.OnLyricViewClickListener() {
            public void onTap(View v) {
                showLyricPanel(false);
            }

            @Override
            public void onLyricClick() {
            }

            @Override
            public void onLyricViewClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable th) {
                }
                onTap(view);
            }
        });
        lyricView.setOnLyricDataLoadListener(new BaseLyricView.OnLyricDataLoadListener() {
            @Override
            public void onLyricDataLoaded(LyricData lyricData) {
                if (DebugLog.e) {
                    DebugLog.b("lmf", "onLyricDataLoaded");
                }
            }
        });
        lyricOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        lyricView.setOnLyricSlideListener(lyricSlideListener);
        lyricView.setTypeface(Typeface.MONOSPACE);
        lyricView.setIsBoldText(true);

        com.zaltatro.framework.lyric.LyricManager.getInstance().addLyricView(lyricView);

        // Applies the initial lyric switch to the current song's page.
        showLyricView(isLyricOn);
    }

    private View lyricTouchView;
    private boolean isLyricPanelShown;

    /**
     * Shows the fixed-line lyric view of the current song's page and, 500 ms later, sets that
     * page's lyric state. The song id is taken when the method is called, so a song change in
     * between does not redirect the update.
     */
    private void showLyricView(boolean lyricon) {
        final long songId = PlaybackServiceUtil.getCurrentMixSongId();
        FixLineLyricView v = getLyricView(songId);
        if (v == null) {
            return;
        }
        v.setVisibility(View.VISIBLE);

        isLyricOn = lyricon;
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                updateLyricState(lyricon, songId);
            }
        }, 500);
    }

    /**
     * Showing hides the pager and bars at once and fades the overlay in after 300 ms. Hiding
     * removes the overlay at once and brings the pager and bars back after 300 ms. A hide request
     * while the overlay is already hidden returns without doing anything.
     */
    private void showLyricPanel(boolean lyricon) {
        if (!lyricon && !isLyricPanelShown) {
            return;
        }
        if (lyricon) {
            viewPager.setVisibility(View.INVISIBLE);
            bottomBarLayout.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
            lyricOverlay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lyricOverlay.setVisibility(View.VISIBLE);
                    getDelegate().setSlideEnabled(RemixPlayerPageFragment.this, false);
                    lyricOverlay.clearAnimation();
                    lyricOverlay.startAnimation(fadeInAnimation);
                    isLyricPanelShown = true;
                    // The shown state is also kept in the static ConfigFlags.enabled, which onActivityCreated
                    // reads to reopen the panel when the page is rebuilt.
                    com.zaltatro.android.app.remixflutter.bridge2.ConfigFlags.enabled = true;
                    EventBus.getDefault().post(new com.zaltatro.android.app.player.PlayerPresenter.PlayerEvent((short) 2));
                }
            }, 300); //delay for 300ms
        } else {
            lyricOverlay.setVisibility(View.GONE);
            isLyricPanelShown = false;
            com.zaltatro.android.app.remixflutter.bridge2.ConfigFlags.enabled = false;
            lyricOverlay.clearAnimation();
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setVisibility(View.VISIBLE);
                    getDelegate().setSlideEnabled(RemixPlayerPageFragment.this, true);
                    // update switch
                    if (!PlaybackServiceUtil.isPlaying())
                        switchButton.setVisibility(View.GONE);
                    else
                        switchButton.setVisibility(View.VISIBLE);

                    bottomBarView.setVisibility(View.VISIBLE);
                    bottomBarLayout.setVisibility(View.VISIBLE);

                    viewPager.clearAnimation();
                    viewPager.startAnimation(fadeInAnimation);
                }
            }, 300);
        }

    }

    /**
     * Hides the lyric views on the pages on either side of the current one: at item 3, those are
     * items 2 and 4. The bounds keep both indexes between 0 and queue size + 1.
     */
    private void hidePrevNextCovers() {
        int prevIndex = viewPager.getCurrentItem() - 1;
        if (prevIndex <= 0) prevIndex = 0;
        int nextIndex = viewPager.getCurrentItem() + 1;
        if (nextIndex >= queueWrappers.size() + 1)
            nextIndex = queueWrappers.size() + 1;

        long prevId = pagerAdapter.getMixIdAt(prevIndex);
        long nextId = pagerAdapter.getMixIdAt(nextIndex);
        RemixPlayerViewAdapterV2.PageHolder prev = pagerAdapter.getHolder(prevId);
        RemixPlayerViewAdapterV2.PageHolder next = pagerAdapter.getHolder(nextId);
        if (prev != null && prev.lyricView.getVisibility() == View.VISIBLE) {
            prev.lyricView.setVisibility(View.INVISIBLE);
        }
        if (next != null && next.lyricView.getVisibility() == View.VISIBLE) {
            next.lyricView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * State 1 is passed when lyrics are off, when no lyric data is loaded, or when its words are
     * empty. State 0 is passed only when words exist.
     */
    private void updateLyricState(boolean lyricon, long songId) {
        if (!lyricon) {
            pagerAdapter.updateLyricState(songId, 1);
        } else if (com.zaltatro.framework.lyric.LyricManager.getInstance().getLyricData() == null) {
            pagerAdapter.updateLyricState(songId, 1);
        } else if (com.zaltatro.android.app.lyrics_video.util.LyricsUtil.isEmpty(com.zaltatro.framework.lyric.LyricManager.getInstance().getLyricData().getWords())) {
            pagerAdapter.updateLyricState(songId, 1);
        } else {
            pagerAdapter.updateLyricState(songId, 0);
        }
    }

    private Subscription loadLyricSubscription;
    private int loadRetryCount = 0;
    private long lyricLoadStartTime;
    private boolean isNotBuffering = false;

    /**
     * Same rule as updateLyricState for the playing song, except that the lyric switch is not
     * consulted.
     */
    private void updateLyricForSong() {
        KGMusicWrapper mKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (mKGMusicWrapper != null) {
            com.zaltatro.framework.lyric.LyricManager mLyric = com.zaltatro.framework.lyric.LyricManager.getInstance();
            if (mLyric.getLyricData() == null) {
                pagerAdapter.updateLyricState(mKGMusicWrapper.getMixId(), 1);
                return;
            }
            if (com.zaltatro.android.app.lyrics_video.util.LyricsUtil.isEmpty((mLyric.getLyricData().getWords()))) {
                pagerAdapter.updateLyricState(mKGMusicWrapper.getMixId(), 1);
            } else {
                pagerAdapter.updateLyricState(mKGMusicWrapper.getMixId(), 0);
            }
        }
    }

    private com.zaltatro.android.lyric.control.LyricLoader lyricLoader;

    /**
     * Fetches lyrics for the playing song on demand. The page is put in state 3 and the search
     * runs on an io thread. Each outcome emits either a LyricInfo or null, followed by completion.
     * The main thread loads a result into LyricManager and sets state 0, or sets state 1 on null.
     * Failures are timed and reported through ApmReporter.
     */
    private void loadLyricAsync() {
        // The page id is taken up front, so the result is applied to the page that asked even if
        // the song changes in the meantime.
        final long currentPagerId = PlaybackServiceUtil.getCurrentMixSongId();
        pagerAdapter.updateLyricState(currentPagerId, 3);
        loadRetryCount++;

        final KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        lyricLoadStartTime = System.currentTimeMillis();
        loadLyricSubscription = rx.Observable.create(new rx.Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                loadLyric((Subscriber) o);
            }

            private void loadLyric(final Subscriber<? super com.zaltatro.framework.lyric.LyricInfo> subscriber) {
                if (wrapper == null) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }

                // The search key is "singer - song" together with the duration, hash and mix id of
                // the wrapper captured above.
                com.zaltatro.framework.lyric.search.LyricSearcher request = new com.zaltatro.framework.lyric.search.LyricSearcher(wrapper.getSingerName() + " - " + wrapper.getSongName(), wrapper.getDuration(), wrapper.getHash(), wrapper.getMixId());
                // The search runs synchronously on the io thread.
                ArrayList<com.zaltatro.framework.lyric.search.LyricCandidate> data = request.search(false);

                // A search error is timed from lyricLoadStartTime, reported as E1/01, and ends the
                // load with null.
                if (request.hasError()) {
                    if (DebugLog.e) {
                        DebugLog.b("lmf", "ismDownloadException");
                    }
                    ApmReporter.reportSuccess(
                            ApmReporter.codeServer, "E1", "01",
                            "", System.currentTimeMillis() - lyricLoadStartTime);
                    lyricLoadStartTime = 0;
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }

                if (data.size() == 0) {
                    if (DebugLog.e) {
                        DebugLog.b("lmf", "tempData.size() == 0");
                    }
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }
                // Only the first candidate is used.
                com.zaltatro.framework.lyric.search.LyricCandidate bean = data.get(0);
                if (bean == null) {
                    if (DebugLog.e) {
                        DebugLog.b("lmf", "LyricMoreOptionBean == null");
                    }
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }
                KGSong kgSong = new KGSong("");
                kgSong.setAudioId((int) wrapper.getAudioId());
                kgSong.setDisplayName(wrapper.getDisplayName());
                kgSong.setHash(wrapper.getHash());
                kgSong.setDuration(wrapper.getDuration());
                // The loader is created on first use and reused by later loads.
                if (lyricLoader == null) {
                    lyricLoader = new com.zaltatro.android.lyric.control.LyricLoader();
                }
                if (DebugLog.e) {
                    DebugLog.b("lmf", "run: loadLyric");
                }
                lyricLoader.loadLyric(bean.getSinger(), bean.getSong(), "" + bean.getId(), bean.getAccessKey(), bean.getFormat(), bean
                                .getDuration(), new KGMusicWrapper(kgSong.toKGMusic(), ""), false,
                        new com.zaltatro.android.lyric.control.LyricLoader.Callback() {
                            @Override
                            public void onSuccess(com.zaltatro.framework.lyric.LyricInfo mOtherLyric, com.zaltatro
                                    .framework.lyric.search.LyricCandidate bean) {
                                if (DebugLog.e) {
                                    DebugLog.b("lmf", "loadLyric onLoaded");
                                }
                                // A result counts only when it is present and its error flag is
                                // not set. Otherwise its error code is reported as E1/02, with 0
                                // when there is no result.
                                if (mOtherLyric != null && !mOtherLyric.hasError) {
                                    subscriber.onNext(mOtherLyric);
                                    subscriber.onCompleted();
                                    ApmReporter.reportCompleted(
                                            ApmReporter.codeServer, System.currentTimeMillis() - lyricLoadStartTime);
                                    lyricLoadStartTime = 0;
                                } else {
                                    subscriber.onNext(null);
                                    subscriber.onCompleted();
                                    int code = 0;
                                    if (mOtherLyric != null) {
                                        code = mOtherLyric.errorCode;
                                    }
                                    ApmReporter.reportSuccess(
                                            ApmReporter.codeServer,
                                            "E1", "02", String.valueOf(code), System.currentTimeMillis() - lyricLoadStartTime);
                                    lyricLoadStartTime = 0;
                                }
                            }

                            @Override
                            public void onUpdate(com.zaltatro.framework.lyric.LyricInfo otherLyric, com.zaltatro.framework
                                    .lyric.search.LyricCandidate optionBean) {
                            }

                            @Override
                            public void onError(Exception ie,
                                          com.zaltatro.framework.lyric.record.LyricFailureInfo errorInfo) {
                                if (DebugLog.e) {
                                    DebugLog.b("lmf", "loadLyric onError");
                                }
                                subscriber.onNext(null);
                                subscriber.onCompleted();

                                // Only exceptions of type i contribute a code, taken from a().
                                // Other errors still end the load with null but are not reported.
                                if (ie instanceof i) {
                                    int resposeCode = ((i) ie).a();
                                    ApmReporter.reportSuccess(
                                            ApmReporter.codeServer,
                                            "E1", "02", String.valueOf(resposeCode), System.currentTimeMillis() - lyricLoadStartTime);
                                    lyricLoadStartTime = 0;
                                }
                            }

                            @Override
                            public void onFail(com.zaltatro.framework.lyric.record.LyricFailureInfo errorInfo) {
                                if (DebugLog.e) {
                                    DebugLog.b("lmf", "loadLyric onParseError");
                                }
                                // A parse failure is reported as E4/02 with its reason, or with an
                                // empty reason when none is given.
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                                ApmReporter.reportSuccess(
                                        ApmReporter.codeServer,
                                        "E4", "02", errorInfo != null ? errorInfo.getErrorReason() : "", System.currentTimeMillis() - lyricLoadStartTime);
                                lyricLoadStartTime = 0;
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<com.zaltatro.framework.lyric.LyricInfo>() {
                    @Override
                    public void call(com.zaltatro.framework.lyric.LyricInfo mOtherLyric) {
                        onLyricLoaded(mOtherLyric);
                    }

                    public void onLyricLoaded(com.zaltatro.framework.lyric.LyricInfo mOtherLyric) {
                        if (mOtherLyric != null) {
                            com.zaltatro.framework.lyric.LyricManager mLyric = com.zaltatro.framework.lyric.LyricManager.getInstance();
                            mLyric.setLyricData(mOtherLyric.lyricData);
                            mLyric.setCurrentTime(PlaybackServiceUtil.getCurrentPosition());
                            mLyric.refresh();
                            pagerAdapter.updateLyricState(currentPagerId, 0);
                        } else {
                            // Both branches set state 1. The count is reset once it reaches 2, and
                            // metachanged also resets it.
                            if (loadRetryCount == 2) {
                                loadRetryCount = 0;
                                pagerAdapter.updateLyricState(currentPagerId, 1);
                            } else {
                                pagerAdapter.updateLyricState(currentPagerId, 1);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onLyricError(throwable);
                    }

                    public void onLyricError(Throwable throwable) {
                        pagerAdapter.updateLyricState(currentPagerId, 1);
                    }
                });
    }

    /**
     * Turns swipes into song changes. onPageSelected records the direction, and onPageScrolled
     * schedules opening the song once the scroll settles at offset 0. The idle state jumps from a
     * fake edge page to its real twin.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        private boolean playNextPending;
        private boolean playPrevPending;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (positionOffset == 0 && playNextPending) {
                playNextPending = false;
                // The song is opened only when the landed page differs from the playing song. A
                // pager moved by metachanged therefore does not reopen the song the service
                // already plays.
                if (pagerAdapter.getMixIdAt(viewPager.getCurrentItem()) != PlaybackServiceUtil.getCurrentMixSongId()) {
                    scheduleOpenSong();
                }
            }
            if (positionOffset == 0 && playPrevPending) {
                playPrevPending = false;
                if (pagerAdapter.getMixIdAt(viewPager.getCurrentItem()) != PlaybackServiceUtil.getCurrentMixSongId()) {
                    scheduleOpenSong();
                }
            }
        }

        public void updatePageDirection(int position) {
            if (DebugLog.e)
                DebugLog.b("lmfa", "onPageSelected" + position);
            // Selections caused by the idle jumps are not swipes and set no direction. With 7
            // items, the jump from item 6 to item 1 arrives with lastPageIndex 6 and position 1.
            // The jump from 0 to 5 arrives with lastPageIndex 0 and position 5. Any other
            // selection compares position with lastPageIndex.
            if (pagerAdapter.getCount() != lastPageIndex + 1 || position != 1) {
                if (lastPageIndex == 0) {
                    if (position == pagerAdapter.getCount() - 2) {
                        playNextPending = false;
                        playPrevPending = false;
                    } else {
                        playNextPending = position > lastPageIndex;
                        playPrevPending = position < lastPageIndex;
                    }
                } else {
                    playNextPending = position > lastPageIndex;
                    playPrevPending = position < lastPageIndex;
                }
            } else {
                playNextPending = false;
                playPrevPending = false;
            }
            lastPageIndex = position;
            if (DebugLog.e)
                DebugLog.b("lmfa", "onPageSelected : playPrev " + playPrevPending + " playNext: " + playNextPending + "pageIndex: " + position);
        }

        @Override
        public void onPageSelected(int position) {
            try {
                // Page tracking is wrapped so that a tracking failure does not stop the selection
                // handling.
                DataCollector.getInstance().collect(this);
            } catch (Throwable th) {
            }
            updatePageDirection(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            DebugLog.b("lmf", "onPageScrollStateChanged: lastPosition" + lastPageIndex);
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // jump from the fake edge pages back to the real ones
                    if (lastPageIndex == 0) {
                        DebugLog.b("lmf", "onPageScrollStateChanged : set to end");
                        // With 7 items, settling on item 0 jumps to item 5 and settling on item 6
                        // jumps to item 1, both without animation.
                        viewPager.setCurrentItem(pagerAdapter.getCount() - 2, false);
                    } else if (lastPageIndex == pagerAdapter.getCount() - 1) {
                        DebugLog.b("lmf", "onPageScrollStateChanged : set to first");
                        viewPager.setCurrentItem(1, false);
                    }
                    break;
            }
        }
    };

    /**
     * Reports the click, stops with a tip when offline, and does nothing without a current song.
     * If the converter cannot turn the song into KGMusic, a cannot-download toast is shown.
     * Otherwise the download starts with a PlayerPage initiator.
     */
    private void onDownloadClick() {
        com.zaltatro.common.datacollect.kpi.ReportScheduler.report("点击下载");

        BackgroundServiceUtil.trace(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(KGApplication.getContext(), com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.PLAYER_CLICK_DOWNLOAD));
        com.zaltatro.android.aiRead.make.EasyTraceReporter.report(com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.PLAYER_DOWNLOAD_SOURCE);
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(activity);
            return;
        }
        final KGMusicWrapper kgMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (kgMusic == null) {
            return;
        }

        KGMusic music = com.zaltatro.android.app.player.sv.WrapperMusicConverter.toKGMusic(kgMusic, true);
        if (music == null) {
            ToastUtils.show(getContext(), getString(com.zaltatro.common.R.string.player_cur_song_cannot_download));
        } else {

            Initiator initiator = com.zaltatro.common.datacollect.report.MusicReporter.initiatorOf(kgMusic, "PlayerPage");
            downloadSong(initiator, music);
        }
    }

    /**
     * Posts PlayerStatusEvent(3, Integer.MIN_VALUE) first. It then asks the activity to download
     * through its selector, with source type 10003 and single-song trace details. The target is a
     * radio or default folder, chosen by whether channel music is playing.
     */
    private void downloadSong(final Initiator initiator, KGMusic music) {
        PlayerEventBus.post(new com.zaltatro.android.app.player.event.PlayerStatusEvent(3, Integer.valueOf(Integer.MIN_VALUE)));

        com.zaltatro.android.app.player.DownloadInfo params = new com.zaltatro.android.app.player.DownloadInfo();
        params.initiator = initiator;
        params.music = music;
        String path = PlaybackServiceUtil.isPlayChannelMusic() ? "/kugou/down_c/radio/" : "/kugou/down_c/default/";

        params.path = com.zaltatro.common.constant.DownloadPaths.getAbsolutePath(path);
        params.music.setSourceType(10003);
        DownloadTraceModel model = new DownloadTraceModel();
        model.setSelectMode(com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes.EasyTraceSourceType.Single);
        model.setMediaType("单曲");
        model.setExtraInfo("下载弹窗");
        model.setItemType(1);
        model.setItemType(params.music.getMusicSource());
        ((AbsBaseActivity) getActivity()).downloadMusicWithSelectorWithType(params.initiator, params.music, params.path, true, model);
    }

    /**
     * Debounced by the shared 1000 ms window. A logged-out user is sent to login. The song comes
     * from the current wrapper and is reloaded from the database when it has no hash and no
     * positive mix id but the wrapper holds a file. The favourite is then toggled and the like
     * icon refreshed.
     */
    private void onFavoriteClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (!com.zaltatro.common.environment.CommonEnvManager.isLogin()) {
            com.zaltatro.common.base.FragmentLauncher.startLogin(RemixPlayerPageFragment.this, "播放");
        }
        KGMusicWrapper kgMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (kgMusicWrapper == null) {
            return;
        }
        KGMusic music = kgMusicWrapper.getKGMusic();
        if (music != null) {
            // A wrapper whose music has an empty hash, a non-positive aP() and f() true is reloaded
            // from the database by its file fields before the favourite toggle.
            if (TextUtils.isEmpty(music.getHashValue()) && music.getMixId() <= 0 && kgMusicWrapper.hasKGFile()) {
                KGFile kgFile = kgMusicWrapper.getKGFile();
                music = KGMusicDao.getMusic(kgFile.getMixId(), kgFile.getMusicHash());
            }
        }

        if (music != null) {
            com.zaltatro.common.utils.FavTagHelper.FavTagInfo cp = new com.zaltatro.common.utils.FavTagHelper.FavTagInfo(getPageKey(), music, "RemixPlayerPageFragment", activity.getMusicFeesDelegate());
            com.zaltatro.common.utils.FavTagHelper.getInstance().toggleFavorite(cp.getPageKey(), cp.getMusic(), cp.getSource(), cp.getFeesDelegate());

            updateLikeButton();
        }
    }

    private Bitmap blurBitmap = null;
    private String bgPath;

    private long currentLyricTime = 0;
    private boolean isLyricSlideIdle = true;
    private boolean isLyricAutoFollow = true;
    private boolean isSpecial;
    private boolean isFavorite;

    /**
     * Seeks to positionMs without starting playback, then posts the seek-bar-changed broadcast
     * event.
     */
    private void onSeekFinished(SeekBar seekBar, boolean isOnDrag, boolean... preserveIntro) {
        seekTo(positionMs, false);

        PlayerEventBus.post(new com.zaltatro.android.app.player.event.BroadcastEvent(new Intent("com.zaltatro.android.ACTION_SEEK_BAR_PROGRESS_CHANGED")));
    }

    /**
     * Flips full-screen mode, passes it to the adapter, swaps the switch icon and saves the
     * setting. notifyDataSetChanged then rebinds the pages for the new mode.
     */
    private void toggleLyricSwitch() {
        if (isLyricEnabled) {
            isLyricEnabled = false;
            pagerAdapter.setFullScreenMode(isLyricEnabled);
            switchButton.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.fb0));
            com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().setFullScreenModePlayer(isLyricEnabled);
        } else {
            isLyricEnabled = true;
            pagerAdapter.setFullScreenMode(isLyricEnabled);
            switchButton.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.fab));
            com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().setFullScreenModePlayer(isLyricEnabled);
        }
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * EventBus runs onEvent on the posting thread. Type 16 gives the front lyric the time being
     * slid to. Type 17 places the front lyric over the lyric view using getLyricLocation.
     */
    public void onEvent(LyricChangeEvent event) {
        switch (event.type) {
            case 16:
                long miliSecond = (Long) event.value;
                this.frontLyricView.setNoticeTime(miliSecond);
                break;

            case 17:
                int[] lrcInfo = getLyricLocation();
                this.frontLyricView.updatePosition(lrcInfo);
                break;

            default:
                break;
        }
    }

    /**
     * Main-thread lyric events: 0 jumps playback to the lyric time, 1 runs the fee window check,
     * and 18 hides the slide notice.
     */
    public void onEventMainThread(LyricChangeEvent event) {
        switch (event.type) {
            case 0:
                onPlayProgressChanged();
                break;

            case 1:
                checkFeeOffset();
                break;

            case 18:
                frontLyricView.hideNotice();
                break;

            default:
                break;
        }
    }

    /**
     * Answers two player queries. Type 24 receives isPausedByUser through setInForeground, and
     * type 52 receives the last slid lyric time.
     */
    public void onEvent(PlayerEvent event) {
        if (event.type == 24) {
            event.setInForeground(isPausedByUser);
        }
        if (event.type == 52) {
            event.reply(currentLyricTime);
        }
    }

    public void onEventMainThread(com.zaltatro.android.app.remixflutter.comment.CommentStubB event) {
        hideComment();
    }

    /**
     * Toggles the current song's panel and the play state together. A visible panel fades out and
     * a hidden one fades in. The switch is then shown only when the panel faded out and the lyric
     * overlay is off.
     */
    public void onEventMainThread(com.zaltatro.android.app.remixflutter.comment.CommentStubH event) {
        long mixid = PlaybackServiceUtil.getCurrentMixSongId();
        RemixPlayerViewAdapterV2.PageHolder holder = pagerAdapter.getHolder(mixid);
        if (holder == null) {
            return;
        }
        if (holder.lyricPanel.getVisibility() == View.VISIBLE) {
            pagerAdapter.fadeOutPanel(mixid);
            if (isLyricPanelShown) {
                if (switchButton.getVisibility() == View.VISIBLE) switchButton.setVisibility(View.GONE);
            } else {
                if (switchButton.getVisibility() == View.GONE)
                    switchButton.setVisibility(View.VISIBLE);
            }
        } else {
            pagerAdapter.fadeInPanel(mixid);
            if (isLyricPanelShown) {
                if (switchButton.getVisibility() == View.VISIBLE) switchButton.setVisibility(View.GONE);
            } else {
                if (switchButton.getVisibility() == View.VISIBLE) switchButton.setVisibility(View.GONE);
            }
        }

        togglePlayPause();
    }

    /**
     * Opens the song with the given mix id, then after 2 seconds seeks to the given second and
     * starts playback.
     */
    public void onEventMainThread(final com.zaltatro.android.app.remixflutter.comment.PairHolder event) {
        RemixPlayerViewAdapterV2 adapter = pagerAdapter;
        // The mix id is mapped to its pager item and then to a queue index.
        openSongByIndex(adapter.getRealPosition(adapter.findPagerPosition(event.longValue)));
        // Waits 2 seconds so the song opened above is in place before the seek and play. Flag
        // setKey188Enabled(true) makes the next playstatechanged fade the panel right away instead of using the
        // 600 ms debounce.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                com.zaltatro.common.environment.UserPrefs.setKey188Enabled(true);
                // event.intValue is in seconds and the service seeks in milliseconds, so 45
                // becomes 45000.
                int progress = event.intValue * 1000;
                PlaybackServiceUtil.seek(progress);
                PlaybackServiceUtil.play();
                if (DebugLog.e)
                    DebugLog.b("comment_lmf", " PlaybackServiceUtil.seek() : " + progress);
                // Lyric state is reset after the jump so the rows resync to the new position.
                com.zaltatro.framework.lyric.LyricManager.getInstance().reset();
                PlaybackServiceUtil.resetLyricRowIndex();
                LyricRefreshHandle.getInstance().clearPending();
                LyricRefreshHandle.getInstance().refresh();
            }
        }, 2000);
    }

    /**
     * Returns null when the adapter holds no page for the mix id.
     */
    public FixLineLyricView getLyricView(long mixId) {
        if (pagerAdapter.getHolder(mixId) != null) {
            return pagerAdapter.getHolder(mixId).lyricView;
        }
        return null;
    }

    /**
     * The service position becomes the lyric time. checkFeeOffset then seeks to it plus 100 ms and
     * resyncs the lyrics.
     */
    public void onPlayProgressChanged() {
        currentLyricTime = PlaybackServiceUtil.getCurrentPosition();

        checkFeeOffset();
    }

    private void checkFeeOffset() {
        boolean needSeek = true;

        if (PlaybackServiceUtil.isPlayingListenPart()) {
            if (getContext() instanceof MediaActivity) {
                HashOffset offset = PlaybackServiceUtil.getHashOffset();

                if (offset != null) {
                    // Inside the offset window [offset.start, offset.end], the lyric time is used as is.
                    // Before the window, the fee call is made with 0 and the time moves to
                    // offset.start. After it, the call is made with 1 and the time moves to 2 seconds
                    // before offset.end. Both cases pause playback instead of seeking.
                    if (currentLyricTime < offset.start) {
                        needSeek = false;
                        KGMusicWrapper kgMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
                        kgMusic.setPlayPos(PlaybackServiceUtil.getPlayPos());
                        com.zaltatro.common.musicfees2.MusicFeesLauncher.launch(kgMusic,
                                ((MediaActivity) getContext()).getMusicFeesDelegate(), 0, currentLyricTime);
                        currentLyricTime = offset.start;
                    } else if (currentLyricTime > offset.end) {
                        needSeek = false;
                        KGMusicWrapper kgMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
                        kgMusic.setPlayPos(PlaybackServiceUtil.getPlayPos());
                        com.zaltatro.common.musicfees2.MusicFeesLauncher.launch(kgMusic,
                                ((MediaActivity) getContext()).getMusicFeesDelegate(), 1, currentLyricTime);
                        currentLyricTime = offset.end - 2000;
                    }
                }

                if (!needSeek) {
                    PlaybackServiceUtil.pause();
                }
            }
        }

        // When paused, a lyric time at or past the end is pulled back to 5 s before the end, and
        // the player seeks without playing. Duration 240000 and time 250000 give time 235000 and a
        // seek to 235100. Otherwise a paused player seeks to time + 100 and plays, and a playing
        // one only seeks.
        if (PlaybackServiceUtil.isInitialized() && needSeek) {
            if (!PlaybackServiceUtil.isPlaying()) {
                if (currentLyricTime >= PlaybackServiceUtil.getDuration()) {
                    currentLyricTime = (int) PlaybackServiceUtil.getDuration() - 5000;
                    PlaybackServiceUtil.seek((int) currentLyricTime + 100);
                } else {
                    PlaybackServiceUtil.seek((int) currentLyricTime + 100);
                    PlaybackServiceUtil.play();
                }
            } else {
                PlaybackServiceUtil.seek((int) currentLyricTime + 100);
            }
        }

        com.zaltatro.framework.lyric.LyricManager.getInstance().reset();
        PlaybackServiceUtil.resetLyricRowIndex();

        // The lyric clock is the sum of the base, extra and user offsets and the playing position:
        // 0 + 200 + 60000 - 500 gives 59700.
        long totalOffset = LyricOffsetIpc.getBaseOffset();
        totalOffset += LyricOffsetIpc.getExtraOffset();
        totalOffset += PlaybackServiceUtil.getCurrentPosition();
        totalOffset += LyricOffsetIpc.getUserOffset();
        com.zaltatro.framework.lyric.LyricManager.getInstance().setCurrentTime(totalOffset);
        com.zaltatro.framework.lyric.LyricManager.getInstance().refresh();
    }

    /**
     * Debounced by the shared 1000 ms window, then posts a ShareEvent.
     */
    private void onCountersignClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        EventBus.getDefault().post(new com.zaltatro.android.share.countersign.event.ShareEvent());
    }

    /**
     * When paused, a target at or past the end is moved to 5 s before the end: duration 180000 and
     * target 181000 seek to 175000. Playback starts only when requested. The lyric state is reset
     * and refreshed after the seek.
     */
    private void seekTo(long paramLong, boolean paramBoolean) {
        if (DebugLog.e) {
            DebugLog.b("RemixPlayerPageFragment", "seekTo: " + paramLong);
        }
        if (PlaybackServiceUtil.isInitialized()) {
            if ((!PlaybackServiceUtil.isPlaying()) && (paramLong >= PlaybackServiceUtil.getDuration())) {
                paramLong = (int) PlaybackServiceUtil.getDuration() - 5000;
            }
            PlaybackServiceUtil.seek((int) paramLong);
            if (paramBoolean) {
                PlaybackServiceUtil.play();
            }
            com.zaltatro.framework.lyric.LyricManager.getInstance().reset();
            PlaybackServiceUtil.resetLyricRowIndex();
            LyricRefreshHandle.getInstance().clearPending();
            LyricRefreshHandle.getInstance().refresh();
        }
    }

    /**
     * Toggles playback on an io thread. It returns early until the service is initialized and
     * shows a toast while loading. It pauses or resumes the kuqun session when one is active and
     * reloads an empty queue. Otherwise it pauses, restarts the queue or plays, depending on the
     * current state.
     */
    public void togglePlayPause() {
        rx.Observable.create(new rx.Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                toggle((Subscriber) o);
            }

            private void toggle(Subscriber<? super Object> subscriber) {
                if (!PlaybackServiceUtil.isInitialized()) {
                    subscriber.onCompleted();
                    return;
                }
                if (PlaybackServiceUtil.isInLoadingMode()) {
                    ToastUtils.show(KGApplication.getContext(), R.string.cem);
                } else {
                    // When a kuqun session is playing or active, pausing stops it. Resuming needs
                    // the network and rejoins either the active group or the current kuqun id.
                    if (PlaybackServiceUtil.isKuqunPlaying() || com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper.isKuqunActive()) {
                        if (PlaybackServiceUtil.isPlaying()) {
                            ToastUtils.show(KGApplication.getContext(), "酷群正在播放，暂停");
                            PlaybackServiceUtil.pauseKuqun();
                        } else {
                            if (!com.zaltatro.android.netmusic.musicstore.MusicStoreUtils.checkNetwork(KGApplication.getContext())) {
                                subscriber.onCompleted();
                                return;
                            }
                            if (com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper.isKuqunActive()) {
                                PlaybackServiceUtil.setKuqunStatus(1);
                                PlaybackServiceUtil.playKuqun(com.zaltatro.android.kuqun.KuqunManager.getInstance().getGroupId(), null, "");
                            } else {
                                PlaybackServiceUtil.playKuqun(PlaybackServiceUtil.getCurrentKuqunId(),
                                        null, "");
                            }
                        }
                    } else if (PlaybackServiceUtil.isQueueEmpty()) {
                        PlaybackServiceUtil.setMusicType(0);
                        PlaybackServiceUtil.reloadQueueAfterScan(true);
                    } else {
                        PlaybackServiceUtil.getCurKGMusicWrapper().refreshFeeState();
                        if (PlaybackServiceUtil.isPlaying()) {

                            if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                                ToastUtils.show(KGApplication.getContext(), com.zaltatro.common.R.string.info_play_dlan_pause);
                            }

                            com.zaltatro.android.app.player.sv.PlayStateLocker.getInstance().releaseLock();
                            PlaybackServiceUtil.pause();
                        } else if (!PlaybackServiceUtil.isDataSourcePrepared()) {
                            if (!PlaybackServiceUtil.isNetPlay() ||
                                    !PlaybackServiceUtil.isOnFirstBuffering()) {
                                if (!PlaybackServiceUtil.isPlayChannelMusic()) {
                                    if (PlaybackServiceUtil.getCurKGSong() == null) {
                                        PlaybackServiceUtil.playAll(KGApplication.getContext(), PlaybackServiceUtil.getQueueWrapper(), 0, 0L, false, activity.getMusicFeesDelegate());
                                    } else {
                                        PlaybackServiceUtil.playAll(KGApplication.getContext(), PlaybackServiceUtil.getQueueWrapper(), PlaybackServiceUtil.getPlayPos(), 0L, false, activity.getMusicFeesDelegate());
                                    }
                                } else {
                                    PlaybackServiceUtil.play();
                                }
                            }
                        } else {

                            if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                                ToastUtils.show(KGApplication.getContext(), com.zaltatro.common.R.string.info_play_dlan_play);
                            }
                            PlaybackServiceUtil.play();
                        }
                    }
                }
                subscriber.onCompleted();
            }
        }).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Builds a share entry from the file when the wrapper has one, otherwise from the music
     * record. It adds page, position, cover and speed details, then opens the share sheet and
     * reports the exposure.
     */
    private void onShareSong() {
        KGMusicWrapper kgMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (kgMusicWrapper != null) {
            ShareSong shareSong = kgMusicWrapper.hasKGFile() ? ShareSong.fromKGFile(kgMusicWrapper.getKGFile(true)) :
                    ShareSong.fromKGMusic(kgMusicWrapper.getKGMusic());
            shareSong.playPage = true;
            shareSong.isLongAudio = com.zaltatro.android.app.player.settings.PlayerSettings.isLongAudioEnabled();
            String msg = shareSong.singerName + " - " + shareSong.songName;
            if ("听歌识曲".equals(shareSong.source)) {
                shareSong.fromType = NewAudioIdentifyFragment.sCurrentTab;
            }
            shareSong.statSource = "13";
            shareSong.statType = "1";
            long playTime = PlaybackServiceUtil.getCurrentPosition();
            shareSong.position = playTime;
            String imgUrl = kgMusicWrapper.getKGMusic().getImageUrl();
            if (imgUrl == null) {
                imgUrl = "";
            }
            // The cover URL's {size} placeholder is replaced with 120, so a template
            // cover_{size}.jpg becomes cover_120.jpg. A missing URL becomes an empty string.
            shareSong.coverUrl = imgUrl.replace("{size}", "120");
            shareSong.playSpeed = "1.0";
            String currentPlayPlugin = com.zaltatro.android.app.player.sv.PlaybackSpeedController.formatSpeed(com.zaltatro.android.app.player.sv.PlaybackSpeedController.getInstance().getSpeed(), null);
            boolean isUseEq = PlaybackServiceUtil.isEqEnabled();
            boolean isUseAudioEffect = PlaybackServiceUtil.isAudioEffectOn();

            // The speed, EQ and effect details are added only when a policy exists and is not the
            // default one.
            if (!TextUtils.isEmpty(currentPlayPlugin) || isUseEq || isUseAudioEffect) {
                PolicyEntity policyEntity = PlaybackServiceUtil.getCachedPolicy(kgMusicWrapper.getHashValue(),
                        kgMusicWrapper.getMixId(), kgMusicWrapper.getAudioId(), kgMusicWrapper.getSongName());
                if (policyEntity != null && !policyEntity.isDefault()) {

                    // The playback speed is shared only when the speed text is non-empty.
                    // Otherwise the default 1.0 stays.
                    shareSong.playSpeed = !TextUtils.isEmpty(currentPlayPlugin) ? currentPlayPlugin : "1.0";

                    if (!TextUtils.isEmpty(currentPlayPlugin)) {
                        BackgroundServiceUtil.trace(new com.zaltatro.common.statistics.trace.task.StatisticsEvent(KGApplication.getContext(), com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.SHARE_PLAY_SPEED).setFo("播放页").setSvar1(shareSong.hashValue).setSvar2(currentPlayPlugin));
                        shareSong.speedTitle = KGApplication.getContext().getString(com.zaltatro.common.R.string.player_share_playing_speed, currentPlayPlugin, msg);
                        shareSong.speedDesc = KGApplication.getContext().getString(com.zaltatro.common.R.string.player_share_playing_des);
                        shareSong.hasSpeed = true;
                        shareSong.showSpeedTag = true;

                    }
                    if (isUseEq) {
                        shareSong.eqName = com.zaltatro.android.app.eq.EqBroadcaster.getEqModeName(PlaybackServiceUtil.getEqEffectMode());
                    }
                    if (isUseAudioEffect) {
                        shareSong.bassName = com.zaltatro.android.app.eq.util.EqItemStore.getBassName(PlaybackServiceUtil.getVoiceChangerType());
                    }

                }
            }
            Initiator initiator = com.zaltatro.common.datacollect.report.MusicReporter.initiatorOf(kgMusicWrapper, "PlayerPage");
            ShareUtils.share(getActivity(), initiator, shareSong);
            com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportFunction(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAY_SHARE_DIALOG_EXPOSE);
        }
    }

    public void onEventMainThread(com.zaltatro.android.app.player.musicpkg.PlayerListenEvent playerMusicFeeCheckEvent) {
        refreshMusicFees();
    }

    private void refreshMusicFees() {
        com.zaltatro.framework.musicfees.limitedfree.LimitedFreeUtil.isCurrentLimitedFree();
        PlaybackServiceUtil.isPlayingListenPart();
        PlaybackServiceUtil.isListenPanelSuppressed();
    }
}
