/*
 * Builds and drives the mini playing bar shown at the bottom of the app. The constructor takes a
 * prebuilt view tree, detaches it from any old parent, looks up its child views, skins the buttons
 * and cover, and routes clicks on a fixed list of views to one listener that the host sets. A
 * ViewPager of song pages sits in the bar. When a swipe settles, the adapter's item holders get
 * their position relative to the current page (-1, 0 or 1), and the swipe direction sends a next
 * or previous command to the playback service on a background thread. When a new song id arrives,
 * updateSong rebinds the pages around the current one from the playback service and resets the
 * play icons on the neighbouring pages. The like icon on the current page goes through a
 * youth-mode check, a login check and a favourite report. updateHashStatus later redraws that
 * icon.
 */
package com.zaltatro.android.app.additionalui.playingbar2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.boot.viewcache.BootViewProvider;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.playbar.KGPlayingBarAvatarImageView;
import com.zaltatro.android.app.playbar.PlayingBarMainLayout;
import com.zaltatro.android.app.playbar.PlayingBarMenu;
import com.zaltatro.android.app.playbar.PlayingBarRightRelativeLayout;
import com.zaltatro.android.app.player.musicpkg.PlayerListenPanel;
import com.zaltatro.android.app.player.onlinehorn.PlayerOnlineHornPanel;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.app.player.view.PlayerGestureView;
import com.zaltatro.android.app.remixflutter.RemixStatEvent;
import com.zaltatro.android.app.remixflutter.bridge2.ClickThrottle;
import com.zaltatro.android.app.remixflutter.datacenter.bi.RemixTraceTask;
import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter;
import com.zaltatro.android.app.remixflutter.view.Size;
import com.zaltatro.android.app.remixflutter.view.RemixPlayerPageFragment;
import com.zaltatro.android.app.remixflutter.view.viewpager.PlayBarViewPagerAdapterV3;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.mymusic.event.PlayingBarSizeEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.voicehelper.command.PlaybackHelper;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.TouchableRelativeLayout;
import com.zaltatro.common.business.BusinessUtil;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGMiniPlayingBarPlayBtnProgressBg;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.widget.touchcontrol.InterceptableRelativeLayout;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.datacollect.DataReporter;
import com.zaltatro.framework.audioad.view.AdTextImageVeiw;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.lyric4.FixLineLyricView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class PlayingBarView implements PlayingBarHost {
    /**
     * Message code handled by PlayingBarHandler. On it, the song at the pager's current item index
     * is opened.
     */
    private static final int MSG_PENDING_TO_OPEN_SONGS_IN_LIST = 96;
    /**
     * Set from PlaybackServiceUtil.getPlayPos() on each updateSong call with a nonzero id. It
     * stays -1 until the first such call.
     */
    private int lastPlayPos = -1;
    private Context context;
    private Resources resources;
    private PlayingBarHandler handler;
    private PlayingBarCallback callback;
    private View rootView;
    private InterceptableRelativeLayout playingBarLayout;
    private PlayingBarMainLayout mainLayout;
    private ImageButton previousButton;
    private TouchableRelativeLayout clickableLayout;
    private FixLineLyricView lyricView;
    private PlayingBarMenu menu;
    private TextView titleView;
    private View progressHolder;
    private KGMiniPlayingBarPlayBtnProgressBg progressButtonBg;
    private KGPlayingBarAvatarImageView avatarView;
    private KGPlayingBarAvatarImageView secondAvatarView;
    private KGMarqueeTextView3 lyricTitleView;
    private KGMarqueeTextView3 lyricSubTitleView;
    private View secondaryView;
    private PlayingBarRightRelativeLayout rightLayout;
    private KGSeekBar seekBar;
    private ImageButton playPauseButton;
    private ImageButton nextButton;
    private LinearLayout playlistContainer;
    private AdTextImageVeiw adTextView;
    private PlayerListenPanel listenPanel;
    private View bgContainer;
    private FrameLayout frameContainer;
    private ImageView albumCoverIcon;
    private ImageView dotIcon;
    private ImageView runModeIcon;
    private AnimationDrawable runModeAnimation;
    private View.OnClickListener itemClickListener;
    /**
     * Views whose clicks defaultClickListener forwards to itemClickListener. initViews fills it
     * before bindClickListeners walks it, so the constructor must call them in that order.
     */
    private List<View> clickableViews = new ArrayList<>();
    private ViewPager viewPager;
    private PlayerOnlineHornPanel onlineHornPanel;
    private View onlineHornContainer;

    /**
     * Gates only the avatar's touch handler. When false, that handler returns at once and leaves
     * the seek bar's focusability untouched.
     */
    private boolean enabledTouch = true;
    private ImageView listenIcon;
    private View listenModeRight;
    private View listenModeLeft;
    /**
     * Pager index of the last selected page, shared by both page listeners. A new selection is
     * compared with it to tell a next swipe from a previous one.
     */
    private int lastSelectPosition = 0;
    /**
     * Zero-length arrays that serve only as monitors for the prevCount and nextCount increments
     * done on background threads.
     */
    private final byte[] prevLock = new byte[0];
    private final byte[] nextLock = new byte[0];
    /**
     * Counters bumped once per previous or next command sent from a swipe.
     */
    private int prevCount = 0;
    private int nextCount = 0;
    private long currentSongId;
    /**
     * Adapter callbacks. A tap on a page reports the click and opens the full player page. A tap
     * on the like icon is refused in youth mode; otherwise it reports which like event applies and
     * then goes through the login check.
     */
    private PlayBarViewPagerAdapterV3.PlayBarListener playBarListener = new PlayBarViewPagerAdapterV3.PlayBarListener() {

        @Override
        public void onPlayBarClick() {
            TraceReporter.reportFunction(RemixStatEvent.PLAY_BAR_CLICK);
            FragmentLauncher.startFragment(RemixPlayerPageFragment.class, null, true);
        }

        @Override
        public void onLikeClick() {

            // In youth mode the toast says the feature is unavailable there, and the method
            // returns before any report or login step.
            if (YoungModeManager.isYoungModeOn()){
                ToastUtils.show(KGApplication.getContext(), "青少年模式下不可使用该功能。");
                return;
            }
            // The event is chosen from the state before the tap: a song that is already a
            // favourite reports the cancel event, any other song reports the collect event. Both
            // use source "1".
            if (FavTagHelper.isFavorite(PlaybackServiceUtil.getHashvalue(), PlaybackServiceUtil.getCurrentSongId())){
                TraceReporter.reportSource(RemixStatEvent.SONG_LIST_COLLECT_CANCEL_CLICK, "1");
            } else {
                TraceReporter.reportSource(RemixStatEvent.SONG_LIST_COLLECT_ICON_CLICK, "1");
            }
            checkLoginAndReport();
        }
    };
    /**
     * The listener that initViewPager attaches. Selecting a page only records the direction. The
     * command is sent later, in onPageScrolled, once the offset is back to 0 and the pager rests
     * on a page.
     */
    private ViewPager.OnPageChangeListener customPageListener = new ViewPager.OnPageChangeListener() {
        // Set by updateSelectedPage from a strict greater-than or less-than test, so at most one
        // of the two flags is true at a time.
        private boolean playNext;
        private boolean playPrev;

        @Override
        public void onPageSelected(int position) {
            // A tracking failure is swallowed so that it cannot stop the direction update that
            // follows.
            try {
                DataCollector.getInstance().trackPageChange(this);
            } catch (Throwable throwable) {
            }
            updateSelectedPage(position);
        }

        @Override
        public void onPageScrolled(int position, float offset, int positionOffsetPixels) {

            if (DebugLog.isEnabled) {
                DebugLog.log("lmfa", "onPageScrolled offset" + offset + "positionOffsetPixels " + positionOffsetPixels);
            }
            // Example: a swipe from page 500 to 501 calls onPageSelected(501), which sets
            // playNext. A later onPageScrolled with offset 0 clears the flag first, so further
            // offset-0 callbacks send nothing more. It then marks pendingPageChange false,
            // recomputes holder positions and sends next. Because pendingPageChange is false, the
            // following updateSong uses change type 0, which rebinds only the neighbouring pages.
            if (offset == 0 && playNext) {
                playNext = false;
                pendingPageChange = false;
                updatePlayBarStatus();
                playNextSong();
            }

            // Same sequence for a backward swipe, ending in a previous command instead of next.
            if (offset == 0 && playPrev) {
                playPrev = false;
                pendingPageChange = false;
                updatePlayBarStatus();
                playPrevSong();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        // Example: with lastSelectPosition 500, selecting 499 sets playPrev to true and playNext
        // to false, and stores 499. Selecting 500 again while at 500 clears both flags, so nothing
        // is sent.
        public void updateSelectedPage(int selectPosition) {
            if (DebugLog.isEnabled) {
                DebugLog.log("lmfa", "onPageSelected selectPosition" + selectPosition + "lastSelectPosition " + lastSelectPosition);
            }
            playNext = (selectPosition > lastSelectPosition);
            playPrev = (selectPosition < lastSelectPosition);
            lastSelectPosition = selectPosition;
            if (DebugLog.isEnabled) {
                DebugLog.log("lmfa", "onPageSelected : playPrev " + playPrev + " playNext: " + playNext);
            }
        }
    };
    /**
     * Read from preferences once, in initViewPager.
     */
    private boolean needCurPlaying = true;
    /**
     * Same selection and settle logic for the support-library ViewPager type. It has its own
     * direction flags but shares lastSelectPosition and pendingPageChange with customPageListener.
     */
    private android.support.v4.view.ViewPager.OnPageChangeListener platformPageListener = new android.support.v4.view.ViewPager.OnPageChangeListener() {
        private boolean playNext;
        private boolean playPrev;

        @Override
        public void onPageSelected(int position) {
            try {
                DataCollector.getInstance().trackPageChange(this);
            } catch (Throwable throwable) {
            }
            updateSelectedPage(position);
        }

        @Override
        public void onPageScrolled(int position, float offset, int positionOffsetPixels) {

            if (DebugLog.isEnabled) {
                DebugLog.log("lmfa", "onPageScrolled offset" + offset + "positionOffsetPixels " + positionOffsetPixels);
            }
            if (offset == 0 && playNext) {
                playNext = false;
                pendingPageChange = false;
                updatePlayBarStatus();
                playNextSong();
            }

            if (offset == 0 && playPrev) {
                playPrev = false;
                pendingPageChange = false;
                updatePlayBarStatus();
                playPrevSong();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        public void updateSelectedPage(int selectPosition) {
            if (DebugLog.isEnabled) {
                DebugLog.log("lmfa", "onPageSelected selectPosition" + selectPosition + "lastSelectPosition " + lastSelectPosition);
            }
            playNext = (selectPosition > lastSelectPosition);
            playPrev = (selectPosition < lastSelectPosition);

            lastSelectPosition = selectPosition;

            if (DebugLog.isEnabled) {
                DebugLog.log("lmfa", "onPageSelected : playPrev " + playPrev + " playNext: " + playNext);
            }
        }
    };
    /**
     * Pager adapter. Its getHolders map goes from pager index to ItemHolder, and it also hands out
     * each page's play button and like image by index.
     */
    private PlayBarViewPagerAdapterV3 holders;
    /**
     * True means the next updateSong rebinds the current page as well (change type 1). A settled
     * swipe clears it, and each updateSong sets it back to true, so a song change that comes
     * without a swipe always rebinds all three pages.
     */
    private boolean pendingPageChange = true;
    /**
     * Attached to each view in clickableViews. A click is dropped while itemClickListener is null,
     * and is forwarded only for views still in that list.
     */
    private View.OnClickListener defaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable throwable) {
            }
            dispatchClick(v);
        }

        public void dispatchClick(View v) {
            if (itemClickListener == null) {
                return;
            }
            if (clickableViews.contains(v)) {
                itemClickListener.onClick(v);
            }
        }
    };
    /**
     * Holds the subscription from the most recent openSongByIndex call. Each call replaces it.
     */
    private Subscription playSubscription;


    public PlayingBarView(Context context, PlayingBarCallback callback) {
        this.context = context;
        this.resources = context.getResources();
        this.handler = new PlayingBarHandler(this);
        this.callback = callback;
        rootView = BootViewProvider.getInstance().createPlayingBarView(context);
        // The provided view can already have a parent. Android throws if a view that has a parent
        // is added to another ViewGroup, so the view is detached first. The cast below requires
        // the root of the provided tree to be an InterceptableRelativeLayout.
        ViewParent parent = rootView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(rootView);
        }
        ((InterceptableRelativeLayout) rootView).setIntercepting(false);
        // initViews must run before bindClickListeners, because bindClickListeners iterates over
        // clickableViews, which initViews fills.
        initViews(rootView);
        bindClickListeners();
    }

    /**
     * For each non-null button, picks a drawable by view id, then sets the color filter. The
     * filter is a SRC_IN tint in night mode and null otherwise, so a later call after a skin
     * change clears an old tint. A null or empty array does nothing.
     */
    public void applyButtonSkin(ImageButton... buttons) {
        if (buttons != null && buttons.length > 0) {
            boolean debugModeNightSkin = SkinUtils.isNightMode();
            boolean usingCustomSkin = SkinUtils.isCustomSkin();

            // Either a custom skin or night mode selects the "_skin" drawable variants for the cu0
            // and ctu buttons. Only night mode adds the tint.
            boolean playerUseNightSkin = usingCustomSkin || debugModeNightSkin;

            ColorFilter skinFilter = null;
            if (debugModeNightSkin) {
                int color = SkinManager2.getInstance()
                        .getColor(SkinColorType.COMMON_WIDGET);
                skinFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            }

            for (ImageButton button : buttons) {
                if (button == null) {
                    continue;
                }
                // For the cu8 button, a Boolean tag of true selects the pause icon. A missing or
                // non-Boolean tag falls back to the play icon.
                if (button.getId() == R.id.cu8) {
                    // re-apply playing skin
                    boolean isSelected = false;
                    Object tag = button.getTag();
                    if (tag != null && tag instanceof Boolean) {
                        isSelected = (Boolean) tag;
                    }

                    if (isSelected) {
                        button.setImageDrawable(context.getResources()
                                .getDrawable(com.zaltatro.common.R.drawable.skin_kg_ic_playing_bar_pause_default));
                    } else {
                        button.setImageDrawable(context.getResources()
                                .getDrawable(com.zaltatro.common.R.drawable.skin_kg_ic_playing_bar_play_default));
                    }
                } else if (button.getId() == R.id.cu0) {
                    if (playerUseNightSkin) {
                        button.setImageDrawable(context.getResources()
                                .getDrawable(com.zaltatro.common.R.drawable.skin_kg_ic_playing_bar_next_default_skin));
                    } else {
                        button.setImageDrawable(SkinManager2.getInstance()
                                .getDrawable("skin_kg_ic_playing_bar_next_default"
                                        , com.zaltatro.common.R.drawable.skin_kg_ic_playing_bar_next_default));
                    }

                } else if (button.getId() == R.id.ctu) {
                    if (playerUseNightSkin) {
                        button.setImageDrawable(SkinManager2.getInstance()
                                .getDrawable("skin_kg_ic_playing_bar_playlist_queue_default_skin"
                                        , com.zaltatro.common.R.drawable.skin_kg_ic_playing_bar_playlist_queue_default_skin));
                    } else {
                        button.setImageDrawable(SkinManager2.getInstance()
                                .getDrawable("skin_kg_ic_playing_bar_playlist_queue_default"
                                        , com.zaltatro.common.R.drawable.skin_kg_ic_playing_bar_playlist_queue_default));
                    }
                }
                // Applied to every non-null button, including those whose id matched none of the
                // branches above.
                button.setColorFilter(skinFilter);
            }
        }
    }

    /**
     * Looks up every child view and configures the pager, lyric view, progress ring, run-mode
     * animation and skins. It ends by collecting the views that take part in click forwarding.
     */
    private void initViews(View playingBarView) {
        //底部播放条
        initViewPager();
        adTextView = (AdTextImageVeiw) playingBarView.findViewById(R.id.isx);
        listenModeRight = playingBarView.findViewById(R.id.ist);
        listenModeLeft = playingBarView.findViewById(R.id.isv);
        //底部播放条
        playingBarLayout = (InterceptableRelativeLayout) playingBarView.findViewById(com.zaltatro.common.R.id.comm_playing_bar);
        mainLayout = (PlayingBarMainLayout) playingBarView.findViewById(R.id.iss);
        clickableLayout = (TouchableRelativeLayout) playingBarView.findViewById(com.zaltatro.common.R.id.playing_bar_clickable_layout);
        menu = (PlayingBarMenu) playingBarView.findViewById(R.id.bjj);
        lyricView = (FixLineLyricView) playingBarView.findViewById(R.id.cua);
        // Text size and row margin are given in dp and converted to pixels, so the lyric line
        // keeps the same physical size on any screen density.
        lyricView.setTextSize(DisplayUtil.dpToPx(context, 12));
        float cellRowMargin = DisplayUtil.dpToPx(context, 3);
        lyricView.setCellRowMargin(cellRowMargin);
        lyricView.setDisableTouchEvent(true);
        lyricView.setCellAlignMode(3);
        titleView = (TextView) playingBarView.findViewById(R.id.cub);


        bgContainer = playingBarView.findViewById(R.id.ctr);
        progressButtonBg = (KGMiniPlayingBarPlayBtnProgressBg) playingBarView.findViewById(R.id.it2);
        progressButtonBg.setEnableProgress(true);
        progressButtonBg.setEnableCircle(true);
        avatarView = (KGPlayingBarAvatarImageView) playingBarView.findViewById(R.id.cto);
        secondAvatarView = (KGPlayingBarAvatarImageView) playingBarView.findViewById(R.id.ctp);
        runModeIcon = (ImageView) playingBarView.findViewById(R.id.it3);
        runModeIcon.setImageResource(R.drawable.ams);
        // The cast requires drawable ams to be an AnimationDrawable. updateRunMode starts and
        // stops this animation.
        runModeAnimation = (AnimationDrawable) runModeIcon.getDrawable();
        progressHolder = playingBarView.findViewById(R.id.ctq);
        lyricTitleView = (KGMarqueeTextView3) playingBarView.findViewById(R.id.cu6);
        lyricSubTitleView = (KGMarqueeTextView3) playingBarView.findViewById(R.id.cu5);
        //歌词的第二行两端各填充一空格使其居中显示
        lyricSubTitleView.setText(" ");
        secondaryView = playingBarView.findViewById(R.id.cu7);
        rightLayout = (PlayingBarRightRelativeLayout) playingBarView.findViewById(R.id.bjh);
        seekBar = (KGSeekBar) playingBarView.findViewById(R.id.cu3);
        seekBar.init();
        previousButton = (ImageButton) playingBarView.findViewById(R.id.cu0);
        // Accessibility descriptions for the two side buttons come from string resources.
        previousButton.setContentDescription(resources.getString(com.zaltatro.common.R.string.accessibility_play_next));
        playPauseButton = (ImageButton) playingBarView.findViewById(R.id.cu8);
        nextButton = (ImageButton) playingBarView.findViewById(R.id.ctu);
        nextButton.setContentDescription(resources.getString(com.zaltatro.common.R.string.accessibility_play_queue));
        // Only these two buttons are skinned at init. The cu8 button is not passed in here.
        applyButtonSkin(previousButton, nextButton);

        playlistContainer = (LinearLayout) playingBarView.findViewById(R.id.bje);
        albumCoverIcon = (ImageView) playingBarView.findViewById(R.id.cu_);
        listenIcon = (ImageView) playingBarView.findViewById(R.id.isu);
        listenPanel = (PlayerListenPanel) playingBarView.findViewById(R.id.f6u);
        listenPanel.setPaddingBottomLittle(DisplayUtils.dp(1));
        onlineHornPanel = (PlayerOnlineHornPanel) playingBarView.findViewById(R.id.iso);
        onlineHornContainer = playingBarView.findViewById(R.id.isy);
        // applySkinCover uses albumCoverIcon, so it must run after that view is looked up above.
        applySkinCover();
        // rootView is the same tree as playingBarView here, because the constructor passes
        // rootView into this method.
        dotIcon = (ImageView) rootView.findViewById(R.id.isq);
        frameContainer = (FrameLayout) rootView.findViewById(R.id.bjg);
        // The cu_ entry is the same view as albumCoverIcon. It must be in this list, because the
        // cover's own click listener forwards only views found here.
        clickableViews.add(avatarView);
        clickableViews.add(rightLayout);
        clickableViews.add(frameContainer);
        clickableViews.add(rootView.findViewById(R.id.cts));
        clickableViews.add(rootView.findViewById(R.id.cu_));
        clickableViews.add(rootView.findViewById(R.id.isx));
        clickableViews.add(runModeIcon);
        afterInit();
    }


    private void initViewPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.it4);
        holders = new PlayBarViewPagerAdapterV3(context, viewPager);
        holders.setPlayBarListener(playBarListener);
        holders.setExtraListener(callback);
        viewPager.setAdapter(holders);
        // lastSelectPosition must equal the starting item. Otherwise the first selection would be
        // compared with 0, and any swipe from a middle index above 0 would read as next.
        viewPager.setCurrentItem(holders.getMiddlePosition());
        lastSelectPosition = holders.getMiddlePosition();
        viewPager.setOnPageChangeListener(customPageListener);
        viewPager.setOnlyClickChildView(true);
        needCurPlaying = PreferenceManager2.getInstance().isNeedCurPlaying();
    }

    /**
     * Skips rapid repeated clicks and does nothing when there is no current wrapper. If the
     * wrapper's music has no hash and no positive song id but has a file, the music is reloaded
     * from the database by the file's hash and id. If that lookup finds nothing, no report is
     * made. Otherwise the favourite tag is reported with the current page key and source "d".
     */
    private void reportCurrentSong() {
        if (ClickThrottle.isRapidClick()){
            return;
        }
        KGMusicWrapper curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (curKGMusicWrapper == null)
            return;
        KGMusic music = curKGMusicWrapper.getMusic();
        // Example: a local file whose music has an empty hash and song id 0 is resolved through
        // KGMusicDao using the KGFile's own hash and id.
        if (music != null && TextUtils.isEmpty(music.getHash()) && music.getSongId() <= 0 && curKGMusicWrapper.hasKGFile()) {
            KGFile file = curKGMusicWrapper.getFile();
            music = KGMusicDao.findMusic(file.getHash(), file.getId());
        }
        if (music != null) {
            // The FavTagInfo is only a carrier. Its fields are unpacked straight into the
            // reportFavTag call.
            FavTagHelper.FavTagInfo favInfo = new FavTagHelper.FavTagInfo(FragmentLauncher.getCurrent().getPageKey(), music, "d", PlaybackHelper.getMusicFeesDelegate());
            FavTagHelper.getInstance().reportFavTag(favInfo.getPageKey(), favInfo.getMusic(), favInfo.getSource(), favInfo.getExtra());
        }
    }

    /**
     * A logged-in user is reported at once. Otherwise the login page opens with the source "播放",
     * and a LoginCompleteEvent carrying a runnable is posted. When that runnable runs with a valid
     * user, a song that is already a favourite only gets its like icon redrawn; any other song is
     * reported.
     */
    private void checkLoginAndReport() {
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(context, "播放");
            EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                @Override
                public void run() {
                    if (UserPrefs.hasValidUser()) {
                        boolean favorite = FavTagHelper.isFavorite(PlaybackServiceUtil.getHashvalue(), PlaybackServiceUtil.getCurrentSongId());
                        if (favorite) {
                            if (getCurrentPageIcon() != null){
                                getCurrentPageIcon().setImageResource(favorite ? R.drawable.fdz : R.drawable.fe0);
                            }
                            return;
                        }else{
                            reportCurrentSong();
                        }
                    }
                }
            }));
        } else {
            reportCurrentSong();
        }
    }

    /**
     * Sets each holder's position to its pager index minus the current item. Example: with current
     * item 501, holders at 500, 501 and 502 get -1, 0 and 1. changeViewPagerData finds the
     * previous, current and next pages by these values, so this must run after a swipe settles and
     * before the next updateSong.
     */
    private void updatePlayBarStatus() {

        for (Map.Entry<Integer, PlayBarViewPagerAdapterV3.ItemHolder> entry : holders.getHolders().entrySet()) {
            entry.getValue().setPosition(entry.getKey() - viewPager.getCurrentItem());
            if (DebugLog.isEnabled) {
                DebugLog.logInfo("lmfaaa_playbarchangeViewPagerStatus xoff " + entry.getValue().getPosition());
            }
        }
    }

    /**
     * Runs on the background executor, so the service calls stay off the caller's thread. A toast
     * is shown when playback goes through DLNA or casting. The next command is sent only if the
     * playback service is initialized; otherwise the swipe sends nothing.
     */
    private void playNextSong() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.isEnabled) {
                    DebugLog.log("lmf", "playNext::nextCondLock:" + nextCount);
                }
                synchronized (nextLock) {
                    nextCount++;
                }
                if (PlaybackServiceUtil.isUsingDLNAPlayer() || PlaybackServiceUtil.isCasting()) {
                    ToastUtils.show(KGApplication.getContext(), com.zaltatro.common.R.string.info_play_dlan_next);
                }
                int coundSnapShot = nextCount;
                if (PlaybackServiceUtil.isInitialized()) {
                    PlaybackServiceUtil.sendNextCommand(134);
                }

                if (coundSnapShot < 0)
                    nextCount = 0;
            }
        });
    }

    /**
     * openSongAt runs inside the Observable body. subscribeOn(Schedulers.io()) moves that body
     * onto an io thread, and subscribe() with no arguments starts it. The Observable emits no
     * items and completes after opening the song.
     */
    private void openSongByIndex(final int position) {
        playSubscription = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                PlaybackServiceUtil.openSongAt(position);
                if (DebugLog.isEnabled) {
                    DebugLog.log("lmf_playbar", "openSongsByIndex : " + position);
                }
                subscriber.onCompleted();
            }
        }).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Same flow as playNextSong, with two differences: the toast is shown only for DLNA, not for
     * casting, and the previous command is sent with 120.
     */
    private void playPrevSong() {

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.isEnabled) {
                    DebugLog.log("lmf", "playPrev::preCondLock:" + prevLock);
                }

                synchronized (prevLock) {
                    prevCount++;
                }
                if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                    ToastUtils.show(KGApplication.getContext(), com.zaltatro.common.R.string.info_play_dlan_last);
                }
                int coundSnapShot = prevCount;
                if (PlaybackServiceUtil.isInitialized()) {
                    PlaybackServiceUtil.sendPrevCommand(120);
                }

                if (coundSnapShot < 0)
                    prevCount = 0;

            }

        });
    }

    private void afterInit() {
        onAfterInit();
    }

    /**
     * mutate() gives this drawable its own state. Without it, tinting would also change every
     * other drawable loaded from the same resource, because Android shares that state between
     * them. The tint is the skin's playing-bar progress color.
     */
    public void applySkinCover() {

        Drawable playerCoverDefaultDrawable = resources.getDrawable(R.drawable.bgu);
        if (playerCoverDefaultDrawable != null) {
            SkinManager2.getInstance();
            ColorFilter filter = SkinManager2.createColorFilter(SkinManager2.getInstance()
                    .getColor((SkinColorType.PLAYINGBAR_PROGRESS)));
            playerCoverDefaultDrawable = playerCoverDefaultDrawable.mutate();
            playerCoverDefaultDrawable.setColorFilter(filter);
            albumCoverIcon.setImageDrawable(playerCoverDefaultDrawable);
        }
    }

    /**
     * Showing the icon starts its frame animation. Hiding it sets the icon to GONE and stops the
     * animation, so the animation does not keep running while the icon is hidden.
     */
    public void updateRunMode(boolean visible) {
        StringBuilder sb = new StringBuilder();
        sb.append("updateRunMode ").append(visible);
        if (DebugLog.isEnabled) {
            DebugLog.logWithTag("PlayingBarView", sb.toString());
        }

        int nowPlayingVisibilityStatus = visible ? View.VISIBLE : View.GONE;
        runModeIcon.setVisibility(nowPlayingVisibilityStatus);
        if (visible) {
            runModeAnimation.start();
        } else {
            runModeAnimation.stop();
        }
    }

    /**
     * Wiggles the queue button and, alongside it, fades the online horn container in and out. The
     * container becomes visible when its animation starts and INVISIBLE when it ends, so it keeps
     * its layout space afterwards.
     */
    public void animateQueueButton() {
        if (nextButton != null) {
            Animation anim = createQueueButtonAnimation();
            nextButton.startAnimation(anim);
        }
        if (onlineHornContainer != null) {
            Animation hornAnim = createFadeAnimation();
            hornAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    onlineHornContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onlineHornContainer.setVisibility(View.INVISIBLE);
                }
            });
            onlineHornContainer.startAnimation(hornAnim);
        }
    }

    /**
     * Returns {0, 0} when there is no root view. Otherwise the array is filled with the view's
     * screen coordinates.
     */
    public int[] getLocationOnScreen() {
        int[] location = {0, 0};
        if (rootView != null) {
            rootView.getLocationOnScreen(location);
        }
        return location;
    }

    private void bindClickListeners() {
        for (View clickableView : clickableViews) {
            clickableView.setOnClickListener(defaultClickListener);
        }

        // setOnClickListener holds a single listener, so this replaces the defaultClickListener
        // that the loop just above set on the cover view.
        albumCoverIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                dispatchClick(v);
            }

            public void dispatchClick(View v) {
                // While the carrier data plan's entry is available, the click opens it and never
                // reaches itemClickListener.
                if (BusinessUtil.isAvailable()){
                    BusinessUtil.open();
                    return;
                }
                if (clickableViews.contains(v)) {
                    itemClickListener.onClick(v);
                }
            }
        });

        // While touch is enabled, the seek bar loses focusability on press and regains it on
        // release. Returning false lets the avatar's normal click handling, and so
        // defaultClickListener, still run.
        avatarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    DataCollector.getInstance().trackTouch(view, motionEvent);
                } catch (Throwable throwable) {
                }
                return handleTouch(view, motionEvent);
            }

            public boolean handleTouch(View view, MotionEvent motionEvent) {
                if (!enabledTouch) {
                    return false;
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        seekBar.setFocusable(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        seekBar.setFocusable(true);
                        break;
                }
                return false;
            }
        });

        // A one-shot listener. On the first layout of the right layout it saves the measured
        // height, posts a size event and removes itself, so later layouts report nothing.
        rightLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                DeviceUtil.saveHeight(v.getMeasuredHeight());
                EventBus.getDefault().post(new PlayingBarSizeEvent());

                v.removeOnLayoutChangeListener(this);
            }
        });

        // Tracks a rightward drag on the right layout. If the drag happened while the menu was
        // closed, the touch is consumed on release, so the drag does not also count as a click.
        rightLayout.setOnTouchListener(new View.OnTouchListener() {

            private float startX;

            private boolean swipeDetected;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable throwable) {
                }
                return handleTouch(v, event);
            }

            public boolean handleTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        swipeDetected = false;
                        startX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: ACTION_DOWN at x=100 and a move to x=115 give 15 > 10 pixels,
                        // which marks a swipe. Leftward moves never set the flag.
                        if (event.getX() - startX > 10f) {
                            swipeDetected = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        if (!((PlayingBarRightRelativeLayout) v).isMenuOpen() && swipeDetected) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * true shows the ad text view and hides both listen-mode side views. false does the reverse.
     */
    public void setListenModeVisibility(boolean visibility) {
        if (visibility) {
            PlayerUtils.showViews(adTextView);
            PlayerUtils.hideViews(listenModeLeft);
            PlayerUtils.hideViews(listenModeRight);
        } else {
            PlayerUtils.hideViews(adTextView);
            PlayerUtils.showViews(listenModeLeft);
            PlayerUtils.showViews(listenModeRight);
        }
    }

    /**
     * Affects only the avatar's touch handler. The right layout's swipe detection ignores this
     * flag.
     */
    public void setEnabledTouch(boolean enabled) {
        enabledTouch = enabled;
    }

    public View getRootView() {
        return rootView;
    }

    public TouchableRelativeLayout getClickableLayout() {
        return clickableLayout;
    }

    public PlayingBarMenu getMenu() {
        return menu;
    }

    public FixLineLyricView getLyricView() {
        return lyricView;
    }

    public PlayerOnlineHornPanel getOnlineHornPanel() {
        return onlineHornPanel;
    }

    public AdTextImageVeiw getAdTextView() {
        return adTextView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Returns null when the adapter has no holder for the current index.
     */
    public View getCurrentPageView() {
        PlayBarViewPagerAdapterV3.ItemHolder holder = holders.getHolder(viewPager.getCurrentItem());
        return holder == null ? null : holder.itemView;
    }

    /** The mark of a song that the carrier's free-flow plan streams (the bar's listen icon). */
    public ImageView getUnicomView() {
        return listenIcon;
    }

    public PlayerListenPanel getListenPanel() {
        return listenPanel;
    }

    public KGPlayingBarAvatarImageView getAvatarView() {
        return avatarView;
    }

    public KGPlayingBarAvatarImageView getSecondAvatarView() {
        return secondAvatarView;
    }

    public View getProgressHolder() {
        return progressHolder;
    }

    @Override
    public View getSecondaryView() {
        return secondaryView;
    }

    public PlayingBarRightRelativeLayout getRightLayout() {
        return rightLayout;
    }

    public KGSeekBar getSeekBar() {
        return seekBar;
    }

    @Override
    public ImageButton getPlayButton() {
        return previousButton;
    }

    /**
     * The play button of the current pager page, taken from the adapter. It is not one of the
     * bar's fixed buttons.
     */
    public ImageButton getCurrentPageNextButton() {
        return holders.getPlayButton(viewPager.getCurrentItem());
    }

    @Override
    public ImageButton getQueueButton() {
        return nextButton;
    }

    @Override
    public View getPlaylistContainer() {
        return playlistContainer;
    }

    @Override
    public ImageView getCoverImage() {
        return albumCoverIcon;
    }

    /**
     * Looks up the gesture view on each call. The cast requires view bji to be a
     * PlayerGestureView.
     */
    public void setLyricViewClickListener2(PlayerGestureView.OnLyricViewClickListener listener) {
        final PlayerGestureView gestureView = (PlayerGestureView) rootView.findViewById(R.id.bji);
        gestureView.setLyricViewClickListener(listener);
    }

    /**
     * Target for clicks on clickableViews. Setting null makes defaultClickListener drop those
     * clicks.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Reads the lyric colors from the current skin each time it is called. hasSong only selects
     * which default message is shown.
     */
    public void updateLyricColor(boolean hasSong) {
        if (lyricView == null) {
            return;
        }
        lyricView.setTextColor(SkinManager2.getInstance()
                .getColorByName("skin_playerbar_primary_text", R.color.skin_playerbar_primary_text));
        lyricView.setTextHighLightColor(SkinManager2.getInstance()
                .getColor(SkinColorType.PLAYINGBAR_PROGRESS));

        lyricView.setDefaultMessageStyle(SkinManager2.getInstance()
                .getColorByName("skin_playerbar_primary_text", R.color.skin_playerbar_primary_text));
        if (hasSong) {
            lyricView.setDefaultMsg(resources.getString(R.string.bqd));
        } else {
            lyricView.setDefaultMsg(resources.getString(com.zaltatro.common.R.string.kg_playingbar_default_loading_lrc));
        }
    }

    /**
     * true shows the title and makes the lyric view INVISIBLE, so it keeps its space. false
     * removes the title (GONE) and shows the lyric view.
     */
    public void switchLyricVisibility(boolean visiableLyric) {
        if (visiableLyric) {
            titleView.setVisibility(View.VISIBLE);
            lyricView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            lyricView.setVisibility(View.VISIBLE);
        }
    }

    public KGMiniPlayingBarPlayBtnProgressBg getProgressButtonBg() {
        return progressButtonBg;
    }

    /**
     * Four rotations about the button's centre, chained by start offsets: 0 to 16 degrees over
     * 0-200 ms, 16 to -12 over 200-400 ms, -12 to 6 over 400-500 ms, then 6 to 0 over 500-600 ms.
     * The centre is taken from the current size with integer division; before layout the size is
     * 0, so the pivot falls at the top-left corner.
     */
    private Animation createQueueButtonAnimation() {
        float fromDegrees = 0f;
        float toDegrees = 0f;
        float centerX = nextButton.getWidth() / 2;
        float centerY = nextButton.getHeight() / 2;

        AnimationSet animationSet = new AnimationSet(false);
        RotateAnimation rotateAnimation;

        fromDegrees = 0;
        toDegrees = 16f;
        rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, centerX, centerY);
        rotateAnimation.setDuration(200);
        animationSet.addAnimation(rotateAnimation);

        fromDegrees = 16f;
        toDegrees = -12f;
        rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, centerX, centerY);
        rotateAnimation.setDuration(200);
        rotateAnimation.setStartOffset(200);
        animationSet.addAnimation(rotateAnimation);

        fromDegrees = -12f;
        toDegrees = 6f;
        rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, centerX, centerY);
        rotateAnimation.setDuration(100);
        rotateAnimation.setStartOffset(400);
        animationSet.addAnimation(rotateAnimation);

        fromDegrees = 6f;
        toDegrees = 0f;
        rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, centerX, centerY);
        rotateAnimation.setDuration(100);
        rotateAnimation.setStartOffset(500);
        animationSet.addAnimation(rotateAnimation);

        return animationSet;
    }

    /**
     * Fades in over 0-300 ms, holds fully opaque from 300 to 800 ms, then fades out over 800-1100
     * ms.
     */
    private Animation createFadeAnimation() {
        AnimationSet set = new AnimationSet(false);
        AlphaAnimation animation;
        animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        set.addAnimation(animation);

        animation = new AlphaAnimation(1, 1);
        animation.setDuration(500);
        animation.setStartOffset(300);
        set.addAnimation(animation);

        animation = new AlphaAnimation(1, 0);
        animation.setDuration(300);
        animation.setStartOffset(800);
        set.addAnimation(animation);

        return set;
    }


    public void logQueueSize() {
        if (DebugLog.isEnabled) {
            DebugLog.log("lmf", "播放队列 : " + PlaybackServiceUtil.getQueueSize());
        }
    }


    /**
     * A song id of 0 is only logged and changes nothing. Any other id rebinds the pages, using
     * change type 1 or 0 from pendingPageChange. It then records the play position, sets the flag
     * back to true, stores the id and resets the neighbouring pages' play icons.
     */
    public void updateSong(long songId) {

        if (songId == 0) {
            if (DebugLog.isEnabled) {
                DebugLog.log("lmfa", "updateSong.. lastSelectPosition " + lastSelectPosition);
            }
            return;
        }

        if (DebugLog.isEnabled) {
            DebugLog.log("lmfa", "updateSong.. lastSelectPosition " + lastSelectPosition);
        }


        // Must read pendingPageChange before it is reset a few lines below. Otherwise a
        // swipe-driven update would rebind the current page too.
        dispatchPageChange(pendingPageChange);
        lastPlayPos = PlaybackServiceUtil.getPlayPos();

        pendingPageChange = true;

        currentSongId = songId;
        updateLastSongStatus();
    }

    /**
     * Maps the flag to Size.width: 1 for a full rebind, 0 for neighbours only. The height stays at
     * its default.
     */
    private void dispatchPageChange(boolean pendingPageChange) {
        Size size = new Size();
        size.width = pendingPageChange ? 1 : 0;
        changeViewPagerData(size);
    }

    /**
     * Finds the holders whose relative positions are 0, -1 and 1, then rebinds them from the
     * playback service according to size.width. Holders missing from the map are skipped. A null
     * map returns at once.
     */
    private void changeViewPagerData(Size size) {
        HashMap<Integer, PlayBarViewPagerAdapterV3.ItemHolder> holders = this.holders.getHolders();
        if (holders == null) {
            return;
        }
        PlayBarViewPagerAdapterV3.ItemHolder current = null;
        PlayBarViewPagerAdapterV3.ItemHolder niext = null;
        PlayBarViewPagerAdapterV3.ItemHolder pre = null;

        for (Map.Entry<Integer, PlayBarViewPagerAdapterV3.ItemHolder> entry : holders.entrySet()) {
            if (entry.getValue().getPosition() == 0) {
                current = entry.getValue();
            }
            if (entry.getValue().getPosition() == -1) {
                pre = entry.getValue();
            }
            if (entry.getValue().getPosition() == 1) {
                niext = entry.getValue();
            }
        }

        // dispatchPageChange only produces width 0 or 1, so calls coming from updateSong always
        // reach one of the two branches below.
        if (size.width == 2 && size.height == 1) {
            return;
        } else if (size.width == 1) {
            if (current != null) {
                KGMusicWrapper curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                current.updatePlayState();
                current.bindMusic(curKGMusicWrapper);
                if (DebugLog.isEnabled) {
                    DebugLog.log("lmfaaa_playbar", "changeViewPagerData current: 需要更新" + curKGMusicWrapper + " changeType : " + "1");
                }
            }

            if (niext != null) {
                KGMusicWrapper nextWrapper = PlaybackServiceUtil.getNextWrapper();
                niext.bindMusic(nextWrapper);
                niext.updatePlayState();
                if (DebugLog.isEnabled) {
                    DebugLog.log("lmfaaa_playbar", "changeViewPagerData next: " + nextWrapper + " changeType : " + "1");
                }
            }
            if (pre != null) {
                KGMusicWrapper preWrapper = PlaybackServiceUtil.getPrevWrapper();
                pre.bindMusic(preWrapper);
                pre.updatePlayState();
                if (DebugLog.isEnabled) {
                    DebugLog.log("lmfaaa_playbar", "changeViewPagerData pre: " + preWrapper + " changeType : " + "1");
                }
            }

        } else if (size.width == 0 || size.width == 2) {
            // With change type 0 the current page is only logged and keeps what it shows. Only its
            // neighbours get the new next and previous songs.
            if (current != null) {
                KGMusicWrapper curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                if (DebugLog.isEnabled) {
                    DebugLog.log("lmfaaa_playbar", "changeViewPagerData current: 需要更新" + curKGMusicWrapper + " changeType : " + size.width);
                }
            }

            if (niext != null) {
                KGMusicWrapper nextWrapper = PlaybackServiceUtil.getNextWrapper();
                niext.bindMusic(nextWrapper);
                niext.updatePlayState();
                if (DebugLog.isEnabled) {
                    DebugLog.log("lmfaaa_playbar", "changeViewPagerData next: " + nextWrapper + " changeType : " + size.width);
                }
            }
            if (pre != null) {
                KGMusicWrapper preWrapper = PlaybackServiceUtil.getPrevWrapper();
                pre.bindMusic(preWrapper);
                pre.updatePlayState();
                if (DebugLog.isEnabled) {
                    DebugLog.log("lmfaaa_playbar", "changeViewPagerData pre: " + preWrapper + " changeType : " + size.width);
                }
            }
        }
    }

    /**
     * Resets the play buttons on the pages either side of the current one to the play icon. The
     * adapter returns null for an index that has no page, and that side is then skipped.
     */
    private void updateLastSongStatus() {
        ImageButton prebutton = holders.getPlayButton(viewPager.getCurrentItem() - 1);
        ImageButton nextbutton = holders.getPlayButton(viewPager.getCurrentItem() + 1);
        if (prebutton != null) {
            prebutton.setImageDrawable(context.getResources()
                    .getDrawable(com.zaltatro.common.R.drawable.skin_kg_ic_playing_bar_play_default));
        }
        if (nextbutton != null) {
            nextbutton.setImageDrawable(context.getResources()
                    .getDrawable(com.zaltatro.common.R.drawable.skin_kg_ic_playing_bar_play_default));
        }
        DebugLog.log("lmfa", "updateLastSongStatus : nextbutton" + nextbutton
                + "prebutton" + prebutton
        );

    }

    public void onChangeParams(Size size) {
    }

    /**
     * Reports a collect-success trace only when the song is a favourite and the full player page
     * is not the current fragment. The like icon on the current page is redrawn in both cases.
     */
    public void updateHashStatus(String hash, long songId) {
        boolean favorite = FavTagHelper.isFavorite(hash,songId);
        if (favorite && !(FragmentLauncher.getCurrent() instanceof RemixPlayerPageFragment)) {
            RemixTraceTask traceTask = new RemixTraceTask(RemixStatEvent.SONG_COLLECT_SUCCESS);
            traceTask.source = "1";
            traceTask.mixsongid = String.valueOf(songId);
            traceTask.hash = hash;
            DataReporter.reportTrace(traceTask);
        }
        if (getCurrentPageIcon() != null){
            getCurrentPageIcon().setImageResource(favorite ? R.drawable.fdz : R.drawable.fe0);
        }
    }

    private void onAfterInit() {
    }

    /**
     * Handles the single message code by opening the song at the pager's current index. The view
     * is reached through a weak reference.
     */
    private class PlayingBarHandler extends SafeHandler {
        private final WeakReference<PlayingBarView> viewRef;

        public PlayingBarHandler(PlayingBarView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayingBarView view = viewRef.get();
            // Once the bar has been collected, pending messages are dropped.
            if (view == null)
                return;
            switch (msg.what) {
                case MSG_PENDING_TO_OPEN_SONGS_IN_LIST:
                    if (DebugLog.isEnabled) {
                        DebugLog.logInfo("openSongByIndex...");
                    }
                    int position = viewPager.getCurrentItem();
                    openSongByIndex(position);
                    break;
            }
        }
    }

    /**
     * The like image of the current pager page, from the adapter. It can be null, which is why the
     * callers check for null before using it.
     */
    public ImageView getCurrentPageIcon() {
        return holders.getLikeImage(viewPager.getCurrentItem());
    }
}
