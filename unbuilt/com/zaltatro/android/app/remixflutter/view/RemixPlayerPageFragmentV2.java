/*
 * Drives the remix player page: a fragment that shows the playing song as pages of a
 * PlayerViewPager, with a lyric view that can take over the screen, comment and queue sheets that
 * slide up from the bottom, and like, share, download and play-mode controls. Playback state is
 * read from PlaybackServiceUtil and reaches the page three ways: PlayerReceiver broadcasts,
 * EventBus events, and a progress loop in which ProgressHandler builds a ProgressInfo on the work
 * looper and MessageHandler applies it and asks for the next tick. A swipe records its direction
 * in pageChangeListener and asks the service for the next or previous song once scrolling settles.
 * The metachanged broadcast that follows refills the adapter's holders around the new current
 * page. Views are bound in onActivityCreated, and onDestroyView unregisters the bus and receiver,
 * cancels the Rx subscriptions and clears both handlers.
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
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.eq.audiopolicy.PolicyEntity;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.remixflutter.comment.RemixCommentFragment;
import com.zaltatro.android.app.remixflutter.data.MusicBarrageResultEntity;
import com.zaltatro.android.app.remixflutter.datacenter.bi.RemixTraceTask;
import com.zaltatro.android.app.remixflutter.view.queue.RemixPlayQueueFragment;
import com.zaltatro.android.app.remixflutter.view.story.view.PlayerStoryView;
import com.zaltatro.android.app.remixflutter.view.viewpager.PlayerViewPager;
import com.zaltatro.android.app.remixflutter.view.viewpager.RemixPlayerViewAdapterV5;
import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.widget.RoundedSkinMainFrameLayout;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric4.BaseLyricView;
import com.zaltatro.framework.lyric4.FixLineLyricView;
import com.zaltatro.framework.lyric4.MultipleLineLyricView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.e_2;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fragment behind the remix player page. It is the click listener for its own buttons and answers
 * isPageResume for the listen prompt bar. Most of its state lives in the fields below, which are
 * read and written from the main thread, Rx io workers, the progress handler's looper and the
 * broadcast receiver.
 */
@com.zaltatro.common.base.FragmentId(a = 135191141)
@com.zaltatro.common.base.uiframe.FragmentConfig(value = 0)
public class RemixPlayerPageFragmentV2 extends DelegateFragment implements View.OnClickListener,
        com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate.PageResumeListener {

    private TextView artistText;
    private KGTransImageButton playPauseButton;
    private Subscription lyricLoadSubscription;
    private Subscription openSongSubscription;
    private Subscription singerAvatarSubscription;
    private KGTransImageButton likeButton;
    private KGTransImageButton shareButton;
    private KGTransImageButton likeTurnOffButton;
    private KGTransImageButton queueButton;
    private KGTransImageButton playModeButton;
    private TextView barrageCountText;
    /**
     * Latest barrage count reported by the adapter callback. It is passed to a newly created queue
     * fragment and checked when full-screen lyrics close, to decide whether the count badge comes
     * back.
     */
    private int barrageCount;
    private Group controlGroup;
    private ImageView downloadIcon;
    private boolean isSettingEnabled;
    private PlayerViewPager viewPager;
    private RemixPlayerViewAdapterV5 viewPagerAdapter;
    private ConstraintLayout playerContainer;
    private PlayerStoryView storyView;
    private long openTime;
    private KGTransImageButton closeButton;
    private KGTransImageButton shareTopButton;
    private boolean isNextRequested;
    private com.zaltatro.android.lyric.control.LyricLoader lyricLoader;
    private long lyricLoadStartTime;
    /**
     * Set by the back and close buttons before finish(), so onSlideAfterAnimationCallback skips
     * the collapse report those buttons have already sent.
     */
    private boolean isExiting;
    private boolean hasSwiped;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private MessageHandler messageHandler;
    private ProgressHandler progressHandler;
    private KGTransImageButton backButton;
    private ImageButton menuButton;
    private ImageView playIcon;
    private FrameLayout commentPanel;
    private FrameLayout queuePanel;
    private RemixCommentFragment commentFragment;
    private RoundedSkinMainFrameLayout commentContainer;
    private RemixPlayQueueFragment queueFragment;
    private RoundedSkinMainFrameLayout queueContainer;
    private RemixScroller scroller;
    public KGMarqueeTextView3 songNameView;
    public TextView artistNameView;
    public volatile boolean isPressPausePlay;
    public FrameLayout singerAvatarLayout;
    private AbsBaseActivity activity;
    private View lyricCoverView;
    private View lyricContainer;
    private MultipleLineLyricView lyricView;
    private RemixPlayerFrontLyric frontLyricView;
    /**
     * Avatar path from the last avatarfullscreenchanged broadcast. It falls back to
     * AvatarIpcFacade.getAvatarSource() when the intent has no full_screen_avatar extra, and
     * updateSongInfo only logs it.
     */
    private String backgroundPath;
    private boolean isPlaying;
    private boolean isSongExist;
    private boolean isSongLoved;
    private Animation fadeInAnimation;
    private PlayerReceiver playerReceiver;
    private TextView titleText;
    public int lastPlayPosition = 3;
    private final int initialMode = 1;
    private final int initialPosition = 0;
    /**
     * True between onFragmentResume and onFragmentPause. MessageHandler reschedules the progress
     * tick only while it is true, and isPageResume requires it.
     */
    public volatile boolean isFragmentActive = false;
    /**
     * Cleared while the user drags the seek bar and set again on release. While it is false,
     * ProgressHandler sends a null ProgressInfo, so the page keeps the dragged position instead of
     * jumping back to the playing one.
     */
    public volatile boolean isPlayerUpdating = true;
    /**
     * elapsedRealtime stamp taken in onFragmentResume. reportStayDuration measures the time spent
     * on the page from it and skips the report while it is still 0.
     */
    long lastPlayTime = 0L;
    /**
     * Duration in milliseconds cached by buildProgressInfo. It is -1 until the first tick and 0
     * for the ticks between a song change and the next metachanged.
     */
    private long songDuration = -1L;
    /**
     * Position in milliseconds, shared by the progress loop, the seek bar listener, the comment
     * sheet (which receives it in seconds) and seekToCurrentPosition.
     */
    private long currentPosition = -1L;
    /**
     * Answer given to PlayerEvent type 24 through setInForeground; reportStayDuration clears it
     * when the page stops.
     */
    private boolean isPrepared = false;
    /**
     * Starting lyric visibility, taken from AvatarIpcFacade.isAvatarEnabled() and applied once by
     * initLyricView through updateLyricVisibility.
     */
    private boolean isLyricVisible = com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade.isAvatarEnabled();
    private final byte[] progressLock = new byte[0];
    private final byte[] lyricLock = new byte[0];
    private int lastScrollState = 0;
    private int lastScrollOffset = 0;
    private float maxSwipeDistance = 0.0F;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private boolean isUserSeeking = false;
    /**
     * Mix id of the last song this page saw, set on resume and by metachanged. buildProgressInfo
     * treats a different non-zero service id as a song change. The playstatechanged handler leaves
     * the pause icon alone for a song whose id differs from it.
     */
    private long lastSongId = 0L;
    /**
     * Pager index of the last selected page; handlePageSelected compares each new index with it to
     * tell a forward swipe from a backward one.
     */
    private int lastSelectPosition = 0;
    /**
     * True only after the delayed half of toggleLyricFullScreen(true) has shown the lyric
     * container; toggleLyricFullScreen(false) returns at once while it is false.
     */
    private boolean isFullLyricShown = false;
    /**
     * Gate for playstatechanged broadcasts. Metachanged and buffering broadcasts clear it. It is
     * set again by updateBufferingState when nothing is buffering, or by a buffering_resume_play
     * broadcast. As a result, play and pause changes during a song switch or while buffering do
     * not touch the page.
     */
    private boolean canUpdatePlayState = false;

    /**
     * Seek bar listener: touching the bar stops progress updates, each user move converts the
     * percent to milliseconds, and releasing the bar seeks there and restarts updates.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            isPlayerUpdating = false;
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                // Maps a 0 to 100 seek bar value to milliseconds: with songDuration 180000 and
                // progress 25, currentPosition becomes 45000.
                currentPosition = (long) ((double) songDuration * 1.0 * (double) progress / 100.0);
            }
            if (DebugLog.e) {
                DebugLog.b("RemixPlayerPageFragment", "onProgressChanged() progress: " + progress + ", fromuser: " + fromUser
                        + ", position: " + currentPosition);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Seeks to the currentPosition left by the drag before updates resume, so the next
            // tick reads the new position back from the service.
            seekToCurrentPosition(bar, true);
            isPlayerUpdating = true;
        }
    };

    /**
     * Time of the last accepted like or countersign-share tap. Both handlers share it and drop any
     * tap within 1000 ms of it.
     */
    private long lastClickTime = 0L;
    private int clickCount = 0;
    /**
     * While true, MessageHandler does not show the loading animation, and the back key closes the
     * comment sheet instead of the page.
     */
    private boolean isCommentShowing = false;
    private boolean isQueueShowing = false;
    /**
     * Lyric position in milliseconds, from the last slide step or from syncPlayPosition.
     * syncPlaybackPosition seeks to it, and PlayerEvent type 52 is answered with it.
     */
    private long lastLyricPosition = 0L;
    /**
     * False while the user drags the lyric view, so slide positions are posted only during a drag.
     */
    private boolean isLyricIdle = true;
    private boolean isLyricSlideEnabled = true;

    /**
     * Turns lyric drags into LyricChangeEvents: type 17 at the start, type 16 with the position
     * for each new position, and type 18 at the end. onEvent and onEventMainThread below handle
     * these types.
     */
    private MultipleLineLyricView.OnLyricSlideListener lyricSlideListener = new MultipleLineLyricView.OnLyricSlideListener() {
        @Override
        public void onSlideStart() {
            isLyricIdle = false;
            com.zaltatro.android.app.player.event.PlayerEventBus.post(new com.zaltatro.android.app.player.domain.lyric.event.LyricChangeEvent((short) 17));
        }

        @Override
        public void onSlidePosition(long position) {
            // Drops repeated positions, so a drag that rests on one line posts a single event for
            // it.
            if (lastLyricPosition != position && !isLyricIdle) {
                lastLyricPosition = position;
                com.zaltatro.android.app.player.event.PlayerEventBus.post(new com.zaltatro.android.app.player.domain.lyric.event.LyricChangeEvent((short) 16, Long.valueOf(position)));
            }
        }

        @Override
        public void onSlideEnd() {
            isLyricIdle = true;
            com.zaltatro.android.app.player.event.PlayerEventBus.post(new com.zaltatro.android.app.player.domain.lyric.event.LyricChangeEvent((short) 18));
        }
    };

    /**
     * Last value applied by adjustPlayerLayoutParams.
     */
    private boolean isPlayerLayoutExpanded = false;
    /**
     * Mirrors a stored setting. While true, the download icon stays hidden, including when
     * full-screen lyrics close.
     */
    private boolean isDownloadHidden = true;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler delayHandler = new Handler();

    private Runnable playNextRunnable = new Runnable() {
        @Override
        public void run() {
            playNextSong();
            isNextRequested = true;
        }
    };

    /**
     * Turns a page selection into a play request. onPageSelected records the direction, and
     * onPageScrolled acts once the offset is back at 0 and the pager rests on a page, so the
     * service is asked only after the swipe has come to rest.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        private boolean playNext;
        private boolean playPrev;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Example: with lastSelectPosition 5, selecting page 6 sets playNext. When the pager
            // reports offset 0, the holders' offsets are recomputed, the next metachanged is told
            // not to animate, and the service is asked for the next song.
            if (positionOffset == 0.0F && playNext) {
                playNext = false;
                refreshNeighborViewsAll();
                shouldAnimate = false;
                playNextSong();
            }
            if (positionOffset == 0.0F && playPrev) {
                playPrev = false;
                refreshNeighborViewsAll();
                shouldAnimate = false;
                playPrevSongFromMessage();
            }
        }

        public void handlePageSelected(int position) {
            if (DebugLog.e) {
                DebugLog.b("rmxa", "onPageSelected" + position + "lastSelectPosition : " + lastSelectPosition);
            }
            // One flag is set for a move in either direction. Selecting the same index again sets
            // neither, so no song change follows.
            playNext = position > lastSelectPosition;
            playPrev = position < lastSelectPosition;
            lastSelectPosition = position;
            if (DebugLog.e) {
                DebugLog.b("rmxa", "onPageSelected : playPrev " + playPrev + " playNext: " + playNext);
            }
            if (DebugLog.e) {
                DebugLog.b("rmxa", "onPageSelected : playPrev " + playPrev + " playNext: " + playNext + "pageIndex: " + position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            try {
                com.zaltatro.common.datacollect.DataCollector.getInstance().collect(this);
            } catch (Throwable ignored) {
            }
            handlePageSelected(position);
        }
    };

    /**
     * Passed to notifyPageChange by the next metachanged. Swipe-driven and single-song next or
     * previous paths clear it after refreshNeighborViewsAll has realigned the holders, and
     * metachanged sets it back to true after using it.
     */
    private boolean shouldAnimate = true;
    /**
     * Lyric load attempts since the last metachanged. loadLyricAndShow resets it to 0 after the
     * second failed attempt.
     */
    private int loadRetryCount = 0;
    private Bitmap cachedBitmap = null;
    /**
     * Queue index seen by the last metachanged. It is compared with the service's index, together
     * with lastSongId, to decide whether the pages are rebuilt.
     */
    private int lastPlayPos = -1;
    /**
     * Queue index seen by the last meta.had.changed broadcast; the current holder is reset only
     * when that index moves.
     */
    private int lastMetaPos = -1;

    /**
     * Runs on the posting thread. Type 17 (slide start) places the front lyric from the lyric
     * view's window top and height; type 16 gives it the time of the line under the drag.
     */
    public void onEvent(com.zaltatro.android.app.player.domain.lyric.event.LyricChangeEvent event) {
        int type = event.type;
        if (type != 16) {
            if (type == 17) {
                int[] locations = getLyricLocation();
                frontLyricView.updatePosition(locations);
            }
        } else {
            long noticeTime = (Long) event.value;
            frontLyricView.setNoticeTime(noticeTime);
        }
    }

    /**
     * Answers queries posted on PlayerEventBus: a type 24 event learns whether the page is
     * prepared, and a type 52 event is replied with the last lyric slide position.
     */
    public void onEvent(com.zaltatro.android.app.player.event.PlayerEvent event) {
        if (event.type == 24) {
            event.setInForeground(isPrepared);
        }
        if (event.type == 52) {
            event.reply(lastLyricPosition);
        }
    }

    public void onEventMainThread(com.zaltatro.android.app.remixflutter.comment.CommentStubB event) {
        hideCommentPanel();
    }

    /**
     * Shows the singer avatars when the event carries a non-empty list; an empty or null list
     * leaves the avatars already shown.
     */
    public void onEventMainThread(f event) {
        if (event != null && com.zaltatro.common.utils.CollectionUtils.isNotEmpty(event.a)) {
            showSingerAvatars(event.a);
        }
    }

    /**
     * Refills the pages with animation forced on, since applyPageChange overwrites the event's a
     * field with 1, then refreshes the play-mode icon from the service.
     */
    public void onEventMainThread(com.zaltatro.android.app.remixflutter.view.c_2 pageEvent) {
        applyPageChange(true, pageEvent);
        updatePlayModeIcon();
    }

    public void onEventMainThread(com.zaltatro.android.app.remixflutter.comment.CommentStubC event) {
        hideQueuePanel();
    }

    /**
     * Closes the queue and opens the comment sheet with no barrage selected, so the comment
     * fragment starts at the current time only.
     */
    public void onEventMainThread(com.zaltatro.android.app.remixflutter.comment.CommentStubJ event) {
        hideQueuePanel();
        showCommentPanel(false, (MusicBarrageResultEntity.BarrageDataBean.BarrageContentBean) null);
    }

    /**
     * Expands or restores the player container as the story view event asks.
     */
    public void onEventMainThread(com.zaltatro.android.app.remixflutter.view.story.a_2 event) {
        if (event != null) {
            adjustPlayerLayoutParams(event.a);
        }
    }

    /**
     * Closes the page when the event's flag is true.
     */
    public void onEventMainThread(com.zaltatro.android.app.remixflutter.comment.BooleanHolder event) {
        if (event.flag) {
            finish();
        }
    }

    public void onEventMainThread(com.zaltatro.android.app.remixflutter.view.story.b_2 event) {
        if (event != null) {
            storyView.d();
        }
    }

    /**
     * Uses the current page's x view as the paused marker, the same test MessageHandler applies
     * for message 98. When x is visible the holder gets c(), the call setPageState uses for the
     * playing state; otherwise it gets b(). Playback is then toggled.
     */
    public void onEventMainThread(com.zaltatro.android.app.remixflutter.comment.CommentStubH event) {
        RemixPlayerViewAdapterV5.b_2 holder = viewPagerAdapter.a(viewPager.getCurrentItem());
        if (holder == null) {
            return;
        }
        if (holder.x.getVisibility() == View.VISIBLE) {
            viewPagerAdapter.c(viewPager.getCurrentItem());
        } else {
            viewPagerAdapter.b(viewPager.getCurrentItem());
        }
        togglePlay();
    }

    /**
     * The seek and play are posted 2000 ms after the open is requested, not when it completes.
     * event.intValue is in seconds, so 75 becomes 75000 ms. If the id is not in the queue, findQueueIndex
     * gives -1 and the event is ignored.
     */
    public void onEventMainThread(final com.zaltatro.android.app.remixflutter.comment.PairHolder event) {
        // The id is matched against the mix ids in the service queue, so a song that is no longer
        // queued is not opened.
        int queueIndex = findQueueIndex(event.longValue);
        if (queueIndex < 0) {
            return;
        }
        openSongByIndex(queueIndex);
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                com.zaltatro.common.environment.UserPrefs.setKey188Enabled(true);
                int seekPosition = event.intValue * 1000;
                PlaybackServiceUtil.seek(seekPosition);
                PlaybackServiceUtil.play();
                if (DebugLog.e) {
                    DebugLog.b("comment_rmx", " PlaybackServiceUtil.seek() : " + seekPosition);
                }
                // Clearing the lyric manager, the row index and the pending refresh makes the
                // lyric restart from the seeked position rather than continue from the old row.
                com.zaltatro.framework.lyric.LyricManager.getInstance().reset();
                PlaybackServiceUtil.resetLyricRowIndex();
                LyricRefreshHandle.getInstance().clearPending();
                LyricRefreshHandle.getInstance().refresh();
            }
        }, 2000L);
    }

    /**
     * Linear scan of the service queue for the first wrapper whose mix id equals eventMusicId. A
     * duplicate id resolves to the earliest index, and an empty queue gives -1.
     */
    private int findQueueIndex(long eventMusicId) {
        KGMusicWrapper[] queue = PlaybackServiceUtil.getQueueWrapper();
        for (int index = 0; index < queue.length; index++) {
            if (eventMusicId == queue[index].getMixId()) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the music-fees delegate used by togglePlay's playAll calls; onDestroyView
        // releases it and clears the field.
        activity = getContext();
        return inflater.inflate(com.zaltatro.android.remix.R.layout.c_p, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noopInit();
        // onDestroyView undoes this registration first, before any view is released.
        EventBus.getDefault().register(this);
        // Asks the main container to hide the player bar. onResume and onFragmentResume post the
        // same event again, so the bar stays hidden on returning to the page.
        EventBus.getDefault().post(new com.zaltatro.common.base.maincontainer.PlayerBarEvent(false));
    }

    @Override
    public void onFragmentInit() {
        // showBufferingState, scheduleProgressUpdate and onDestroyView use both handlers, so they
        // must be created before any of those run. ProgressHandler gets the looper from
        // getWorkLooper(), which keeps building each ProgressInfo on that looper.
        messageHandler = new MessageHandler(this);
        progressHandler = new ProgressHandler(getWorkLooper(), this);
    }

    @Override
    public void onPersistentFragmentRestart() {
        super.onPersistentFragmentRestart();
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        // Reports the time since the last resume each time the fragment stops.
        reportStayDuration();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pads the two top bars by the status bar height so their content sits below the status
        // bar.
        DisplayUtils.setStatusBarPadding(findViewById(com.zaltatro.android.remix.R.id.f5y), getContext(), 0);
        DisplayUtils.setStatusBarPadding(findViewById(com.zaltatro.android.remix.R.id.loh), getContext(), 0);
        scroller = (RemixScroller) findViewById(com.zaltatro.android.remix.R.id.lo4);
        playerContainer = (ConstraintLayout) findViewById(com.zaltatro.android.remix.R.id.lo_);
        singerAvatarLayout = (FrameLayout) findViewById(com.zaltatro.android.remix.R.id.lnh);
        // When a scroll ends, the scroller snaps fully down if it moved up and fully up otherwise,
        // so it rests at one of its two ends. Posting the snap lets it run after the current
        // scroll handling has returned.
        scroller.setScollViewListener(new RemixScroller.ScrollListener() {
            @Override
            public void onScrollEnd(boolean isUpScroll) {
                DebugLog.b("rmx_scroller", "isUpScroll : " + isUpScroll);
                if (isUpScroll) {
                    scroller.post(new Runnable() {
                        @Override
                        public void run() {
                            scroller.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } else {
                    scroller.post(new Runnable() {
                        @Override
                        public void run() {
                            scroller.fullScroll(View.FOCUS_UP);
                        }
                    });
                }
            }
        });
        isSettingEnabled = com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().isFullScreenModePlayer();
        screenWidth = DisplayUtils.getScreenSize(getContext())[0];
        screenHeight = DisplayUtils.getScreenSize(getContext())[1];
        maxSwipeDistance = DisplayUtils.dip2px(getContext(), 400.0F);

        loadingImage = (ImageView) findViewById(com.zaltatro.android.remix.R.id.fuz);
        // The loading view's background must be an AnimationDrawable in the layout, or this cast
        // throws ClassCastException.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        // Order matters: initViewPager must run before initLyricView and initProgressListener,
        // which read the adapter's current holder. initActionButtons must run before
        // toggleLyricFullScreen below, which hides the controls it binds.
        initPlayerButtons();
        initViewPager();
        initTitleViews();
        initActionButtons();
        initLyricView();
        initNextPrevButtons();
        registerReceiver();
        initProgressListener();
        initSongTitleViews();
        initCommentLayout();
        initQueueLayout();
        initStoryView();

        // Despite its name, loadSongLyricAsync fetches the singer entries for the current song and
        // shows their avatars.
        loadSongLyricAsync(PlaybackServiceUtil.getCurKGMusicWrapper());

        // toggleLyricFullScreen stores its state in ConfigFlags.enabled, so a page opened while
        // the flag is still set starts in full-screen lyrics.
        if (com.zaltatro.android.app.remixflutter.bridge2.ConfigFlags.enabled) {
            toggleLyricFullScreen(true);
        }

        // Half a second later, the buffering indicator and the current page's lyric state are
        // checked once, after the pages built above exist.
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                updateBufferingState();
                refreshCurrentLyricState();
            }
        }, 500L);
    }

    /**
     * Shows the loading view and starts its frame animation; hideLoadingAnimation stops the
     * animation only if it is running.
     */
    public void showLoadingAnimation() {
        if (loadingImage != null) {
            loadingImage.setVisibility(View.VISIBLE);
            if (loadingAnimation != null) loadingAnimation.start();
        }
    }

    public void hideLoadingAnimation() {
        if (loadingImage != null) {
            loadingImage.setVisibility(View.GONE);
            if (loadingAnimation != null && loadingAnimation.isRunning()) loadingAnimation.stop();
        }
    }

    /**
     * Binds the story view and gives it the current song. Metachanged later calls b() with each
     * new song, and onDestroyView calls e().
     */
    private void initStoryView() {
        storyView = (PlayerStoryView) findViewById(com.zaltatro.android.remix.R.id.lof);
        storyView.a(PlaybackServiceUtil.getCurKGMusicWrapper());
    }

    /**
     * Adjust player layout parameters.
     */
    private void adjustPlayerLayoutParams(boolean requester) {
        if (DebugLog.e) {
            DebugLog.b("PlayerStoryView", "adjustPlayerLayoutParams : " + requester);
        }
        isPlayerLayoutExpanded = requester;
        // The container's parent must give it LinearLayout.LayoutParams, or the casts in both
        // branches throw ClassCastException.
        if (requester) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            if (layoutParams.height == LinearLayout.LayoutParams.MATCH_PARENT) {
                double screenHeight = (double) DisplayUtils.getScreenHeight();
                // The height is derived only from MATCH_PARENT, so repeated expand calls do not
                // shrink it again. With DisplayUtils.getScreenHeight() = 2000, the height becomes 1960.
                layoutParams.height = (int) (screenHeight * 0.98);
                playerContainer.setLayoutParams(layoutParams);
            }
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            // Restoring does nothing when the height is already MATCH_PARENT, which avoids a
            // needless layout pass.
            if (layoutParams.height == LinearLayout.LayoutParams.MATCH_PARENT) {
                return;
            }
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            playerContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * commentPanel closes the sheet when tapped, and commentContainer is the rounded view that
     * hosts RemixCommentFragment and slides in and out.
     */
    private void initCommentLayout() {
        commentPanel = (FrameLayout) findViewById(com.zaltatro.android.remix.R.id.eyl);
        commentContainer = (RoundedSkinMainFrameLayout) findViewById(com.zaltatro.android.remix.R.id.eym);
        initLyricCommentClick();
    }

    private void initQueueLayout() {
        queuePanel = (FrameLayout) findViewById(com.zaltatro.android.remix.R.id.lok);
        queueContainer = (RoundedSkinMainFrameLayout) findViewById(com.zaltatro.android.remix.R.id.lol);
        initQueueClick();
    }

    private void initQueueClick() {
        // Tapping the queue panel closes it. The tracking call is wrapped, so a collector failure
        // cannot stop the close.
        queuePanel.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                hideQueuePanel();
            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });
        // A 0 dp radius leaves the queue sheet's corners square, while the comment sheet gets 15
        // dp top corners.
        int radius = DisplayUtils.dip2px(getActivity(), 0.0F);
        queueContainer.setCornerRadii(radius, radius, 0, 0);
    }

    /**
     * The queue fragment is created on first use and refreshed through a() on later opens.
     * isQueueShowing is cleared again by hideQueuePanel.
     */
    private void showQueue() {
        isQueueShowing = true;
        queuePanel.setVisibility(View.VISIBLE);
        if (queueFragment == null) {
            showQueueFragment();
        } else {
            queueFragment.a();
        }
        RemixTraceTask view = new RemixTraceTask(com.zaltatro.android.app.remixflutter.a_2.K);
        view.svar1 = "当前列表";
        com.zaltatro.datacollect.DataReporter.reportTrace(view);

        // The 100 ms post lets the panel just made VISIBLE lay out before slideInView reads
        // container.getHeight() as the start offset. With a height of 0, the sheet would only fade
        // in without sliding.
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                slideInView(queueContainer, false);
            }
        }, 100L);
    }

    private void initLyricCommentClick() {
        commentPanel.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                hideCommentPanel();
            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });
        int radius = DisplayUtils.dip2px(getActivity(), 15.0F);
        commentContainer.setCornerRadii(radius, radius, 0, 0);
    }

    /**
     * Opens the comment sheet. First use creates the fragment with the current time. Later opens
     * pass the barrage, if any, set the time and scroll to it. Page swiping stays disabled until
     * hideCommentPanel enables it again.
     */
    private void showCommentPanel(boolean slideDown, MusicBarrageResultEntity.BarrageDataBean.BarrageContentBean barrage) {
        isCommentShowing = true;
        commentPanel.setVisibility(View.VISIBLE);
        if (commentFragment == null) {
            initCommentFragment(barrage);
        } else {
            if (barrage != null) commentFragment.setBarrage(barrage);
            // currentPosition is in milliseconds: 75500 ms becomes 75 seconds, since the float
            // division gives 75.5 and the cast drops the fraction.
            long currentTime = (long) (currentPosition / 1000F);
            commentFragment.setTime(currentTime);
            commentFragment.scrollToCurrent();
        }
        getDelegate().setSlideEnabled(this, false);
        // Points the barrage agent manager at the current page's D member; without a holder,
        // setCurrentAgent is not called.
        RemixPlayerViewAdapterV5.b_2 holder = viewPagerAdapter.a(viewPager.getCurrentItem());
        if (holder != null) {
            com.zaltatro.android.app.remixflutter.comment.view.BarrageAgentManager.getInstance().setCurrentAgent(holder.D);
        }

        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                slideInView(commentContainer, slideDown);
            }
        }, 100L);
    }

    /**
     * The arguments carry the time in seconds and, for a tapped barrage, its author's nickname and
     * its id.
     */
    private void initCommentFragment(MusicBarrageResultEntity.BarrageDataBean.BarrageContentBean barrage) {
        commentFragment = new RemixCommentFragment();
        long currentTime = (long) (currentPosition / 1000F);
        Bundle args = new Bundle();
        args.putLong("time", currentTime);
        if (barrage != null) {
            args.putString("user_name", barrage.getNickname());
            args.putInt("id", barrage.getId());
        }
        commentFragment.setArguments(args);
        // commit() schedules the transaction to run later on the main thread; onFragmentFirstStart
        // is then called directly on the new fragment.
        getChildFragmentManager().beginTransaction().replace(com.zaltatro.android.remix.R.id.eym, commentFragment).commit();
        commentFragment.onFragmentFirstStart();
    }

    private void showQueueFragment() {
        queueFragment = new RemixPlayQueueFragment();
        Bundle args = new Bundle();
        args.putInt("comment_count", barrageCount);
        queueFragment.setArguments(args);
        getChildFragmentManager().beginTransaction().replace(com.zaltatro.android.remix.R.id.lol, queueFragment).commit();
        queueFragment.onFragmentFirstStart();
    }

    /**
     * Slides the sheet up from its own height to its place while fading it from 0 to 1, both over
     * 300 ms. fillAfter keeps the final position, and the container is made visible when the
     * animation starts.
     */
    private void slideInView(View container, boolean slideDown) {
        // 第一个动画：向上滑动
        TranslateAnimation moveUp = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, container.getHeight(), Animation.ABSOLUTE, 0);
        moveUp.setDuration(300);
        moveUp.setFillAfter(true);

        // 第二个动画：透明度从0到1
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300);

        // 创建动画集合
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(moveUp);
        animationSet.addAnimation(fadeIn);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        container.startAnimation(animationSet);
    }

    private void hideCommentPanel() {
        isCommentShowing = false;
        hideSoftInput();
        // Re-enables page swiping, which showCommentPanel disabled.
        getDelegate().setSlideEnabled(this, true);
        slideOutView(commentContainer, 1);
        if (commentFragment != null) {
            commentFragment.scrollToCurrent();
        }
        // MessageHandler skips the loading animation while comments are showing, so buffering is
        // checked again once they close.
        updateBufferingState();
    }

    private void hideQueuePanel() {
        isQueueShowing = false;
        hideSoftInput();
        // While playback is paused, the current page gets its paused state back as the queue
        // closes.
        if (!PlaybackServiceUtil.isPlaying()) viewPagerAdapter.b(viewPager.getCurrentItem());
        slideOutView(queueContainer, 2);
    }

    /**
     * Reverse of slideInView. When the animation ends, the sheet and its outer panel are set to
     * GONE: isComment 1 selects the comment panel and any other value the queue panel.
     */
    private void slideOutView(View container, int isComment) {
        // 第一个动画：向下滑动
        TranslateAnimation moveDown = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, container.getHeight());
        moveDown.setDuration(300);
        moveDown.setFillAfter(true);

        // 第二个动画：透明度从1到0
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(300);

        // 创建动画集合
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(moveDown);
        animationSet.addAnimation(fadeOut);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.GONE);
                if (isComment == 1) {
                    commentPanel.setVisibility(View.GONE);
                } else {
                    queuePanel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        container.startAnimation(animationSet);
    }

    @Override
    public void onInitSoftInputMode() {
        getActivity().getWindow().setSoftInputMode(50);
    }

    private void initSongTitleViews() {
        songNameView = (KGMarqueeTextView3) findViewById(com.zaltatro.android.remix.R.id.f60);
        songNameView.setTextColor(getContext().getResources().getColor(com.zaltatro.android.remix.R.color.a5h));
        artistNameView = (TextView) findViewById(com.zaltatro.android.remix.R.id.f63);
        artistNameView.setTextColor(getContext().getResources().getColor(com.zaltatro.android.remix.R.color.a5h));

        songNameView.setText("");
        artistNameView.setText("");
    }

    /**
     * onInfo with status 28 reports the time since openTime to ApmReporter, sets openTime to 0 and
     * reloads the wave data; metachanged starts a new interval.
     */
    private void initProgressListener() {
        openTime = System.currentTimeMillis();
        PlaybackServiceUtil.addPlayStateListener(new com.zaltatro.common.player.base.PlayerEventAdapter() {
            @Override
            public void onInfo(int status, int error) throws RemoteException {
                super.onInfo(status, error);
                if (status == 28) {
                    ApmReporter.reportCompleted(ApmReporter.codeIo,
                            System.currentTimeMillis() - openTime);
                    openTime = 0L;
                    updateWaveProgressData();
                }
            }
        });
        // Loads the wave data once now, in case the service already has it.
        updateWaveProgressData();
    }

    /**
     * f6e is routed by handleViewClick to onDownloadClicked. playIcon goes to onShareClicked,
     * which toggles the favorite state.
     */
    private void initPlayerButtons() {
        backButton = (KGTransImageButton) findViewById(com.zaltatro.android.remix.R.id.f5z);
        backButton.setOnClickListener(this);
        playIcon = (ImageView) findViewById(com.zaltatro.android.remix.R.id.f6f);
        findViewById(com.zaltatro.android.remix.R.id.f6e).setOnClickListener(this);
        playIcon.setOnClickListener(this);
    }

    private void initNextPrevButtons() {
        closeButton = (KGTransImageButton) findViewById(com.zaltatro.android.remix.R.id.loi);
        shareTopButton = (KGTransImageButton) findViewById(com.zaltatro.android.remix.R.id.loj);
        closeButton.setOnClickListener(this);
        shareTopButton.setOnClickListener(this);
    }

    private void initTitleViews() {
        titleText = (TextView) findViewById(com.zaltatro.android.remix.R.id.lo1);
        artistText = (TextView) findViewById(com.zaltatro.android.remix.R.id.lo2);
        playPauseButton = (KGTransImageButton) findViewById(com.zaltatro.android.remix.R.id.lo3);
        playPauseButton.setOnClickListener(this);
    }

    /**
     * The like icon is set at once from FavTagHelper.isFavorite; updateLikeButtonState later
     * refreshes it with the same test.
     */
    private void initActionButtons() {
        likeButton = (KGTransImageButton) findViewById(com.zaltatro.common.R.id.remix_player_like);
        playModeButton = (KGTransImageButton) findViewById(com.zaltatro.android.remix.R.id.lob);
        likeTurnOffButton = (KGTransImageButton) findViewById(com.zaltatro.android.remix.R.id.lo7);
        shareButton = (KGTransImageButton) findViewById(com.zaltatro.android.remix.R.id.lo9);
        controlGroup = (Group) findViewById(com.zaltatro.android.remix.R.id.lo6);
        downloadIcon = (ImageView) findViewById(com.zaltatro.android.remix.R.id.lod);
        queueButton = (KGTransImageButton) findViewById(com.zaltatro.android.remix.R.id.loc);
        barrageCountText = (TextView) findViewById(com.zaltatro.android.remix.R.id.lo8);
        KGMusicWrapper currentMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (currentMusic != null) {
            boolean isExit = FavTagHelper.isFavorite(currentMusic.getHash(), currentMusic.getMixId());
            likeButton.setImageResource(isExit ? com.zaltatro.android.remix.R.drawable.fcb : com.zaltatro.android.remix.R.drawable.fcg);
        }

        updatePlayModeIcon();
        playModeButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        likeTurnOffButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        queueButton.setOnClickListener(this);
        // Read from a stored setting; noopInitLike sets that setting to true.
        isDownloadHidden = com.zaltatro.common.q.b_2.a().dB();
        if (!isDownloadHidden) {
            downloadIcon.setVisibility(View.VISIBLE);
        } else {
            downloadIcon.setVisibility(View.GONE);
        }
    }

    /**
     * REPEAT_SINGLE shows fcj, RANDOM shows fci and any other mode fch; handleViewClick uses the
     * same icons when it cycles the mode.
     */
    private void updatePlayModeIcon() {
        int playModeIcon = PlaybackServiceUtil.getPlayMode() == PlayMode.REPEAT_SINGLE ? com.zaltatro.android.remix.R.drawable.fcj
                : PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM ? com.zaltatro.android.remix.R.drawable.fci
                : com.zaltatro.android.remix.R.drawable.fch;
        playModeButton.setImageResource(playModeIcon);
    }

    /**
     * Puts the current page into its paused (b) or playing (c) state before toggling, so the page
     * already shows the requested state while the service catches up.
     */
    private void setPageState(boolean isPlaying) {
        if (!isPlaying) {
            viewPagerAdapter.b(viewPager.getCurrentItem());
        } else {
            viewPagerAdapter.c(viewPager.getCurrentItem());
        }
        com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportFunction(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAYER_PLAY_CLICK);
        togglePlay();
    }

    /**
     * Refills the current and neighbor pages with animation; the receiver calls it when the queue
     * is reloaded.
     */
    private void refreshAllPages() {
        notifyPageChange(true);
    }

    private void initViewPager() {
        viewPager = (PlayerViewPager) findViewById(com.zaltatro.android.remix.R.id.loa);
        viewPagerAdapter = new RemixPlayerViewAdapterV5(getContext(), viewPager);
        viewPager.setAdapter(viewPagerAdapter);
        // The adapter picks the starting item, and lastSelectPosition is set to the same value, so
        // the first swipe is compared with the real start rather than 0.
        viewPager.setCurrentItem(viewPagerAdapter.a());
        lastSelectPosition = viewPagerAdapter.a();
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPagerAdapter.a(new RemixPlayerViewAdapterV5.a_2() {
            @Override
            public void a(int count) {
                if (DebugLog.e) {
                    DebugLog.b("ply", "onGetBarrageCounts :" + count);
                }
                // Count badge: a count of 0 or less makes it INVISIBLE, which keeps its space; a
                // count above 999 shows "999+" (1500 gives "999+"); any other count is shown as
                // is. A queue fragment that already exists gets the same count.
                barrageCount = count;
                if (count <= 0) {
                    barrageCountText.setVisibility(View.INVISIBLE);
                } else {
                    barrageCountText.setVisibility(View.VISIBLE);
                    barrageCountText.setText(count > 999 ? "999+" : "" + count);
                }
                if (queueFragment != null) {
                    queueFragment.a(count);
                }
            }

            @Override
            public void a(MusicBarrageResultEntity.BarrageDataBean.BarrageContentBean barrageContentBean) {
                showCommentPanel(true, barrageContentBean);
            }

            // Backward swipe from the page. With a one-song queue, the pager is not moved and the
            // service is asked for the previous song directly. Otherwise, moving the pager lets
            // pageChangeListener ask once scrolling settles.
            @Override
            public void a() {
                hasSwiped = true;
                if (PlaybackServiceUtil.getQueueSize() == 1) {
                    refreshNeighborViewsAll();
                    shouldAnimate = false;
                    playPrevSongFromMessage();
                    hideBarrageBadge();
                    return;
                }
                // hideBarrageBadge runs after setCurrentItem, so it hides the x view of the page
                // just moved to.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                hideBarrageBadge();
            }

            @Override
            public void b() {
                hasSwiped = true;
                if (PlaybackServiceUtil.getQueueSize() == 1) {
                    refreshNeighborViewsAll();
                    shouldAnimate = false;
                    playNextSong();
                    hideBarrageBadge();
                    return;
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                hideBarrageBadge();
            }

            @Override
            public void c() {
                setPageState(true);
            }

            // The first tap starts a lyric load and does not enter full screen. A later tap, once
            // the lyric view reports loaded, shows full-screen lyrics.
            @Override
            public void d() {
                if (!lyricView.isLoaded()) {
                    loadLyricAndShow();
                } else {
                    toggleLyricFullScreen(true);
                }
            }

            @Override
            public void f() {
                isPressPausePlay = false;
                setPageState(false);
            }

            // Seeking on the page resumes playback if it was paused, then reports the seek.
            @Override
            public void h() {
                if (!PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.play(1);
                }
                com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportFunction(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAYER_SEEK);
            }

            // The singer list from the page opens a dialog. Choosing a singer requires login and
            // opens the Flutter artist route for that singer id, with neither tab bar nor play
            // bar.
            @Override
            public void a(List<com.zaltatro.android.netmusic.bills.singer.entity.SingerBill> singerList) {
                com.zaltatro.android.app.remixflutter.view.dialog.SingerBillDialog.OnBillSelectedListener authorClickListener = new com.zaltatro.android.app.remixflutter.view.dialog.SingerBillDialog.OnBillSelectedListener() {
                    @Override
                    public void onBillSelected(com.zaltatro.android.netmusic.bills.singer.entity.SingerBill author) {
                        if (!com.zaltatro.common.environment.CommonEnvManager.isLogin()) {
                            NavigationUtils.startLoginFragment(RemixPlayerPageFragmentV2.this.getContext(), "其他");
                            return;
                        }
                        Map<String, Object> params = new HashMap<>();
                        params.put("art_author_id", String.valueOf(author.singerId));
                        params.put("key_is_auto_play", false);
                        params.put("art_page_source", "1");
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(FlutterContainerFragment.showTabBarKey, false);
                        bundle.putBoolean(FlutterContainerFragment.showPlayBarKey, false);
                        NavigationUtils.startFlutterWithBundle(com.zaltatro.android.app.remixflutter.FlutterConstants.TabIdentifiers.ARTIST_ROUTE, params, 0, bundle);
                    }
                };
                com.zaltatro.android.app.remixflutter.view.dialog.SingerBillDialog dialog = new com.zaltatro.android.app.remixflutter.view.dialog.SingerBillDialog(getActivity(),
                        authorClickListener, singerList);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }

            @Override
            public void a(double progress) {
            }

            @Override
            public void e() {
            }

            @Override
            public void g() {
            }
        });
    }

    /**
     * Realigns every cached holder after a page change: offset = map key minus the current item,
     * progress reset to 0, and the holder at offset 0 gets a(true). Keys 4, 5 and 6 with current
     * item 5 give offsets -1, 0 and 1.
     */
    private void refreshNeighborViewsAll() {
        for (Map.Entry<Integer, RemixPlayerViewAdapterV5.b_2> entry : viewPagerAdapter.b().entrySet()) {
            entry.getValue().a(entry.getKey().intValue() - viewPager.getCurrentItem());
            entry.getValue().a(0.0);
            if (entry.getValue().a() == 0) {
                entry.getValue().a(true);
            }
        }
    }

    /**
     * Real queue index of the current page; MessageHandler uses it for message 96.
     */
    public int getCurrentPageIndex() {
        return getViewPagerRealIndex();
    }

    /**
     * Runs PlaybackServiceUtil.playByIndex(index) off the main thread and keeps the Subscription, so
     * onDestroyView can release it.
     */
    private void openSongByIndex(int index) {
        openSongSubscription = e_2.a(new e_2.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                PlaybackServiceUtil.playByIndex(index);
                if (DebugLog.e) {
                    DebugLog.b("comment_rmx", "openSongsByIndex : " + index);
                }
                subscriber.onCompleted();
            }
        }).e(1L, TimeUnit.SECONDS).b(Schedulers.io()).h();
    }

    /**
     * next() runs on a ThreadUtils worker and only once the service is initialized; 134 is passed
     * through unchanged.
     */
    private void playNextSong() {
        System.currentTimeMillis();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (PlaybackServiceUtil.isInitialized()) {
                    PlaybackServiceUtil.next(134);
                }
            }
        });
    }

    /**
     * Same as playNextSong, but calls previous(120).
     */
    private void playPrevSongFromMessage() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (PlaybackServiceUtil.isInitialized()) {
                    PlaybackServiceUtil.previous(120);
                }
            }
        });
    }

    /**
     * Loads the singers of the given song and shows their avatars.
     */
    public void loadSongLyricAsync(final KGMusicWrapper wrapper) {
        singerAvatarSubscription = e_2.a(new e_2.OnSubscribe<List<com.zaltatro.android.netmusic.bills.singer.entity.SingerBill>>() {
            @Override
            public void call(Subscriber<? super List<com.zaltatro.android.netmusic.bills.singer.entity.SingerBill>> subscriber) {
                com.zaltatro.android.netmusic.bills.singer.d.a_2.a_3 attachInfo = new com.zaltatro.android.netmusic.bills.singer.d.a_2.a_3(
                        wrapper.getHash(), wrapper.getDisplayName(), wrapper.getMixId());
                subscriber.onNext(com.zaltatro.android.netmusic.bills.singer.d.a_2.a(attachInfo.b, attachInfo.c, attachInfo.a));
                subscriber.onCompleted();
            }
        }).b(Schedulers.io()).a(AndroidSchedulers.mainThread()).a(new Action1<List<com.zaltatro.android.netmusic.bills.singer.entity.SingerBill>>() {
            @Override
            public void call(List<com.zaltatro.android.netmusic.bills.singer.entity.SingerBill> singerList) {
                // An empty result keeps the avatars already shown. Errors go to the empty error
                // action below, which leaves the page unchanged.
                if (com.zaltatro.common.utils.CollectionUtils.isNotEmpty(singerList)) {
                    showSingerAvatars(singerList);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * Hides the current page's x view when a song is loaded and the page has a holder.
     */
    private void hideBarrageBadge() {
        if (PlaybackServiceUtil.getCurKGMusicWrapper() != null && viewPagerAdapter.a(viewPager.getCurrentItem()) != null) {
            viewPagerAdapter.a(viewPager.getCurrentItem()).x.setVisibility(View.GONE);
        }
    }

    /**
     * The buffering state shows only for a buffering song whose source is 1. canUpdatePlayState is
     * set to the opposite, so playstatechanged broadcasts are ignored while that buffering lasts.
     */
    public void updateBufferingState() {
        KGSong currentSong = PlaybackServiceUtil.getCurKGSong();
        if (PlaybackServiceUtil.isBuffering() && currentSong != null && currentSong.getSongSource() == 1) {
            showBufferingState(true);
            canUpdatePlayState = false;
        } else {
            showBufferingState(false);
            canUpdatePlayState = true;
        }
    }

    /**
     * Acts only while this page is the current fragment. A suppressed listen panel hides the
     * loading view. Otherwise any pending show is cancelled and, when buffering, posted again 2000
     * ms ahead: buffering that ends after 1.5 s removes the message before the animation appears.
     */
    private void showBufferingState(boolean isBuffering) {
        if (getCurrentFragment() instanceof RemixPlayerPageFragmentV2) {
            if (PlaybackServiceUtil.isListenPanelSuppressed()) {
                hideLoadingAnimation();
                return;
            }

            messageHandler.removeMessages(88);

            if (DebugLog.e) {
                DebugLog.b("rmx", "loading song buffering.... " + isBuffering);
            }
            if (isBuffering) {
                // 缓冲超过 2 秒才显示 loading
                messageHandler.sendEmptyMessageDelayed(88, 2000L);
            } else {
                hideLoadingAnimation();
            }
        }
    }

    /**
     * One receiver instance handles every action below. PlayerReceiver.onReceive dispatches on the
     * action, and the unregister call in onDestroyView ends delivery.
     */
    private void registerReceiver() {
        playerReceiver = new PlayerReceiver(this, "RemixPlayerPageFragment");
        IntentFilter iF = new IntentFilter();
        iF.addAction("com.zaltatro.android.music.musicservicecommand.change_avatar_album_screen");
        iF.addAction("com.zaltatro.android.music.avatarfullscreenchanged");
        iF.addAction("com.zaltatro.android.music.playstatechanged");
        iF.addAction("com.zaltatro.android.music.metachanged");
        iF.addAction("com.zaltatro.android.music.meta.had.changed");
        iF.addAction("com.zaltatro.android.music.changeto_stopstate");
        iF.addAction("com.zaltatro.android.music.playmodechanged");
        iF.addAction("com.zaltatro.android.action.myfav_fastcache_changed");
        iF.addAction("android.intent.action.cloudmusic.success");
        iF.addAction("com.zaltatro.android.cloud_music_delete_success");
        //下载
        iF.addAction("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH");
        iF.addAction("com.zaltatro.android.action.download_complete");
        //本地音乐删除
        iF.addAction("com.zaltatro.android.action.local_audio_change");
        iF.addAction("com.zaltatro.android.music.lyrstartload");
        iF.addAction("com.zaltatro.android.music.lyrloadsuccess");
        iF.addAction("com.zaltatro.android.music.lyrloadfail");
        //睡眠定时器停止播放
        iF.addAction("music_alarm_stop_action");
        iF.addAction("music_alarm_click_next_after_timing");
        iF.addAction("com.zaltatro.android.action.sleep.alarm.timer");
        iF.addAction("com.zaltatro.android.action.play.fee.song.error");
        iF.addAction("com.zaltatro.android.music.SYNC_LYRIC_DATA");
        iF.addAction("com.zaltatro.android.buffering_resume_play");
        iF.addAction("com.zaltatro.android.play_buffering");
        iF.addAction("com.zaltatro.android.music.startbuffer");
        iF.addAction("com.zaltatro.android.cancel_buffering");
        iF.addAction("com.zaltatro.android.music.reload_queue_change");
        com.zaltatro.common.broadcast.BroadcastHelper.registerReceiver(playerReceiver, iF);
    }

    /**
     * Sets the current song's lyric state: 1 when the lyric manager holds no data or no words, 0
     * otherwise. This is the same choice updateLyricForSong makes when lyrics are visible.
     */
    private void refreshCurrentLyricState() {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper != null) {
            com.zaltatro.framework.lyric.LyricManager lyricHelper = com.zaltatro.framework.lyric.LyricManager.getInstance();
            if (lyricHelper.getLyricData() == null) {
                viewPagerAdapter.a(wrapper.getMixId(), 1);
            } else if (com.zaltatro.android.app.lyrics_video.util.LyricsUtil.isEmpty(lyricHelper.getLyricData().getWords())) {
                viewPagerAdapter.a(wrapper.getMixId(), 1);
            } else {
                viewPagerAdapter.a(wrapper.getMixId(), 0);
            }
        }
    }

    /**
     * MessageHandler passes the formatted position text as minutes and the duration text as
     * seconds. Both go to the page and to the title and artist text views.
     */
    private void updatePageInfo(int currentIndex, String minutes, String seconds, long time) {
        viewPagerAdapter.a(currentIndex, minutes, seconds, time);
        titleText.setText(minutes);
        artistText.setText(seconds);
    }

    private void updatePageProgress(int currentIndex, double prog) {
        viewPagerAdapter.a(currentIndex, prog);
    }

    /**
     * Searches and loads lyrics for the current song off the main thread, then installs them in
     * LyricManager on the main thread. The page's lyric state is 3 while loading, 0 on success and
     * 1 on any failure. Each attempt is timed through lyricLoadStartTime for ApmReporter.
     */
    private void loadLyricAndShow() {
        final long songId = PlaybackServiceUtil.getCurrentMixSongId();
        viewPagerAdapter.a(songId, 3);

        // Counts attempts. After the second failure the count goes back to 0, and metachanged also
        // resets it.
        loadRetryCount++;
        final KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();

        lyricLoadStartTime = System.currentTimeMillis();

        // Kept so onDestroyView can unsubscribe a load that is still running when the view goes
        // away.
        lyricLoadSubscription = e_2.a(new e_2.OnSubscribe<com.zaltatro.framework.lyric.LyricInfo>() {
            @Override
            public void call(Subscriber<? super com.zaltatro.framework.lyric.LyricInfo> subscriber) {
                if (wrapper == null) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }
                // The search key is "singer - song", for example "A - B" for singer A and song B,
                // plus the duration, hash and mix id.
                com.zaltatro.framework.lyric.search.LyricSearcher lyricSearch = new com.zaltatro.framework.lyric.search.LyricSearcher(
                        wrapper.getSingerName() + " - " + wrapper.getSongName(), wrapper.getDuration(), wrapper.getHash(), wrapper.getMixId());
                ArrayList<com.zaltatro.framework.lyric.search.LyricCandidate> tempData = lyricSearch.search(false);
                // A search error is reported as E1/01 with the elapsed time and ends the attempt
                // with no lyrics.
                if (lyricSearch.hasError()) {
                    if (DebugLog.e) {
                        DebugLog.b("rmx", "ismDownloadException");
                    }
                    ApmReporter.reportSuccess(ApmReporter.codeServer,
                            "E1", "01", "", System.currentTimeMillis() - lyricLoadStartTime);
                    lyricLoadStartTime = 0L;
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }
                if (tempData.size() == 0) {
                    if (DebugLog.e) {
                        DebugLog.b("rmx", "tempData.size() == 0");
                    }
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }
                // Only the first candidate of the search result is loaded.
                com.zaltatro.framework.lyric.search.LyricCandidate optionBean = tempData.get(0);
                if (optionBean == null) {
                    if (DebugLog.e) {
                        DebugLog.b("rmx", "LyricMoreOptionBean == null");
                    }
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }
                // A minimal KGSong with audio id, display name, hash and duration is wrapped and
                // handed to the loader in place of the full wrapper.
                KGSong kgSong = new KGSong("");
                kgSong.setAudioId((int) wrapper.getAudioId());
                kgSong.setDisplayName(wrapper.getDisplayName());
                kgSong.setHash(wrapper.getHash());
                kgSong.setDuration(wrapper.getDuration());
                // Created on the first load and reused by later ones.
                if (lyricLoader == null) {
                    lyricLoader = new com.zaltatro.android.lyric.control.LyricLoader();
                }
                if (DebugLog.e) {
                    DebugLog.b("rmx", "run: loadLyric");
                }
                lyricLoader.loadLyric(optionBean.getSinger(), optionBean.getSong(), "" + optionBean.getId(), optionBean.getAccessKey(), optionBean.getFormat(),
                        optionBean.getDuration(), new KGMusicWrapper(kgSong.toKGMusic(), ""), false, new com.zaltatro.android.lyric.control.LyricLoader.Callback() {
                    @Override
                    public void onSuccess(com.zaltatro.framework.lyric.LyricInfo lyricInfo, com.zaltatro.framework.lyric.search.LyricCandidate searchBean) {
                        if (DebugLog.e) {
                            DebugLog.b("rmx", "loadLyric onLoaded");
                        }
                        // Success needs a non-null result without hasError. Anything else is
                        // reported as E1/02 with the result's errorCode, or 0 when the result is
                        // null.
                        if (lyricInfo != null && !lyricInfo.hasError) {
                            subscriber.onNext(lyricInfo);
                            subscriber.onCompleted();
                            ApmReporter.reportCompleted(ApmReporter.codeServer,
                                    System.currentTimeMillis() - lyricLoadStartTime);
                            lyricLoadStartTime = 0L;
                        } else {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                            int errcode = lyricInfo != null ? lyricInfo.errorCode : 0;
                            ApmReporter.reportSuccess(ApmReporter.codeServer,
                                    "E1", "02", String.valueOf(errcode),
                                    System.currentTimeMillis() - lyricLoadStartTime);
                            lyricLoadStartTime = 0L;
                        }
                    }

                    @Override
                    public void onError(Exception e, com.zaltatro.framework.lyric.record.LyricFailureInfo searchResult) {
                        if (DebugLog.e) {
                            DebugLog.b("rmx", "loadLyric onError");
                        }
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                        // Only exceptions of type c.i carry a code and are reported; other
                        // exceptions end the attempt without a report.
                        if (e instanceof c.i) {
                            int errCode = ((c.i) e).a();
                            ApmReporter.reportSuccess(ApmReporter.codeServer,
                                    "E1", "02", String.valueOf(errCode),
                                    System.currentTimeMillis() - lyricLoadStartTime);
                            lyricLoadStartTime = 0L;
                        }
                    }

                    @Override
                    public void onFail(com.zaltatro.framework.lyric.record.LyricFailureInfo searchResult) {
                        if (DebugLog.e) {
                            DebugLog.b("rmx", "loadLyric onParseError");
                        }
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                        // A parse failure is reported as E4/02 with the failure reason, or an
                        // empty string when there is no failure info.
                        ApmReporter.reportSuccess(ApmReporter.codeServer,
                                "E4", "02", searchResult != null ? searchResult.getErrorReason() : "",
                                System.currentTimeMillis() - lyricLoadStartTime);
                        lyricLoadStartTime = 0L;
                    }

                    @Override
                    public void onUpdate(com.zaltatro.framework.lyric.LyricInfo lyricInfo, com.zaltatro.framework.lyric.search.LyricCandidate searchBean) {
                    }
                });
            }
        }).b(Schedulers.io()).a(AndroidSchedulers.mainThread()).a(new Action1<com.zaltatro.framework.lyric.LyricInfo>() {
            @Override
            public void call(com.zaltatro.framework.lyric.LyricInfo lyricInfo) {
                // Runs on the main thread. The lyric manager gets the data, the service's current
                // position and a refresh, so the highlighted line matches playback at once.
                if (lyricInfo != null) {
                    com.zaltatro.framework.lyric.LyricManager lyricHelper = com.zaltatro.framework.lyric.LyricManager.getInstance();
                    lyricHelper.setLyricData(lyricInfo.lyricData);
                    lyricHelper.setCurrentTime(PlaybackServiceUtil.getCurrentPosition());
                    lyricHelper.refresh();
                    viewPagerAdapter.a(songId, 0);
                } else if (loadRetryCount == 2) {
                    loadRetryCount = 0;
                    viewPagerAdapter.a(songId, 1);
                } else {
                    viewPagerAdapter.a(songId, 1);
                }
            }
        }, new Action1<Throwable>() {
            // An error anywhere in the chain also leaves the page at state 1.
            @Override
            public void call(Throwable throwable) {
                viewPagerAdapter.a(songId, 1);
            }
        });
    }

    /**
     * Tapping like toggles the favorite through onShareClicked, which holds the login check and
     * the debounce.
     */
    private void onLikeClicked() {
        onShareClicked();
    }

    /**
     * Reached from the lo7 button. It stores the setting that hides the download icon, hides the
     * icon now, and opens the comment sheet with no barrage selected.
     */
    private void noopInitLike() {
        com.zaltatro.common.q.b_2.a().ao(true);
        isDownloadHidden = true;
        downloadIcon.setVisibility(View.GONE);
        showCommentPanel(false, (MusicBarrageResultEntity.BarrageDataBean.BarrageContentBean) null);
    }

    /**
     * A collapse by sliding is reported here, unless the back or close button started it and has
     * already reported.
     */
    @Override
    public void onSlideAfterAnimationCallback(boolean isComingIn) {
        super.onSlideAfterAnimationCallback(isComingIn);
        if (!isExiting) {
            com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportFunction(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAY_PAGE_COLLAPSE);
        }
    }

    /**
     * Dispatches clicks by view id. Some ids share a branch: f5z and loi close the page, and f62
     * and loj share the song.
     */
    public void handleViewClick(View view) {
        switch (view.getId()) {
            case com.zaltatro.android.remix.R.id.f5s:
                shareCurrentSongAction();
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.common.statistics.trace.task.StatisticsEvent(KGCommonApplication.getContext(), com.zaltatro.common.statistics.trace.StatisticsKeys.REMIX_PLAYER_COUNTERSIGN));
                break;
            case com.zaltatro.android.remix.R.id.f5z:
            case com.zaltatro.android.remix.R.id.loi:
                isExiting = true;
                com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportFunction(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAY_PAGE_COLLAPSE);
                finish();
                break;
            case com.zaltatro.android.remix.R.id.f62:
            case com.zaltatro.android.remix.R.id.loj:
                shareCurrentSong();
                break;
            case com.zaltatro.android.remix.R.id.f6e:
                onDownloadClicked();
                break;
            case com.zaltatro.android.remix.R.id.f6f:
                onShareClicked();
                break;
            case com.zaltatro.common.R.id.remix_player_like:
                // The report is chosen from the state before the toggle: a song that is already a
                // favorite reports PLAYER_UNLIKE.
                if (FavTagHelper.isFavorite(PlaybackServiceUtil.getHashvalue(), PlaybackServiceUtil.getCurrentMixSongId())) {
                    com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportSource(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAYER_UNLIKE, "2");
                } else {
                    com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportSource(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAYER_LIKE, "2");
                }
                onLikeClicked();
                break;
            case com.zaltatro.android.remix.R.id.lnj:
                togglePlay();
                break;
            case com.zaltatro.android.remix.R.id.lnn:
                // With a one-song queue, the service is asked directly instead of moving the
                // pager, and the method returns rather than breaking.
                if (PlaybackServiceUtil.getQueueSize() == 1) {
                    refreshNeighborViewsAll();
                    shouldAnimate = false;
                    playPrevSongFromMessage();
                    return;
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case com.zaltatro.android.remix.R.id.lno:
                togglePlay();
                break;
            case com.zaltatro.android.remix.R.id.lnp:
                if (PlaybackServiceUtil.getQueueSize() == 1) {
                    refreshNeighborViewsAll();
                    shouldAnimate = false;
                    playNextSong();
                    return;
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            case com.zaltatro.android.remix.R.id.lo3:
                com.zaltatro.common.environment.UserPrefs.setKey188Enabled(true);
                // The icon is set from the state before the toggle: playing shows fco and paused
                // shows fcm, the icons updateSongInfo uses for paused and playing. The button
                // therefore already shows the state being requested.
                if (PlaybackServiceUtil.isPlaying()) {
                    playPauseButton.setImageDrawable(getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.fco));
                } else {
                    playPauseButton.setImageDrawable(getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.fcm));
                }
                togglePlay();
                break;
            case com.zaltatro.android.remix.R.id.lo7:
                com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportFunction(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAYER_COMMENT);
                noopInitLike();
                break;
            case com.zaltatro.android.remix.R.id.lo9:
                com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportFunction(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAYER_SHARE);
                shareCurrentSong();
                break;
            // Cycles the play mode from REPEAT_ALL to 2, from REPEAT_SINGLE to 3 and from anything
            // else to 1. The icons shown in turn are the ones updatePlayModeIcon uses for
            // REPEAT_SINGLE and RANDOM, then the default icon. Each step sends a trace with its
            // mode label and a page event with a = 2 and b = 1, 2 or 0.
            case com.zaltatro.android.remix.R.id.lob: {
                RemixTraceTask playmodeTraceTask = new RemixTraceTask(com.zaltatro.android.app.remixflutter.a_2.H);
                playmodeTraceTask.mixsongid = String.valueOf(PlaybackServiceUtil.getCurrentMixSongId());
                playmodeTraceTask.hash = PlaybackServiceUtil.getHashvalue();
                com.zaltatro.datacollect.DataReporter.reportTrace(playmodeTraceTask);

                com.zaltatro.android.app.remixflutter.view.c_2 pageEvent = new com.zaltatro.android.app.remixflutter.view.c_2();
                if (PlaybackServiceUtil.getPlayMode() == PlayMode.REPEAT_ALL) {
                    PlaybackServiceUtil.setPlayMode(2);
                    playModeButton.setImageResource(com.zaltatro.android.remix.R.drawable.fcj);
                    pageEvent.a = 2;
                    pageEvent.b = 1;
                    RemixTraceTask modelreplayTrackTask = new RemixTraceTask(com.zaltatro.android.app.remixflutter.a_2.I);
                    modelreplayTrackTask.mixsongid = String.valueOf(PlaybackServiceUtil.getCurrentMixSongId());
                    modelreplayTrackTask.hash = PlaybackServiceUtil.getHashvalue();
                    modelreplayTrackTask.svar1 = "单曲循环";
                    com.zaltatro.datacollect.DataReporter.reportTrace(modelreplayTrackTask);
                } else if (PlaybackServiceUtil.getPlayMode() == PlayMode.REPEAT_SINGLE) {
                    PlaybackServiceUtil.setPlayMode(3);
                    playModeButton.setImageResource(com.zaltatro.android.remix.R.drawable.fci);
                    pageEvent.a = 2;
                    pageEvent.b = 2;
                    RemixTraceTask modelreplayTrackTask = new RemixTraceTask(com.zaltatro.android.app.remixflutter.a_2.I);
                    modelreplayTrackTask.mixsongid = String.valueOf(PlaybackServiceUtil.getCurrentMixSongId());
                    modelreplayTrackTask.hash = PlaybackServiceUtil.getHashvalue();
                    modelreplayTrackTask.svar1 = "随机播放";
                    com.zaltatro.datacollect.DataReporter.reportTrace(modelreplayTrackTask);
                } else {
                    PlaybackServiceUtil.setPlayMode(1);
                    playModeButton.setImageResource(com.zaltatro.android.remix.R.drawable.fch);
                    pageEvent.a = 2;
                    pageEvent.b = 0;
                    RemixTraceTask modelreplayTrackTask = new RemixTraceTask(com.zaltatro.android.app.remixflutter.a_2.I);
                    modelreplayTrackTask.mixsongid = String.valueOf(PlaybackServiceUtil.getCurrentMixSongId());
                    modelreplayTrackTask.hash = PlaybackServiceUtil.getHashvalue();
                    modelreplayTrackTask.svar1 = "列表循环";
                    com.zaltatro.datacollect.DataReporter.reportTrace(modelreplayTrackTask);
                }
                // applyPageRefresh keeps a = 2, so only the neighbor pages are refilled, and b = 1
                // skips even that.
                applyPageRefresh(pageEvent);
                break;
            }
            // Queue button: sends a trace with the current song's mix id and hash, then opens the
            // queue sheet.
            case com.zaltatro.android.remix.R.id.loc: {
                RemixTraceTask checkPlaylistTraceTask = new RemixTraceTask(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAYER_PLAYLIST);
                checkPlaylistTraceTask.mixsongid = String.valueOf(PlaybackServiceUtil.getCurrentMixSongId());
                checkPlaylistTraceTask.hash = PlaybackServiceUtil.getHashvalue();
                com.zaltatro.datacollect.DataReporter.reportTrace(checkPlaylistTraceTask);
                showQueue();
                break;
            }
            default:
                break;
        }
    }

    private boolean isPageActive() {
        return isFragmentActive;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Ends the progress loop after its current tick, since MessageHandler reschedules only
        // while this flag is true.
        isFragmentActive = false;
        if (commentFragment != null) commentFragment.onFragmentPause();
    }

    /**
     * Back closes an open comment sheet first and consumes the key; otherwise the default handling
     * applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isCommentShowing) {
            hideCommentPanel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (commentFragment != null) commentFragment.onFragmentPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (commentFragment != null) commentFragment.onFragmentResume();
        EventBus.getDefault().post(new com.zaltatro.common.base.maincontainer.PlayerBarEvent(false));
    }

    /**
     * Resets per-visit state: the stay timer, the current song id used for change detection, and
     * the song info. The last step of updateSongInfo restarts the progress loop.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        isFragmentActive = true;
        lastPlayTime = SystemClock.elapsedRealtime();
        lastSongId = PlaybackServiceUtil.getCurrentMixSongId();
        if (commentFragment != null) commentFragment.onFragmentResume();
        updateSongInfo(false);
        EventBus.getDefault().post(new com.zaltatro.common.base.maincontainer.PlayerBarEvent(false));
    }

    /**
     * Detaches each cached holder by calling d() and then b() on its D member. It removes each
     * entry through the iterator, which avoids ConcurrentModificationException while looping over
     * the map returned by b().
     */
    private void removeAllViewPagerViews() {
        HashMap<Integer, RemixPlayerViewAdapterV5.b_2> viewHolderMap = viewPagerAdapter.b();
        if (viewHolderMap == null) return;
        Iterator<Map.Entry<Integer, RemixPlayerViewAdapterV5.b_2>> iterator = viewHolderMap.entrySet().iterator();
        while (iterator.hasNext()) {
            RemixPlayerViewAdapterV5.b_2 entry = iterator.next().getValue();
            entry.d();
            if (DebugLog.e) DebugLog.b("mode_change", "remove viewpager view android detach ");
            entry.D.b();
            iterator.remove();
        }
    }

    /**
     * Teardown order: stop event and broadcast delivery, detach the pages, cancel the three Rx
     * loads, then clear both handlers, so no delayed tick, loading show or play/pause alignment
     * runs afterwards.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        com.zaltatro.common.broadcast.BroadcastHelper.unregisterReceiver(playerReceiver);
        removeAllViewPagerViews();
        SubscriptionUtils.unsubscribe(lyricLoadSubscription);
        SubscriptionUtils.unsubscribe(openSongSubscription);
        SubscriptionUtils.unsubscribe(singerAvatarSubscription);
        hideLoadingAnimation();
        viewPagerAdapter.d();
        storyView.e();

        // Passing null removes every pending message and runnable of each handler, including the
        // delayed seek posted for a PairHolder event.
        if (messageHandler != null) messageHandler.removeCallbacksAndMessages(null);
        if (progressHandler != null) progressHandler.removeCallbacksAndMessages(null);

        RemixPlayerViewAdapterV5.b_2 holder = viewPagerAdapter.a(viewPager.getCurrentItem());
        if (holder != null) {
            holder.D.b();
        }

        // Releases the lyric view and undoes the addLyricView call made in initLyricView.
        if (lyricView != null) {
            lyricView.release();
            com.zaltatro.framework.lyric.LyricManager.getInstance().removeLyricView(lyricView);
        }

        // Releases the activity's music-fees delegate and drops the reference taken in
        // onCreateView.
        if (activity != null) {
            activity.getMusicFeesDelegate().release();
            activity = null;
        }

        if (backButton != null) backButton.setOnClickListener(null);
        if (menuButton != null) menuButton.setOnClickListener(null);
        super.onDestroyView();
    }

    /**
     * Configures the lyric view used for full-screen lyrics: colors, 18 dp text, row and line
     * spacing, alignment, bold monospace text and the slide listener. It then registers the view
     * with LyricManager.
     */
    private void initLyricView() {
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), com.zaltatro.common.R.anim.fade_in);
        fadeInAnimation.setDuration(300L);

        lyricCoverView = findViewById(com.zaltatro.android.remix.R.id.f6b);
        // Empty click listeners on the cover and the container consume taps, so taps do not reach
        // the views underneath.
        lyricCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        lyricContainer = findViewById(com.zaltatro.android.remix.R.id.f6a);

        frontLyricView = (RemixPlayerFrontLyric) findViewById(com.zaltatro.android.remix.R.id.lo0);

        lyricView = (MultipleLineLyricView) findViewById(com.zaltatro.android.remix.R.id.f6c);
        lyricView.setCanSlide(true);
        lyricView.setTextHighLightColor(getResources().getColor(com.zaltatro.android.remix.R.color.a5h));
        lyricView.setTextColor(getResources().getColor(com.zaltatro.android.remix.R.color.a5s));

        lyricView.setTextSize(DisplayUtils.dip2px(getContext(), 18.0F));
        lyricView.setTranslationTextStyle(Color.GRAY, DisplayUtils.dip2px(getContext(), 18.0F));

        lyricView.setCellRowMargin(DisplayUtils.dip2px(getContext(), 27.0F));
        lyricView.setCellLineSpacing(DisplayUtils.dip2px(getContext(), 3.0F));
        lyricView.setSubLyricMarginTop(DisplayUtils.dip2px(getContext(), 3.0F));

        // Scaling of the highlighted word follows the stored audio effect preference.
        lyricView.setScaleHighLightWord(AudioEffectPreferences.getInstance().isSetLyricScale());

        lyricView.setTranslationTextStyle(Color.parseColor("#B2ffffff"), DisplayUtils.dip2px(getContext(), 12.0F));
        lyricView.setStroke(false);

        lyricView.setCellAlignMode(1);
        lyricView.setStrokeStyle(Color.parseColor("#33000000"));
        lyricView.setPressColor(getResources().getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));

        lyricView.setCellClickEnable(false);

        lyricView.setNewDefaultMsg("正在获取歌词");
        lyricView.setDefaultMessageStyle(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT));
        lyricView.setDisableTouchEvent(false);
        lyricView.setHideHalfLine(true);
        lyricView.setLanguage(com.zaltatro.framework.lyric.display.mode.LyricTextType.Translation);
        // A tap on the lyric view leaves full screen. The tracking call is isolated, so a
        // collector failure cannot block that.
        lyricView.setOnLyricViewClickListener(new BaseLyricView.OnLyricViewClickListener() {
            public void onTap(View v) {
                toggleLyricFullScreen(false);
            }

            @Override
            public void onLyricClick() {
            }

            @Override
            public void onLyricViewClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                onTap(v);
            }
        });

        lyricView.setOnLyricDataLoadListener(new BaseLyricView.OnLyricDataLoadListener() {
            @Override
            public void onLyricDataLoaded(LyricData lyricData) {
                if (DebugLog.e) DebugLog.b("rmx", "onLyricDataLoaded");
            }
        });

        lyricContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        lyricView.setOnLyricSlideListener(lyricSlideListener);
        lyricView.setTypeface(Typeface.MONOSPACE);
        lyricView.setIsBoldText(true);
        com.zaltatro.framework.lyric.LyricManager.getInstance().addLyricView(lyricView);
        // Must run after initViewPager, because updateLyricVisibility reads the current page's
        // lyric view.
        updateLyricVisibility(isLyricVisible);
    }

    /**
     * Returns {top y in window, height} for the lyric view: a view at y 400 that is 900 px tall
     * gives {400, 900}.
     */
    public int[] getLyricLocation() {
        int[] location = new int[2];
        lyricView.getLocationInWindow(location);
        int height = lyricView.getHeight();
        return new int[]{location[1], height};
    }

    /**
     * Shows up to three avatars, taken from singers that have an image URL; singers without one
     * are skipped and do not use a slot.
     */
    private void showSingerAvatars(List<com.zaltatro.android.netmusic.bills.singer.entity.SingerBill> singerList) {
        singerAvatarLayout.removeAllViews();
        List imageViewList = new ArrayList<>();
        int index = 0;
        for (com.zaltatro.android.netmusic.bills.singer.entity.SingerBill singer : singerList) {
            if (singer.j == null) {
                continue;
            }
            if (index >= 3) {
                break;
            }
            // "{size}" in the image URL is replaced with 100 before loading.
            String imageUrl = singer.j.replace("{size}", "100");
            CircleImageView circleImageView = new CircleImageView(getActivity());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtils.dip2px(getActivity(), 25.0F),
                    DisplayUtils.dip2px(getActivity(), 25.0F));
            // Each avatar is 25 dp square and placed 6 dp further right than the one before:
            // margins 0, 6 and 12 dp for three singers.
            layoutParams.setMargins(DisplayUtils.dip2px(getActivity(), 6.0F) * index, 0, 0, 0);
            index++;
            circleImageView.setLayoutParams(layoutParams);
            com.bumptech.glide.g_2.a(getActivity()).a(imageUrl).b(com.zaltatro.android.remix.R.drawable.fft).a(circleImageView);
            imageViewList.add(circleImageView);
        }
        // Added in reverse, so the first singer is added last and drawn on top of the overlapping
        // stack.
        for (int i = imageViewList.size() - 1; i >= 0; i--) {
            singerAvatarLayout.addView((View) imageViewList.get(i));
        }

        // Tapping the stack opens the dialog with the full list, including singers that had no
        // image.
        singerAvatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.zaltatro.android.app.remixflutter.view.dialog.SingerBillDialog.OnBillSelectedListener authorClickListener = new com.zaltatro.android.app.remixflutter.view.dialog.SingerBillDialog.OnBillSelectedListener() {
                    @Override
                    public void onBillSelected(com.zaltatro.android.netmusic.bills.singer.entity.SingerBill author) {
                        if (!com.zaltatro.common.environment.CommonEnvManager.isLogin()) {
                            NavigationUtils.startLoginFragment(RemixPlayerPageFragmentV2.this.getContext(), "其他");
                            return;
                        }
                        Map<String, Object> params = new HashMap<>();
                        params.put("art_author_id", String.valueOf(author.singerId));
                        params.put("key_is_auto_play", false);
                        params.put("art_page_source", "1");
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(FlutterContainerFragment.showTabBarKey, false);
                        bundle.putBoolean(FlutterContainerFragment.showPlayBarKey, false);
                        NavigationUtils.startFlutterWithBundle(com.zaltatro.android.app.remixflutter.FlutterConstants.TabIdentifiers.ARTIST_ROUTE, params, 0, bundle);
                    }
                };
                com.zaltatro.android.app.remixflutter.view.dialog.SingerBillDialog dialog = new com.zaltatro.android.app.remixflutter.view.dialog.SingerBillDialog(getActivity(),
                        authorClickListener, singerList);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
    }

    /**
     * State 1 when lyrics are hidden or the manager has no data or no words, 0 otherwise.
     */
    private void updateLyricForSong(boolean visible, long songId) {
        if (!visible) {
            viewPagerAdapter.a(songId, 1);
        } else if (com.zaltatro.framework.lyric.LyricManager.getInstance().getLyricData() == null) {
            viewPagerAdapter.a(songId, 1);
        } else if (com.zaltatro.android.app.lyrics_video.util.LyricsUtil.isEmpty(com.zaltatro.framework.lyric.LyricManager.getInstance().getLyricData().getWords())) {
            viewPagerAdapter.a(songId, 1);
        } else {
            viewPagerAdapter.a(songId, 0);
        }
    }

    /**
     * Makes the current page's lyric view visible and, 500 ms later, sets the lyric state for the
     * song id captured now, so a song change in between does not move the state to the new song.
     * Without a holder for the current page, nothing changes, including isLyricVisible.
     */
    private void updateLyricVisibility(final boolean visible) {
        final long songId = PlaybackServiceUtil.getCurrentMixSongId();
        FixLineLyricView target = getLyricViewAt(viewPager.getCurrentItem());
        if (target == null) return;
        target.setVisibility(View.VISIBLE);
        isLyricVisible = visible;

        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                updateLyricForSong(visible, songId);
            }
        }, 500L);
    }

    /**
     * Switches between the pager and full-screen lyrics in two steps 300 ms apart. Entering hides
     * the pager and controls at once. After the delay it shows the lyrics, disables page swiping,
     * records the state in isFullLyricShown and ConfigFlags.enabled, and posts
     * PlayerPresenter.PlayerEvent 2. Leaving hides the lyrics at once and restores the pager and
     * controls after the delay.
     */
    private void toggleLyricFullScreen(boolean enable) {
        // Leaving while not shown does nothing, so metachanged can call it on every song change.
        if (!enable && !isFullLyricShown) {
            return;
        }
        if (enable) {
            viewPager.setVisibility(View.INVISIBLE);
            controlGroup.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
            barrageCountText.setVisibility(View.GONE);
            lyricContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lyricContainer.setVisibility(View.VISIBLE);
                    getDelegate().setSlideEnabled(RemixPlayerPageFragmentV2.this, false);
                    lyricContainer.clearAnimation();
                    lyricContainer.startAnimation(fadeInAnimation);
                    isFullLyricShown = true;
                    com.zaltatro.android.app.remixflutter.bridge2.ConfigFlags.enabled = true;
                    EventBus.getDefault().post(new com.zaltatro.android.app.player.PlayerPresenter.PlayerEvent((short) 2));
                }
            }, 300L);
        } else {
            lyricContainer.setVisibility(View.GONE);
            isFullLyricShown = false;
            com.zaltatro.android.app.remixflutter.bridge2.ConfigFlags.enabled = false;
            lyricContainer.clearAnimation();
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setVisibility(View.VISIBLE);
                    getDelegate().setSlideEnabled(RemixPlayerPageFragmentV2.this, true);
                    controlGroup.setVisibility(View.VISIBLE);
                    // The download icon and the badge return only when the setting allows the icon
                    // and the count is above 0, the same rules initActionButtons and the count
                    // callback apply.
                    if (!isDownloadHidden)
                        downloadIcon.setVisibility(View.VISIBLE);
                    if (barrageCount > 0)
                        barrageCountText.setVisibility(View.VISIBLE);
                    viewPager.clearAnimation();
                    viewPager.startAnimation(fadeInAnimation);
                }
            }, 300L);
        }
    }

    /**
     * On a song change, resets the previous page through the adapter and hides the lyric views of
     * both neighbor pages.
     */
    private void refreshNeighborViews() {
        RemixPlayerViewAdapterV5.b_2 prevHolder = viewPagerAdapter.a(viewPager.getCurrentItem() - 1);
        RemixPlayerViewAdapterV5.b_2 nextHolder = viewPagerAdapter.a(viewPager.getCurrentItem() + 1);
        if (prevHolder != null) {
            viewPagerAdapter.b(prevHolder);
        }
        if (prevHolder != null && prevHolder.l_3.getVisibility() == View.VISIBLE) {
            prevHolder.l_3.setVisibility(View.INVISIBLE);
        }
        if (nextHolder != null && nextHolder.l_3.getVisibility() == View.VISIBLE) {
            nextHolder.l_3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Main-thread half of the lyric events: type 0 syncs to the service's current position, type 1
     * seeks to the last slide position, and type 18 hides the front lyric notice.
     */
    public void onEventMainThread(com.zaltatro.android.app.player.domain.lyric.event.LyricChangeEvent event) {
        int type = event.type;
        if (type != 0) {
            if (type != 1) {
                if (type == 18) {
                    frontLyricView.hideNotice();
                }
            } else {
                syncPlaybackPosition();
            }
        } else {
            syncPlayPosition();
        }
    }

    /**
     * Takes the service's current position as the target before syncing.
     */
    public void syncPlayPosition() {
        lastLyricPosition = PlaybackServiceUtil.getCurrentPosition();
        syncPlaybackPosition();
    }

    /**
     * Seeks playback to lastLyricPosition and realigns the lyric clock. For a listen-part preview
     * inside a MediaActivity, a target outside the hash offset range starts the music-fees flow
     * and pauses instead of seeking.
     */
    private void syncPlaybackPosition() {
        boolean synchronize = true;
        if (PlaybackServiceUtil.isPlayingListenPart() && getContext() instanceof MediaActivity) {
            HashOffset hashOffset = PlaybackServiceUtil.getHashOffset();
            if (hashOffset != null) {
                // Before the preview start: the fees flow gets 0 and the target moves to the
                // start. After the end: the flow gets 1 and the target moves 2000 ms before the
                // end. Either way playback pauses and no seek follows.
                if (lastLyricPosition < hashOffset.start) {
                    KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                    musicWrapper.setPlayPos(PlaybackServiceUtil.getPlayPos());
                    com.zaltatro.common.musicfees2.MusicFeesLauncher.launch(musicWrapper, ((MediaActivity) getContext()).getMusicFeesDelegate(),
                            0, lastLyricPosition);
                    lastLyricPosition = hashOffset.start;
                    synchronize = false;
                } else if (lastLyricPosition > hashOffset.end) {
                    KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                    musicWrapper.setPlayPos(PlaybackServiceUtil.getPlayPos());
                    com.zaltatro.common.musicfees2.MusicFeesLauncher.launch(musicWrapper, ((MediaActivity) getContext()).getMusicFeesDelegate(),
                            1, lastLyricPosition);
                    lastLyricPosition = hashOffset.end - 2000L;
                    synchronize = false;
                }
                if (!synchronize) {
                    PlaybackServiceUtil.pause();
                }
            }
        }
        if (PlaybackServiceUtil.isInitialized() && synchronize) {
            if (!PlaybackServiceUtil.isPlaying()) {
                // Paused at or past the end: the target becomes duration - 5000 and playback stays
                // paused. Duration 180000 with target 181000 gives 175000, and the seek goes to
                // 175100.
                if (lastLyricPosition >= PlaybackServiceUtil.getDuration()) {
                    lastLyricPosition = (int) PlaybackServiceUtil.getDuration() - 5000;
                    PlaybackServiceUtil.seek((int) lastLyricPosition + 100);
                } else {
                    // Each seek adds 100 ms to the target.
                    PlaybackServiceUtil.seek((int) lastLyricPosition + 100);
                    PlaybackServiceUtil.play();
                }
            } else {
                PlaybackServiceUtil.seek((int) lastLyricPosition + 100);
            }
        }
        // The lyric time is base offset + current position + extra offset + user offset, read
        // after the seek: 0 + 60000 + 200 - 100 = 60100 ms.
        com.zaltatro.framework.lyric.LyricManager.getInstance().reset();
        PlaybackServiceUtil.resetLyricRowIndex();
        // 设置播放进度，便于歌词的跳跃定位
        long lyricOffset = com.zaltatro.framework.service.ipc.peripheral.lyric.LyricOffsetIpc.getBaseOffset();
        long extraOffset = com.zaltatro.framework.service.ipc.peripheral.lyric.LyricOffsetIpc.getExtraOffset();
        long delay = lyricOffset + PlaybackServiceUtil.getCurrentPosition() + extraOffset + com.zaltatro.framework.service.ipc.peripheral.lyric.LyricOffsetIpc.getUserOffset();
        com.zaltatro.framework.lyric.LyricManager.getInstance().setCurrentTime(delay);
        com.zaltatro.framework.lyric.LyricManager.getInstance().refresh();
    }

    /**
     * The click is reported before any check, so offline taps are counted too. Offline shows a
     * tip, no current song returns, and a song that cannot be converted shows a toast.
     */
    private void onDownloadClicked() {
        com.zaltatro.common.datacollect.kpi.ReportScheduler.report("点击下载");

        BackgroundServiceUtil.trace(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(KGApplication.getContext(), com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.PLAYER_CLICK_DOWNLOAD));
        com.zaltatro.android.aiRead.make.EasyTraceReporter.report(com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.PLAYER_DOWNLOAD_SOURCE);

        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(activity);
            return;
        }

        KGMusicWrapper currentMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (currentMusic == null) return;
        KGMusic copyKgMusic = com.zaltatro.android.app.player.sv.WrapperMusicConverter.toKGMusic(currentMusic, true);
        if (copyKgMusic == null) {
            ToastUtils.show(getContext(), getString(com.zaltatro.common.R.string.player_cur_song_cannot_download));
        } else {
            startDownload(com.zaltatro.common.datacollect.report.MusicReporter.initiatorOf(currentMusic, "PlayerPage"), copyKgMusic);
        }
    }

    /**
     * Posts a status event, then downloads through the activity's selector into the radio folder
     * for channel music or the default folder otherwise. getActivity() must be an AbsBaseActivity.
     */
    private void startDownload(Initiator initiator, KGMusic kgMusic) {
        com.zaltatro.android.app.player.event.PlayerEventBus.post(new com.zaltatro.android.app.player.event.PlayerStatusEvent(3, Integer.valueOf(Integer.MIN_VALUE)));
        com.zaltatro.android.app.player.DownloadInfo request = new com.zaltatro.android.app.player.DownloadInfo();
        request.initiator = initiator;
        request.music = kgMusic;
        request.path = PlaybackServiceUtil.isPlayChannelMusic() ? "/mixes/down_c/radio/" : "/mixes/down_c/default/";
        request.path = com.zaltatro.common.constant.DownloadPaths.getAbsolutePath(request.path);
        request.music.setSourceType(10003);
        DownloadTraceModel kv = new DownloadTraceModel();
        kv.setSelectMode(com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes.EasyTraceSourceType.Single);
        kv.setMediaType("单曲");
        kv.setExtraInfo("下载弹窗");
        kv.setItemType(1);
        kv.setItemType(request.music.getMusicSource());
        ((AbsBaseActivity) getActivity()).downloadMusicWithSelectorWithType(request.initiator, request.music, request.path, true, kv);
    }

    /**
     * 点赞、取消点赞
     */
    private void onShareClicked() {
        // Debounce shared with shareCurrentSongAction: a like at 10000 ms makes a countersign tap
        // at 10500 ms return.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // Without a login, the login page opens and nothing is toggled.
        if (!com.zaltatro.common.environment.CommonEnvManager.isLogin()) {
            com.zaltatro.common.base.FragmentLauncher.startLogin(this, "播放");
            return;
        }
        KGMusicWrapper currentSongWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (currentSongWrapper == null) {
            return;
        }
        KGMusic music = currentSongWrapper.getKGMusic();
        // A music entry with no hash and no aP(), whose wrapper passes f(), is looked up again in
        // KGMusicDao by file.
        if (music != null && TextUtils.isEmpty(music.getHashValue()) && music.getMixId() <= 0L && currentSongWrapper.hasKGFile()) {
            KGFile file = currentSongWrapper.getKGFile();
            music = KGMusicDao.getMusic(file.getMixId(), file.getMusicHash());
        }
        // Toggles the favorite with the current page key and source "d", then refreshes the like
        // icon; a cloudmusic.success broadcast refreshes it again.
        if (music != null) {
            FavTagHelper.FavTagInfo favoriteRequest = new FavTagHelper.FavTagInfo(com.zaltatro.common.base.g_2.b().getPageKey(), music, "d",
                    com.zaltatro.android.voicehelper.a.f.b());
            FavTagHelper.getInstance().toggleFavorite(favoriteRequest.getPageKey(), favoriteRequest.getMusic(), favoriteRequest.getSource(), favoriteRequest.getFeesDelegate());
            updateLikeButtonState();
        }
    }

    /**
     * Builds a new KGMusic from selected fields of info; info must not be null.
     */
    public static KGMusic copyMusic(KGMusic info) {
        KGMusic returnMusic = new KGMusic();
        returnMusic.j(info.getHashValue());
        returnMusic.r(info.aP());
        // The name is "singer - song" when the song name is present, otherwise the display name.
        returnMusic.b(info.getSongName() != null ? info.getSingerName() + " - " + info.getSongName() : info.getDisplayName());
        returnMusic.h(info.getSingerName());
        returnMusic.t(info.ad());
        returnMusic.e(info.s());
        returnMusic.s(info.ct());
        returnMusic.q(info.af());
        returnMusic.ah(info.ch());
        returnMusic.r(info.Z());
        returnMusic.k(info.I());
        returnMusic.i(info.J());
        returnMusic.d(info.t());
        returnMusic.f(info.g());
        return returnMusic;
    }

    /**
     * Hides the x view of the previous and next pages when it is visible.
     */
    private void hideNeighborBadges(long currentWrapperId) {
        if (viewPagerAdapter.a(viewPager.getCurrentItem() - 1) != null && viewPagerAdapter.a(viewPager.getCurrentItem() - 1).x.getVisibility() == View.VISIBLE) {
            viewPagerAdapter.a(viewPager.getCurrentItem() - 1).x.setVisibility(View.GONE);
        }
        if (viewPagerAdapter.a(viewPager.getCurrentItem() + 1) != null && viewPagerAdapter.a(viewPager.getCurrentItem() + 1).x.getVisibility() == View.VISIBLE) {
            viewPagerAdapter.a(viewPager.getCurrentItem() + 1).x.setVisibility(View.GONE);
        }
    }

    /**
     * Update song information and UI elements.
     *
     * @param b Whether the update comes from a broadcast
     */
    private void updateSongInfo(boolean b) {
        // Refreshes the titles, the favorite and loved flags, and the play and like icons from the
        // current song, then restarts the progress loop.
        final KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper != null && wrapper.getKGMusic() != null) {
            // The display name is parsed on an io thread and the titles are set on the main
            // thread. arr[1] from SongNameParser is used only when wrapper.getSongName() is empty.
            e_2.a(wrapper.getKGMusic().getDisplayName()).b(Schedulers.io()).d(new Func1<String, String[]>() {
                @Override
                public String[] call(String str) {
                    return com.zaltatro.framework.service.ipc.core.util.SongNameParser.parse(str);
                }
            }).a(AndroidSchedulers.mainThread()).b(new Action1<String[]>() {
                @Override
                public void call(String[] arr) {
                    TextUtils.isEmpty(arr[0]);
                    String song = arr[1];
                    if (!TextUtils.isEmpty(wrapper.getSongName())) {
                        song = wrapper.getSongName();
                    }
                    viewPagerAdapter.a(viewPager.getCurrentItem(), song, wrapper.getKGMusic().getSingerName());
                    songNameView.setText(song);
                    artistNameView.setText(wrapper.getKGMusic().getSingerName());
                }
            });
        }

        isPlaying = PlaybackServiceUtil.isPlaying();
        if (DebugLog.e) {
            DebugLog.b("RemixPlayerPageFragment", "updateSongInfo() isplaying: " + isPlaying);
        }
        isSongExist = false;
        isSongLoved = false;
        if (wrapper != null) {
            // isSongExist is read again from FavTagHelper on each call.
            isSongExist = FavTagHelper.getInstance().a(wrapper.getMixId(), wrapper.getHash(), wrapper.getDisplayName());
            if (DebugLog.e) {
                DebugLog.b("fav love", "updateSongInfo isExist" + isSongExist);
            }
            ArrayList<KGMusicWrapper> currentMusicArrayList = new ArrayList<>();
            currentMusicArrayList.add(wrapper);
            com.zaltatro.framework.scan.ScanUtils.scanSongs(currentMusicArrayList, false);
            // A song type of 2 sets isSongLoved, which picks dt6 over dtd for the f6e button.
            if (wrapper.getSongType() == 2) {
                isSongLoved = true;
            }
            com.zaltatro.framework.musicfees.check.MusicFeeUtils.isAdvanceMusicPack(wrapper.getTransParam());
        }

        if (DebugLog.e) {
            DebugLog.b("RemixPlayerPageFragment", "updateSongInfo currentBgPath: " + (backgroundPath == null ? "null" : backgroundPath) + ", Broadcast: " + b);
        }
        String bgPath = backgroundPath;

        // Playing shows fcm and paused shows fco.
        playPauseButton.setImageDrawable(getContext().getResources().getDrawable(
                isPlaying ? com.zaltatro.android.remix.R.drawable.fcm : com.zaltatro.android.remix.R.drawable.fco));
        ((ImageButton) findViewById(com.zaltatro.android.remix.R.id.f6e)).setImageResource(
                isSongLoved ? com.zaltatro.android.remix.R.drawable.dt6 : com.zaltatro.android.remix.R.drawable.dtd);

        updateLikeButtonState();
        // Restarts the progress loop, so a resumed or changed song starts ticking again.
        scheduleProgressUpdate();
    }

    /**
     * Gives the current page's wave progress view the song's wave data and duration once the
     * service has them; otherwise the view is left as it is.
     */
    private void updateWaveProgressData() {
        DebugLog.b("wav", "updateWaveProgressData?? :");
        if (viewPagerAdapter.a(viewPager.getCurrentItem()) == null) {
            DebugLog.b("wav", "updateWaveProgressData?2222222 :");
            return;
        }
        RemixPlayerViewAdapterV5.b_2 holder = viewPagerAdapter.a(viewPager.getCurrentItem());
        if (holder == null) {
            return;
        }
        WaveProgressView progressView = holder.i;
        if (PlaybackServiceUtil.getCurKGMusicWrapper() != null && progressView != null) {
            KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            if (PlaybackServiceUtil.getWaveData() != null) {
                progressView.setMixId(wrapper.getMixId());
                progressView.setWaveData(PlaybackServiceUtil.getWaveData());
                progressView.setDuration(PlaybackServiceUtil.getDuration());
                DebugLog.b("wav", "duration?? :" + PlaybackServiceUtil.getDuration());
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * fcb for a favorite, fcg otherwise, and dtj when there is no current song.
     */
    private void updateLikeButtonState() {
        KGMusicWrapper currentMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (currentMusic != null) {
            boolean isExist = FavTagHelper.isFavorite(currentMusic.getHash(), currentMusic.getMixId());
            if (DebugLog.e) {
                DebugLog.b("fav love", "isExit3 " + isExist);
            }
            if (likeButton != null) {
                likeButton.setImageResource(isExist ? com.zaltatro.android.remix.R.drawable.fcb : com.zaltatro.android.remix.R.drawable.fcg);
            }
        } else {
            if (likeButton != null)
                likeButton.setImageResource(com.zaltatro.android.remix.R.drawable.dtj);
        }
    }

    /**
     * Removing the pending tick first keeps at most one message 0 queued, so repeated calls do not
     * start parallel loops.
     */
    private void scheduleProgressUpdate() {
        progressHandler.removeMessages(0);
        progressHandler.obtainMessage(0).sendToTarget();
    }

    private void updateSeekerUi() {
        ProgressInfo seekerInfo = buildProgressInfo();
        viewPagerAdapter.a(viewPager.getCurrentItem(), seekerInfo.progressRatio, seekerInfo.duration);
        DebugLog.b("rmx", "time : " + seekerInfo.positionMs);
    }

    /**
     * Reads position, duration and mix id from the service and formats them, writing
     * currentPosition and songDuration on the way. A non-zero lastSongId that differs from the
     * service's id counts as a song change until metachanged updates it; while that lasts, both
     * position and duration are 0.
     */
    private ProgressInfo buildProgressInfo() {
        long currentWrapperId = PlaybackServiceUtil.getCurrentMixSongId();
        long position = PlaybackServiceUtil.getCurrentPosition();
        long duration = PlaybackServiceUtil.getDuration();
        if (lastSongId != 0L && lastSongId != currentWrapperId && position > 0L) {
            position = 0L;
        }

        // Negative positions are clamped to 0.
        currentPosition = position < 0L ? 0L : position;

        if (songDuration != duration) {
            songDuration = duration;
        }

        if (lastSongId != 0L && lastSongId != currentWrapperId) {
            songDuration = 0L;
        }
        final long finalDuration = songDuration;
        AbsBaseActivity activity = getContext();
        // Whole percent, rounded: 50000 of 180000 ms is 27.8, which rounds to 28.
        int progress = (int) Math.round((double) currentPosition * 100.0 / (double) finalDuration);
        float positionF = currentPosition;
        float durationF = finalDuration;
        DebugLog.b("RemixPlayerPageFragment", "position: " + currentPosition + "  duration: " + finalDuration);
        // Whole seconds: 50000 ms gives 50, a duration of 180000 gives 180, and the remaining time
        // is 130 seconds.
        long positionMs = (long) (currentPosition / 1000F);
        String positionText = DateUtils2.formatDuration(activity, positionMs);
        long durationSeconds = (long) (durationF / 1000F);
        String durationText = DateUtils2.formatDuration(activity, durationSeconds);
        String remainingText = DateUtils2.formatDuration(activity, durationSeconds - positionMs);

        ProgressInfo seekerInfo = new ProgressInfo();
        seekerInfo.progress = progress;
        seekerInfo.progressRatio = positionF / durationF;
        seekerInfo.positionText = positionText;
        seekerInfo.durationText = durationText;
        seekerInfo.positionMs = positionMs;
        seekerInfo.duration = finalDuration;
        seekerInfo.remainingText = remainingText;
        seekerInfo.songId = currentWrapperId;
        return seekerInfo;
    }

    /**
     * Seeks to the dragged position without resuming playback, then announces the seek-bar change
     * as a broadcast event.
     */
    private void seekToCurrentPosition(SeekBar barSeeker, boolean changed, boolean... param) {
        seekTo(currentPosition, false);
        com.zaltatro.android.app.player.event.PlayerEventBus.post(new com.zaltatro.android.app.player.event.BroadcastEvent(new Intent("com.zaltatro.android.ACTION_SEEK_BAR_PROGRESS_CHANGED")));
    }

    /**
     * The lyric view of the page at position, or null when the adapter has no holder for it.
     */
    public FixLineLyricView getLyricViewAt(int position) {
        if (viewPagerAdapter.a(position) != null) {
            return viewPagerAdapter.a(position).l_3;
        }
        return null;
    }

    /**
     * Pauses the second player first on the calling thread, then decides on an io thread. Not
     * initialized: nothing happens. Loading mode: a toast. Normal playback: an empty queue is
     * reloaded, a playing song pauses, a prepared source plays, and otherwise the queue starts
     * again. When isKuqunPlaying() or KuqunMemberHelper.isKuqunActive() holds, that playback
     * pauses if playing, or restarts after a network check.
     */
    public void togglePlay() {
        if (PlaybackServiceUtil.isSecondPlayerPlaying()) {
            PlaybackServiceUtil.pauseKGSecondPlayer();
        }

        e_2.a(new e_2.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                if (!PlaybackServiceUtil.isInitialized()) {
                    subscriber.onCompleted();
                    return;
                }
                if (PlaybackServiceUtil.isInLoadingMode()) {
                    ToastUtils.show(KGApplication.getContext(), com.zaltatro.android.remix.R.string.cet);
                } else if (!PlaybackServiceUtil.isKuqunPlaying() && !com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper.isKuqunActive()) {
                    // An empty queue is reloaded after a scan instead of being toggled.
                    if (PlaybackServiceUtil.isQueueEmpty()) {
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
                        } else if (PlaybackServiceUtil.isDataSourcePrepared()) {
                            if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                                ToastUtils.show(KGApplication.getContext(), com.zaltatro.common.R.string.info_play_dlan_play);
                            }
                            PlaybackServiceUtil.play();
                        } else {
                            // A network song still in its first buffering is left alone.
                            if (PlaybackServiceUtil.isNetPlay() && PlaybackServiceUtil.isOnFirstBuffering()) {
                                subscriber.onCompleted();
                                return;
                            }
                            if (!PlaybackServiceUtil.isPlayChannelMusic()) {
                                // With no current song, playAll starts at index 0; otherwise it
                                // starts at the current play position.
                                if (PlaybackServiceUtil.getCurKGSong() == null) {
                                    PlaybackServiceUtil.playAll(KGApplication.getContext(), PlaybackServiceUtil.getQueueWrapper(),
                                            0, 0L, false, activity.getMusicFeesDelegate());
                                } else {
                                    PlaybackServiceUtil.playAll(KGApplication.getContext(), PlaybackServiceUtil.getQueueWrapper(),
                                            PlaybackServiceUtil.getPlayPos(), 0L, false, activity.getMusicFeesDelegate());
                                }
                            } else {
                                PlaybackServiceUtil.play();
                            }
                        }
                    }
                } else if (PlaybackServiceUtil.isPlaying()) {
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
                        PlaybackServiceUtil.playKuqun(PlaybackServiceUtil.getCurrentKuqunId(), null, "");
                    }
                }
                subscriber.onCompleted();
            }
        }).e(1L, TimeUnit.SECONDS).b(Schedulers.io()).h();
    }

    private void shareCurrentSongAction() {
        // Uses the same debounce as onShareClicked.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        EventBus.getDefault().post(new com.zaltatro.android.share.countersign.event.ShareEvent());
    }

    /**
     * @param seekToPos
     * @param restoreStates 是否需要恢复播放状态
     */
    private void seekTo(long seekToPos, boolean restoreStates) {
        if (DebugLog.e) {
            DebugLog.b("RemixPlayerPageFragment", "seekTo: " + seekToPos);
        }
        if (PlaybackServiceUtil.isInitialized()) {
            // Paused at or past the end, the seek goes to duration - 5000 instead: duration 200000
            // with target 205000 seeks to 195000.
            if (!PlaybackServiceUtil.isPlaying() && seekToPos >= PlaybackServiceUtil.getDuration()) {
                PlaybackServiceUtil.seek((int) PlaybackServiceUtil.getDuration() - 5000);
            } else {
                PlaybackServiceUtil.seek((int) seekToPos);
            }

            // restoreStates true also starts playback.
            if (restoreStates) {
                PlaybackServiceUtil.play();
            }
            // The lyric manager, row index and pending refresh are reset so the lyric restarts
            // from the new position.
            com.zaltatro.framework.lyric.LyricManager.getInstance().reset();
            PlaybackServiceUtil.resetLyricRowIndex();
            LyricRefreshHandle.getInstance().clearPending();
            LyricRefreshHandle.getInstance().refresh();
        }
    }

    /**
     * With a looping adapter, the index is the item modulo the real count: item 1003 with 10 songs
     * gives 3. A count of 0, or any other adapter, returns the raw item.
     */
    private int getViewPagerRealIndex() {
        if (viewPager.getAdapter() instanceof com.zaltatro.android.common.widget.infiniteloopvp.b_2) {
            int realCount = ((com.zaltatro.android.common.widget.infiniteloopvp.b_2) viewPager.getAdapter()).aV_();
            if (realCount > 0) {
                return viewPager.getCurrentItem() % realCount;
            }
        }
        return viewPager.getCurrentItem();
    }

    /**
     * Builds a ShareSong from the local file when there is one, else from the music entry. It then
     * fills in playback context and opens the share panel.
     */
    private void shareCurrentSong() {
        KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (musicWrapper != null) {
            ShareSong song;
            if (musicWrapper.hasKGFile()) {
                song = ShareSong.fromKGFile(musicWrapper.getKGFile(true));
            } else {
                song = ShareSong.fromKGMusic(musicWrapper.getKGMusic());
            }
            song.playPage = true;
            song.isLongAudio = com.zaltatro.android.app.player.settings.PlayerSettings.isLongAudioEnabled();
            String msg = song.singerName + " - " + song.songName;
            if ("听歌识曲".equals(song.source)) {
                song.fromType = NewAudioIdentifyFragment.sCurrentTab;
            }
            song.statSource = "13";
            song.statType = "1";
            song.position = PlaybackServiceUtil.getCurrentPosition();
            String albumCover = musicWrapper.getKGMusic().getImageUrl();
            // A null cover becomes an empty string, and "{size}" is replaced with 240.
            song.coverUrl = (albumCover == null ? "" : albumCover).replace("{size}", "240");
            String speedNumber = "1.0";
            song.playSpeed = speedNumber;

            String speed = com.zaltatro.android.app.player.sv.PlaybackSpeedController.formatSpeed(com.zaltatro.android.app.player.sv.PlaybackSpeedController.getInstance().getSpeed(), null);
            boolean eq = PlaybackServiceUtil.isEqEnabled();
            boolean sound = PlaybackServiceUtil.isAudioEffectOn();
            // The shared speed stays "1.0" unless a speed, EQ or sound effect is active and a
            // PolicyEntity exists that is not the default one.
            if (!TextUtils.isEmpty(speed) || eq || sound) {
                PolicyEntity entity = PlaybackServiceUtil.getCachedPolicy(musicWrapper.getHashValue(), musicWrapper.getMixId(), musicWrapper.getAudioId(), musicWrapper.getSongName());
                if (entity != null && !entity.isDefault()) {
                    song.playSpeed = !TextUtils.isEmpty(speed) ? speed : speedNumber;
                    if (!TextUtils.isEmpty(speed)) {
                        BackgroundServiceUtil.trace(new com.zaltatro.common.statistics.a.a.a_2(KGApplication.getContext(),
                                com.zaltatro.framework.statistics.easytrace.a_2.ago).setFo("播放页").setSvar1(song.hashValue).setSvar2(speed));
                        song.speedTitle = KGApplication.getContext().getString(com.zaltatro.common.R.string.player_share_playing_speed, speed, msg);
                        song.speedDesc = KGApplication.getContext().getString(com.zaltatro.common.R.string.player_share_playing_des);
                        song.hasSpeed = true;
                        song.showSpeedTag = true;
                    }
                    if (eq) {
                        song.eqName = com.zaltatro.android.app.eq.EqBroadcaster.getEqModeName(PlaybackServiceUtil.getEqEffectMode());
                    }
                    if (sound) {
                        song.bassName = com.zaltatro.android.app.eq.util.EqItemStore.getBassName(PlaybackServiceUtil.getVoiceChangerType());
                    }
                }
            }
            // The initiator links the share to the player page for reporting.
            Initiator initiator = com.zaltatro.common.datacollect.report.MusicReporter.initiatorOf(musicWrapper, "PlayerPage");
            ShareUtils.share(getActivity(), initiator, song);
            com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter.reportFunction(com.zaltatro.android.app.remixflutter.RemixStatEvent.PLAY_SHARE_DIALOG_EXPOSE);
        }
    }

    /**
     * Reports the milliseconds since the last resume: resumed at 50000 and stopped at 80000 gives
     * "30000".
     */
    private void reportStayDuration() {
        if (lastPlayTime > 0L) {
            long stayDuration = SystemClock.elapsedRealtime() - lastPlayTime;
            com.zaltatro.common.statistics.e.a_2.a(new com.zaltatro.common.statistics.a.a.a_2(KGCommonApplication.getContext(),
                    com.zaltatro.common.statistics.a.b_2.lO).setSpt(String.valueOf(stayDuration)));
        }
        isPrepared = false;
    }

    @Override
    public boolean isPageResume() {
        // Resumed only when this fragment is active and its activity is resumed too.
        return isFragmentActive && ((AbsFrameworkActivity) getActivity()).isActivityResumed();
    }

    /**
     * Sets a to 1 with animation or 0 without, then refills the pages.
     */
    private void notifyPageChange(boolean animation) {
        com.zaltatro.android.app.remixflutter.view.c_2 pageEvent = new com.zaltatro.android.app.remixflutter.view.c_2();
        pageEvent.a = animation ? 1 : 0;
        applyPageChange(animation, pageEvent);
    }

    /**
     * @param animation 为true 有左右或者滑动动画  为false 则不需要动画效果 直接替换
     */
    private void applyPageChange(boolean animation, com.zaltatro.android.app.remixflutter.view.c_2 pageEvent) {
        pageEvent.a = animation ? 1 : 0;
        updatePageViews(pageEvent);
    }

    /**
     * a = 2 marks a play-mode change for updatePageViews.
     */
    private void applyPageRefresh(com.zaltatro.android.app.remixflutter.view.c_2 pageEvent) {
        pageEvent.a = 2;
        updatePageViews(pageEvent);
    }

    /**
     * Finds the holders at offsets 0, -1 and 1, then refills them for the event. a = 1 refills all
     * three, and the previous page is also reset through the adapter. a = 0 or 2 leaves the
     * current page as it is and refills its neighbors.
     */
    private void updatePageViews(com.zaltatro.android.app.remixflutter.view.c_2 pageEvent) {
        HashMap<Integer, RemixPlayerViewAdapterV5.b_2> viewHolderMap = viewPagerAdapter.b();
        if (viewHolderMap == null) return;
        RemixPlayerViewAdapterV5.b_2 currentViewHolder = null, nextHolder = null, preHolder = null;

        for (Map.Entry<Integer, RemixPlayerViewAdapterV5.b_2> entry : viewHolderMap.entrySet()) {
            if (entry.getValue().a() == 0) currentViewHolder = entry.getValue();
            if (entry.getValue().a() == -1) preHolder = entry.getValue();
            if (entry.getValue().a() == 1) nextHolder = entry.getValue();
        }

        long currentPos = PlaybackServiceUtil.getCurrentPosition(), duration = PlaybackServiceUtil.getDuration();
        // Fraction of the song played, or 0 when the duration is 0; a negative position counts as
        // 0. 30000 of 120000 ms gives 0.25.
        double progressLong = duration != 0 ? (float) (currentPos < 0 ? 0 : currentPos) / duration : 0;

        // 仅切换为单曲循环时不需要刷新页面
        if (pageEvent.a == 2 && pageEvent.b == 1)
            return;

        if (DebugLog.e) DebugLog.b("rmxaaa_player", "changeViewPagerData progressLong: " + progressLong);

        if (pageEvent.a == 1) {
            if (currentViewHolder != null) {
                // The current holder gets the current wrapper, 0 as the third argument and true as
                // the last. The neighbors get 1 and false, with nextHolder taking
                // PlaybackServiceUtil.F() and preHolder taking G().
                viewPagerAdapter.a(currentViewHolder);
                KGMusicWrapper currentWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                currentViewHolder.a(currentWrapper, progressLong, 0);
                currentViewHolder.c(currentWrapper);
                currentViewHolder.a(currentWrapper, progressLong);
                currentViewHolder.b(currentWrapper);
                currentViewHolder.b();
                currentViewHolder.a(currentWrapper);
                currentViewHolder.a(currentWrapper, true);
                if (DebugLog.e) DebugLog.b("rmxaaa_player", "changeViewPagerData current: " + currentWrapper.getDisplayName() + " changeType : 1");
            }
            if (nextHolder != null) {
                KGMusicWrapper nextWrapper = PlaybackServiceUtil.F();
                viewPagerAdapter.a(nextHolder);
                nextHolder.a(nextWrapper, progressLong, 1);
                nextHolder.c(nextWrapper);
                nextHolder.a(nextWrapper, progressLong);
                nextHolder.b(nextWrapper);
                nextHolder.b();
                nextHolder.a(nextWrapper);
                nextHolder.a(nextWrapper, false);
                if (DebugLog.e) DebugLog.b("rmxaaa_player", "changeViewPagerData next: " + nextWrapper.getDisplayName() + " changeType : 1");
            }
            if (preHolder != null) {
                KGMusicWrapper prevWrapper = PlaybackServiceUtil.G();
                viewPagerAdapter.b(preHolder);
                viewPagerAdapter.a(preHolder);
                preHolder.a(prevWrapper, progressLong, 1);
                preHolder.c(prevWrapper);
                preHolder.a(prevWrapper, progressLong);
                preHolder.b(prevWrapper);
                preHolder.b();
                preHolder.a(prevWrapper);
                preHolder.a(prevWrapper, false);
                if (DebugLog.e) DebugLog.b("rmxaaa_player", "changeViewPagerData pre: " + prevWrapper.getDisplayName() + " changeType : 1");
            }
        } else if (pageEvent.a == 0 || pageEvent.a == 2) {
            if (currentViewHolder != null && DebugLog.e)
                DebugLog.b("rmxaaa_player", "changeViewPagerData current: 当前不刷新 changeType : " + pageEvent.a);
            if (nextHolder != null) {
                KGMusicWrapper nextWrapper = PlaybackServiceUtil.F();
                viewPagerAdapter.a(nextHolder);
                nextHolder.a(nextWrapper, progressLong, 1);
                nextHolder.c(nextWrapper);
                nextHolder.a(nextWrapper, progressLong);
                nextHolder.b(nextWrapper);
                nextHolder.b();
                nextHolder.a(nextWrapper);
                nextHolder.a(nextWrapper, false);
                if (DebugLog.e) DebugLog.b("rmxaaa_player", "changeViewPagerData next: " + nextWrapper.getDisplayName() + " changeType : " + pageEvent.a);
            }
            if (preHolder != null) {
                KGMusicWrapper prevWrapper = PlaybackServiceUtil.G();
                viewPagerAdapter.a(preHolder);
                preHolder.a(prevWrapper, progressLong, 1);
                preHolder.c(prevWrapper);
                preHolder.a(prevWrapper, progressLong);
                preHolder.b(prevWrapper);
                preHolder.b();
                preHolder.a(prevWrapper);
                preHolder.a(prevWrapper, false);
                if (DebugLog.e) DebugLog.b("rmxaaa_player", "changeViewPagerData pre: " + prevWrapper.getDisplayName() + " changeType : " + pageEvent.a);
            }
        }
    }

    public void onEventMainThread(com.zaltatro.android.app.player.musicpkg.PlayerListenEvent event) {
        refreshMusicFees();
    }

    private void refreshMusicFees() {
        com.zaltatro.framework.musicfees.limitedfree.LimitedFreeUtil.isCurrentLimitedFree();
        PlaybackServiceUtil.B();
        PlaybackServiceUtil.isListenPanelSuppressed();
    }

    private void noopInit() {
    }

    private void noop() {
    }

    @Override
    public boolean canSlide() {
        return true;
    }

    @Override
    public boolean canVerticalSliding() {
        return true;
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * The tracking call is isolated, so a collector failure cannot stop the click from being
     * handled.
     */
    @Override
    public void onClick(View v) {
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
        }
        handleViewClick(v);
    }

    /**
     * Computes the progress on each tick and hands it to {@link MessageHandler}.
     */
    protected class ProgressHandler extends com.zaltatro.framework.common.utils.stacktrace.SafeHandler {
        private final WeakReference<RemixPlayerPageFragmentV2> fragmentRef;

        /**
         * Holds the fragment weakly, so a queued tick does not keep a destroyed page reachable,
         * and runs on the looper passed in.
         */
        ProgressHandler(Looper looper, RemixPlayerPageFragmentV2 fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RemixPlayerPageFragmentV2 fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive() && msg.what == 0) {
                // During a seek-bar drag the tick carries null, so the page is not moved back to
                // the playing position.
                ProgressInfo seekerInfo = fragment.isPlayerUpdating ? fragment.buildProgressInfo() : null;
                fragment.messageHandler.removeMessages(1);
                // Sending the message through messageHandler makes messageHandler its target, so
                // the ProgressInfo is applied by MessageHandler, not here.
                Message progressMsg = obtainMessage(1, seekerInfo);
                // Aligns the next update to the next 250 ms step of playback: at position 1130 the
                // delay is 250 - 130 = 120 ms. When not playing, or when the cached position is
                // negative, the service's position is used instead.
                long delay = 250L - (fragment.currentPosition >= 0L && PlaybackServiceUtil.isPlaying() ? fragment.currentPosition
                        : PlaybackServiceUtil.getCurrentPosition()) % 250L;
                fragment.messageHandler.sendMessageDelayed(progressMsg, delay);
            }
        }
    }

    /**
     * Applying side of the progress loop, plus the delayed loading display, opening by queue index
     * and play/pause alignment. It holds the fragment weakly and drops every message once the
     * fragment is no longer alive.
     */
    private class MessageHandler extends com.zaltatro.framework.common.utils.stacktrace.SafeHandler {
        private final WeakReference<RemixPlayerPageFragmentV2> fragmentRef;

        public MessageHandler(RemixPlayerPageFragmentV2 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RemixPlayerPageFragmentV2 fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                switch (msg.what) {
                    case 1:
                        // A null ProgressInfo from a drag skips the update, but the loop still
                        // continues below.
                        if (msg.obj instanceof ProgressInfo) {
                            ProgressInfo seekerInfo = (ProgressInfo) msg.obj;
                            fragment.updatePageInfo(viewPager.getCurrentItem(), seekerInfo.positionText, seekerInfo.durationText, seekerInfo.positionMs);
                            DebugLog.c("NewSeekerInfo:" + seekerInfo.songId + " progress: " + seekerInfo.progress + " duration: " + seekerInfo.durationText);
                            fragment.updatePageProgress(viewPager.getCurrentItem(), seekerInfo.progressRatio);
                            fragment.updateSeekerUi();
                        }
                        // Continuing only while the page is active is what lets onFragmentPause
                        // end the loop.
                        if (fragment.isPageActive()) {
                            fragment.scheduleProgressUpdate();
                        }
                        break;
                    case 88:
                        // The loading animation is not shown over the comment sheet;
                        // hideCommentPanel checks buffering again when the sheet closes.
                        if (isCommentShowing) {
                            if (DebugLog.e) {
                                DebugLog.c("展示评论页 不展示Loading...");
                            }
                            return;
                        }
                        fragment.showLoadingAnimation();
                        break;
                    case 96:
                        if (DebugLog.e) {
                            DebugLog.c("openSongByIndex...");
                        }
                        // Opens the song at the pager's real index.
                        fragment.openSongByIndex(fragment.getCurrentPageIndex());
                        break;
                    case 97:
                        if (DebugLog.e) {
                            DebugLog.c("openSongByIndexAnd Position...");
                        }
                        break;
                    // Brings playback in line with the current page's x view 600 ms after the last
                    // playstatechanged. Playing with the view shown pauses; paused with it hidden
                    // plays. When a_2.bR() returns true, nothing happens.
                    case 98: {
                        if (DebugLog.e) {
                            DebugLog.c("play pause status isPressPausePlay... " + fragment.isPressPausePlay);
                        }
                        RemixPlayerViewAdapterV5.b_2 currentViewHolder = viewPagerAdapter.a(viewPager.getCurrentItem());
                        if (currentViewHolder != null) {
                            boolean hasPaused = currentViewHolder.x.getVisibility() == View.VISIBLE;
                            if (com.zaltatro.common.environment.a_2.bR()) {
                                break;
                            }
                            if (PlaybackServiceUtil.isPlaying()) {
                                if (hasPaused) {
                                    com.zaltatro.android.app.player.sv.PlayStateLocker.getInstance().releaseLock();
                                    PlaybackServiceUtil.pause(1);
                                }
                                break;
                            }
                            if (!hasPaused) {
                                PlaybackServiceUtil.play(1);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Broadcast side of the page. It holds the fragment weakly, acts only while the fragment is
     * alive, and dispatches on the action.
     */
    private class PlayerReceiver extends BroadcastReceiver {
        private final WeakReference<RemixPlayerPageFragmentV2> fragmentRef;
        private final String tag;

        public PlayerReceiver(RemixPlayerPageFragmentV2 fragment, String tag) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.tag = tag;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final RemixPlayerPageFragmentV2 fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                String action = intent.getAction();
                if (DebugLog.e) {
                    DebugLog.b("TEST", "player,action:" + action);
                }
                // A successful collect is traced and the like icon refreshed. This action then
                // also reaches the last branch below.
                if ("android.intent.action.cloudmusic.success".equals(action)) {
                    RemixTraceTask likeTraceTask = new RemixTraceTask(com.zaltatro.android.app.remixflutter.RemixStatEvent.SONG_COLLECT_SUCCESS);
                    likeTraceTask.source = "2";
                    likeTraceTask.mixsongid = String.valueOf(PlaybackServiceUtil.getCurrentMixSongId());
                    likeTraceTask.hash = PlaybackServiceUtil.getHashvalue();
                    com.zaltatro.datacollect.DataReporter.reportTrace(likeTraceTask);
                    updateLikeButtonState();
                }
                if ("com.zaltatro.android.music.avatarfullscreenchanged".equals(action)) {
                    String avatarPath = intent.getStringExtra("full_screen_avatar");
                    backgroundPath = avatarPath != null ? avatarPath : com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade.getAvatarSource();
                    if (DebugLog.e)
                        DebugLog.b("RemixPlayerPageFragment", "收到头像广播1 currentPath: " + (avatarPath == null ? "null" : avatarPath));
                    if (DebugLog.e)
                        DebugLog.b("RemixPlayerPageFragment", "收到头像广播2 currentBgPath: " + (backgroundPath != null ? backgroundPath : "null"));
                    fragment.noop();
                } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                    // Song changed: play-state broadcasts are ignored until updateBufferingState
                    // finds no buffering or a buffering_resume_play broadcast arrives. A 0 id or a
                    // missing wrapper ends handling here and skips everything below.
                    canUpdatePlayState = false;
                    long midSongId = PlaybackServiceUtil.getCurrentMixSongId();
                    if (midSongId == 0L) return;
                    KGMusicWrapper currentMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
                    if (currentMusic == null) return;
                    // The current page is given the new wrapper before the rebuild check.
                    viewPagerAdapter.a(viewPager.getCurrentItem(), PlaybackServiceUtil.getCurKGMusicWrapper());
                    // The pages, singers and song info are rebuilt only when the play position
                    // or the song id differs from the previous metachanged. lastPlayPos starts at
                    // -1, so the first broadcast always rebuilds.
                    if (lastPlayPos != PlaybackServiceUtil.getPlayPos() || lastSongId != midSongId) {
                        // Uses the animation choice left by the last swipe or single-song step,
                        // then reloads the singers and the song info.
                        notifyPageChange(shouldAnimate);
                        loadSongLyricAsync(currentMusic);
                        fragment.updateSongInfo(true);
                    }
                    lastPlayPos = PlaybackServiceUtil.getPlayPos();
                    lastSongId = midSongId;
                    // Resets to animated rebuilds, so the next metachanged animates unless a swipe
                    // clears the flag again.
                    shouldAnimate = true;
                    storyView.b(PlaybackServiceUtil.getCurKGMusicWrapper());
                    fragment.showBufferingState(PlaybackServiceUtil.isBuffering());
                    fragment.hideNeighborBadges(lastSongId);
                    // Leaves full-screen lyrics on each song change.
                    toggleLyricFullScreen(false);
                    refreshNeighborViews();
                    updateLikeButtonState();
                    loadRetryCount = 0;
                    // Starts a new ApmReporter interval for the new song.
                    openTime = System.currentTimeMillis();
                } else if ("com.zaltatro.android.music.meta.had.changed".equals(action)) {
                    // Resets the current holder only when the play position has moved since the
                    // last such broadcast.
                    if (lastMetaPos != PlaybackServiceUtil.getPlayPos()) {
                        RemixPlayerViewAdapterV5.b_2 holder = viewPagerAdapter.a(viewPager.getCurrentItem());
                        if (holder != null) {
                            holder.a(false);
                        }
                    }
                    lastMetaPos = PlaybackServiceUtil.getPlayPos();
                } else if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                    KGMusicWrapper currentPlayMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
                    if (currentPlayMusic == null) return;
                    isPlaying = PlaybackServiceUtil.isPlaying();
                    if (DebugLog.e) {
                        DebugLog.b("ply", "PLAYSTATE_CHANGED  : " + isPlaying + "fragment.isPressPausePlay : " + fragment.isPressPausePlay);
                        DebugLog.b("wav", "getBitrate  : " + PlaybackServiceUtil.getCurKGMusicWrapper().getBitrate());
                    }
                    // Dropped while a song switch or buffering is in progress; see
                    // canUpdatePlayState.
                    if (!canUpdatePlayState) return;
                    if (com.zaltatro.common.environment.a_2.bR()) {
                        if (isPlaying) {
                            viewPagerAdapter.c(viewPager.getCurrentItem());
                        } else {
                            viewPagerAdapter.b(viewPager.getCurrentItem());
                        }
                        com.zaltatro.common.environment.UserPrefs.setKey188Enabled(false);
                    } else {
                        // Coalesces bursts: several broadcasts within 600 ms trigger message 98
                        // once, 600 ms after the last.
                        messageHandler.removeMessages(98);
                        messageHandler.sendEmptyMessageDelayed(98, 600L);
                    }
                    if (commentFragment != null) commentFragment.setPlaying(isPlaying);
                    if (viewPagerAdapter.a(viewPager.getCurrentItem()) != null) {
                        viewPagerAdapter.a(viewPager.getCurrentItem()).D.a(isPlaying);
                        if (isPlaying) {
                            playPauseButton.setImageDrawable(getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.fcm));
                            if (DebugLog.e)
                                DebugLog.b("ply", "PLAYSTATE_CHANGED  isPressPausePlay:" + isPressPausePlay);
                        } else {
                            // A pause reported for a song other than lastSongId leaves the play
                            // icon unchanged.
                            if (currentPlayMusic.getMixId() != lastSongId) return;
                            playPauseButton.setImageDrawable(getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.fco));
                        }
                    }
                } else if (!"com.zaltatro.android.music.meta.had.changed".equals(action)
                        && !"com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)
                        && !"com.zaltatro.android.action.download_complete".equals(action)
                        && !"com.zaltatro.android.action.local_audio_change".equals(action)
                        && !"com.zaltatro.android.action.myfav_fastcache_changed".equals(action)
                        && !"android.intent.action.cloudmusic.success".equals(action)
                        && !"com.zaltatro.android.cloud_music_delete_success".equals(action)) {
                    if ("com.zaltatro.android.music.lyrstartload".equals(action)) {
                        if (DebugLog.e) {
                            DebugLog.b("rmx_lyric", "开始加载歌词");
                        }
                        // When a lyric load starts, the avatar timeout is set to 0 and the lyric
                        // display is refreshed.
                        com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade.setAvatarTimeout(0L);
                        LyricRefreshHandle.getInstance().refresh();
                    } else if ("com.zaltatro.android.music.lyrloadsuccess".equals(action)) {
                        if (DebugLog.e) {
                            DebugLog.b("rmx_lyric", "歌词获取成功");
                        }
                        // Success passes true and failure passes false to updateLyricVisibility,
                        // which sets the current page's lyric state 500 ms later.
                        updateLyricVisibility(true);
                    } else if ("com.zaltatro.android.music.lyrloadfail".equals(action)) {
                        if (DebugLog.e) {
                            DebugLog.b("rmx_lyric", "歌词获取失败");
                        }
                        updateLyricVisibility(false);
                    } else if ("com.zaltatro.android.music.SYNC_LYRIC_DATA".equals(action)) {
                        if (DebugLog.e) {
                            DebugLog.b("rmx_lyric", "同步歌词数据");
                        }
                    } else if (!"com.zaltatro.android.play_buffering".equals(action)
                            && !"com.zaltatro.android.music.startbuffer".equals(action)) {
                        // Buffering that ends or resumes hides the loading view; only the resume
                        // also lets play-state broadcasts through again.
                        if ("com.zaltatro.android.cancel_buffering".equals(action)) {
                            if (DebugLog.e) DebugLog.b("ply", "CANCEL_BUFFERING...");
                            fragment.showBufferingState(false);
                        } else if ("com.zaltatro.android.buffering_resume_play".equals(action)) {
                            if (DebugLog.e) DebugLog.b("ply", "BUFFERING_RESUME_PLAY...");
                            canUpdatePlayState = true;
                            fragment.showBufferingState(false);
                        } else if ("com.zaltatro.android.music.reload_queue_change".equals(action)) {
                            if (DebugLog.e) DebugLog.b("rmx", "播放队列更新");
                            refreshAllPages();
                        }
                    } else {
                        if (DebugLog.e) {
                            DebugLog.b("rmx", "PLAY_BUFFERING... or START_BUFFER... ");
                        }
                        // Buffering started, so play-state changes wait. The check below runs only
                        // when QualityBarPosition is 0, and getInt also returns 0 for a missing
                        // key. The network test then runs on io, and for network songs the
                        // buffering state is shown on the main thread.
                        canUpdatePlayState = false;
                        if (intent.getExtras() != null && intent.getExtras().getInt("QualityBarPosition") == 0) {
                            // For non-channel music, the song also needs a non-zero song id.
                            e_2.a(Integer.valueOf(0)).b(Schedulers.io()).d(new Func1<Integer, Boolean>() {
                                @Override
                                public Boolean call(Integer integer) {
                                    if (!PlaybackServiceUtil.isPlayChannelMusic()) {
                                        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                                        return wrapper != null && wrapper.getSongId() != 0 && PlaybackServiceUtil.isNetPlay();
                                    }
                                    return PlaybackServiceUtil.isNetPlay();
                                }
                            }).a(AndroidSchedulers.mainThread()).a(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean isShowBufferState) {
                                    if (DebugLog.e)
                                        DebugLog.b("rmx", "PLAY_BUFFERING... or START_BUFFER... " + isShowBufferState);
                                    if (isShowBufferState) {
                                        fragment.showBufferingState(PlaybackServiceUtil.isBuffering());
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
                    // The download finish, download complete, local audio change, favorite cache,
                    // cloud music success and cloud delete actions end here and refresh the song
                    // info.
                    if ("com.zaltatro.android.music.playstatechanged".equals(action) && PlaybackServiceUtil.isPlaying()) {
                        fragment.isPlayerUpdating = true;
                    }
                    if (DebugLog.e) {
                        DebugLog.b("fav love", "updateSongInfo action" + action);
                    }
                    fragment.updateSongInfo(true);
                    if ("com.zaltatro.android.music.playstatechanged".equals(action) && PlaybackServiceUtil.isPlaying()) {
                        fragment.isPlayerUpdating = true;
                    }
                    if ("com.zaltatro.android.music.meta.had.changed".equals(action)) {
                        lastSongId = PlaybackServiceUtil.getCurrentMixSongId();
                    }
                    if (DebugLog.e) {
                        DebugLog.b("fav love", "updateSongInfo action" + action);
                    }
                    fragment.updateSongInfo(true);
                }
            }
        }
    }

    /**
     * Snapshot built by buildProgressInfo and passed from ProgressHandler to MessageHandler.
     * progress is a whole percent, progressRatio a 0 to 1 fraction, duration is in milliseconds
     * and positionMs in whole seconds. The text fields are formatted by DateUtils2.
     */
    public static class ProgressInfo {
        public long songId;
        public int progress;
        public double progressRatio;
        public String positionText;
        public String durationText;
        public long duration;
        public String remainingText;
        public long positionMs;
    }
}
