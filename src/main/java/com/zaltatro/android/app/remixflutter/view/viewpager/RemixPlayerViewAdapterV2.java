/*
 * Drives a looping ViewPager of player pages, one per song in the music list, with one padding
 * page at each end so swiping wraps around. Each page's views live in a PageHolder cached by mix
 * id, so a song's padding page and real page share one view tree. instantiateItem binds cover,
 * blurred background, title, time labels, waveform, controls, barrage and lyric registration for a
 * page, and the public update methods later push playback progress, lyric state and text into the
 * holder found by mix id. Seeking on the waveform sets the holder's isSeeking flag, which makes
 * progress-driven updates skip that page until 300 ms after release. User actions are reported
 * through PlayerActionListener.
 */
package com.zaltatro.android.app.remixflutter.view.viewpager;

import com.zaltatro.common.prefs.AudioEffectPreferences;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.app.remixflutter.comment.view.BarrageViewAgent;
import com.zaltatro.android.app.remixflutter.comment.view.BarrageView;
import com.zaltatro.android.app.remixflutter.data.MusicBarrageResultEntity;
import com.zaltatro.android.app.remixflutter.view.BitmapHolder;
import com.zaltatro.android.app.remixflutter.view.BitmapTranscoder;
import com.zaltatro.android.app.remixflutter.view.BlurredBgTarget;
import com.zaltatro.android.app.remixflutter.view.PlayerBgImageView;
import com.zaltatro.android.app.remixflutter.view.WaveProgressView;
import com.zaltatro.android.app.remixflutter.view.lyric.RemixLyricView;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.framework.avatar.entity.AvatarImage;
import com.zaltatro.android.netmusic.bills.special.superior.loader.SongAvatarLoader;
import com.zaltatro.framework.avatar.protocol.search.entity.AvatarResult;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.shortvideo.rx.manager.SubscriptionManager;

import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 播放器页面 ViewPager 适配器。管理封面、歌词、进度条、弹幕等视图的绑定和更新。
 */
public class RemixPlayerViewAdapterV2 extends PagerAdapter {

    /**
     * Cache of page views keyed by mix id; entries are added in instantiateItem and reused when
     * the same song is instantiated again, including through a padding page.
     */
    private HashMap<Long, PageHolder> holders = new HashMap<>();
    private List<KGMusicWrapper> musicList;
    private Context context;
    private PlayerActionListener listener;
    /**
     * Playback position and duration snapshot taken at construction; instantiateItem turns them
     * into the initial progress ratio for every page it binds.
     */
    private long currentPosition = 0;
    private long duration = 0;
    private ViewPager viewPager;
    private boolean isFullScreen;
    /**
     * Main-thread handler used to apply background changes and to clear isSeeking after a delay.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 播放器主界面控件
     */
    public class PageHolder {
        public View rootView;

        public View headerView;
        public View topBar;
        public View bottomBar;
        public ImageView coverImage;
        public PlayerBgImageView coverBackground;
        public View coverOverlay;
        public PlayerBgImageView blurBackground;
        public View placeholderView;

        public RemixLyricView lyricView;
        public RemixLyricView coverLyricView;

        public PlayerBgImageView barrageBackground;
        public View placeholderTwo;

        public KGMarqueeTextView3 titleView;
        public TextView artistView;

        public BarrageView barrageView;
        public BarrageViewAgent barrageController;

        public LinearLayout bottomPanel;
        public LinearLayout controlsRow;

        public TextView currentTimeView;
        public TextView totalTimeView;
        public LinearLayout timeRow;
        public TextView currentTimeLabel;
        public TextView totalTimeLabel;

        public WaveProgressView waveProgress;

        public RelativeLayout lyricPanel;
        public KGTransImageButton prevButton;
        public KGTransImageButton repeatButton;
        public KGTransImageButton playButton;
        public View coverShadow;

        /**
         * Pixel width of 400 dp, the scale for the cover image's horizontal shift in
         * updateCoverOffset.
         */
        private float baseWidthPx = 0;
        private int screenWidth = 0;
        private int screenHeight = 0;

        /**
         * True from a waveform tap-down until 300 ms after tap-up; updateWaveProgress and
         * updateLyricProgress skip progress pushes while it is set so the dragged position is not
         * overwritten.
         */
        boolean isSeeking = false;
        /**
         * Set by instantiateItem through markAttached and cleared by releaseResources;
         * setFullScreenMode only touches holders with this flag set.
         */
        private boolean isAttached = false;
        /** The pending hide of the no-lyrics state; a later state cancels it. */
        Runnable lyricHideTask;

        /**
         * Looks up and styles every child view of an inflated page. The init helpers read the
         * adapter's context field, which the adapter constructor sets before any holder can be
         * built in instantiateItem.
         */
        public PageHolder(View rootView) {
            this.rootView = rootView;
            screenWidth = DisplayUtil.getScreenSize(rootView.getContext())[0];
            screenHeight = DisplayUtil.getScreenSize(rootView.getContext())[1];
            baseWidthPx = DisplayUtil.dpToPx(rootView.getContext(), 400.0f);

            // Top and bottom tap areas; instantiateItem wires them to the comment and next
            // actions.
            topBar = rootView.findViewById(R.id.lm6);
            bottomBar = rootView.findViewById(R.id.lm_);

            initCoverViews(rootView);
            initLyricViews(rootView);
            initTitleViews(rootView);
            initButtons(rootView);
            initBarrage(rootView);
            initTimeViews(rootView);
        }

        /**
         * Barrage taps on a content item, on a disabled barrage and count changes are forwarded to
         * the adapter's listener, with a tap on a disabled barrage reported as onNextClick.
         */
        private void initBarrage(View rootView) {
            barrageView = (BarrageView) rootView.findViewById(R.id.lmd);
            barrageController = new BarrageViewAgent(barrageView);
            barrageController.setListener(new BarrageViewAgent.BarrageCallback() {
                @Override
                public void onContentTapped(MusicBarrageResultEntity.BarrageDataBean.BarrageContentBean channel) {
                    if (listener != null) {
                        listener.onBarrageReceived(channel);
                    }
                }

                @Override
                public void onTapDisabled() {
                    if (listener != null) {
                        listener.onNextClick();
                    }
                }

                @Override
                public void onCountChanged(int dens) {
                    if (listener != null) {
                        listener.onBarrageSpeedChanged(dens);
                    }
                }
            });
        }

        private void initButtons(View rootView) {
            prevButton = (KGTransImageButton) rootView.findViewById(R.id.lma);
            repeatButton = (KGTransImageButton) rootView.findViewById(R.id.lmc);
            playButton = (KGTransImageButton) rootView.findViewById(R.id.lmb);
            lyricPanel = (RelativeLayout) rootView.findViewById(R.id.lm7);
            barrageBackground = (PlayerBgImageView) rootView.findViewById(R.id.lm8);
            placeholderTwo = rootView.findViewById(R.id.lm9);
            controlsRow = (LinearLayout) rootView.findViewById(R.id.lm2);
        }

        private void initCoverViews(View rootView) {
            headerView = rootView.findViewById(R.id.lj3);
            coverImage = (ImageView) rootView.findViewById(R.id.f67);
            coverBackground = (PlayerBgImageView) rootView.findViewById(R.id.cnt);
            coverOverlay = rootView.findViewById(R.id.lm3);
            blurBackground = (PlayerBgImageView) rootView.findViewById(R.id.lm0);
            placeholderView = rootView.findViewById(R.id.lm1);
        }

        private void initLyricViews(View rootView) {
            lyricView = (RemixLyricView) rootView.findViewById(R.id.f69);
            coverLyricView = (RemixLyricView) rootView.findViewById(R.id.f6_);

            // Both lyric views get the same colours, 18 dp text, spacing, black stroke and
            // disabled touch, sliding and cell clicks; the cover lyric view also uses a monospace
            // typeface and a retry message as default text.
            coverLyricView.setTextHighLightColor(context.getResources().getColor(R.color.a5g));
            coverLyricView.setBreakFactor(0.65f);
            coverLyricView.setTextColor(context.getResources().getColor(R.color.a5r));
            coverLyricView.setTextSize(DisplayUtil.dpToPx(context, 18.0f));
            coverLyricView.setCellRowMargin(DisplayUtil.dpToPx(context, 14.0f));
            coverLyricView.setCellLineSpacing(DisplayUtil.dpToPx(context, 3.0f));
            coverLyricView.setSubLyricMarginTop(DisplayUtil.dpToPx(context, 3.0f));
            coverLyricView.setScaleHighLightWord(AudioEffectPreferences.getInstance().isSetLyricScale());
            coverLyricView.setStroke(true);
            coverLyricView.setStrokeStyle(Color.parseColor("#000000"));
            coverLyricView.setCellAlignMode(1);
            coverLyricView.setPressColor(context.getResources()
                    .getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));
            coverLyricView.setNewDefaultMsg("歌词获取失败，点击重试");
            coverLyricView.setDefaultMessageStyle(context.getResources().getColor(R.color.a5g));
            coverLyricView.setDisableTouchEvent(true);
            coverLyricView.setCanSlide(false);
            coverLyricView.setCellLongClickEnable(false);
            coverLyricView.setCellClickEnable(false);
            coverLyricView.setTypeface(Typeface.MONOSPACE);
            coverLyricView.setIsBoldText(true);

            lyricView.setTextHighLightColor(context.getResources().getColor(R.color.a5g));
            lyricView.setBreakFactor(0.65f);
            lyricView.setTextColor(context.getResources().getColor(R.color.a5r));
            lyricView.setTextSize(DisplayUtil.dpToPx(context, 18.0f));
            lyricView.setCellRowMargin(DisplayUtil.dpToPx(context, 14.0f));
            lyricView.setCellLineSpacing(DisplayUtil.dpToPx(context, 3.0f));
            lyricView.setSubLyricMarginTop(DisplayUtil.dpToPx(context, 3.0f));
            lyricView.setScaleHighLightWord(AudioEffectPreferences.getInstance().isSetLyricScale());
            lyricView.setStroke(true);
            lyricView.setStrokeStyle(Color.parseColor("#000000"));
            lyricView.setCellAlignMode(1);
            lyricView.setPressColor(context.getResources()
                    .getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));
            lyricView.setNewDefaultMsg("正在获取歌词");
            lyricView.setDefaultMessageStyle(context.getResources().getColor(R.color.a5g));
            lyricView.setDisableTouchEvent(true);
            lyricView.setCanSlide(false);
            lyricView.setCellLongClickEnable(false);
            lyricView.setCellClickEnable(false);
            lyricView.setIsBoldText(true);
            // Stays hidden until updateLyricState makes it visible for this page.
            lyricView.setVisibility(View.INVISIBLE);
        }

        private void initTitleViews(View rootView) {
            titleView = (KGMarqueeTextView3) rootView.findViewById(R.id.f60);
            titleView.setTextColor(context.getResources().getColor(R.color.a5g));
            artistView = (TextView) rootView.findViewById(R.id.f63);
            artistView.setTextColor(context.getResources().getColor(R.color.a5g));
            titleView.setText("");
            artistView.setText("");
        }

        private void initTimeViews(View rootView) {
            currentTimeView = (TextView) rootView.findViewById(R.id.lmf);
            totalTimeView = (TextView) rootView.findViewById(R.id.lmg);
            timeRow = (LinearLayout) rootView.findViewById(R.id.lme);
            currentTimeLabel = (TextView) rootView.findViewById(R.id.lmi);
            totalTimeLabel = (TextView) rootView.findViewById(R.id.lmj);
            bottomPanel = (LinearLayout) rootView.findViewById(R.id.lmh);
            coverShadow = rootView.findViewById(R.id.lm5);
            waveProgress = (WaveProgressView) rootView.findViewById(R.id.lm4);
            // Waveform starts cleared and hidden; bindWaveProgress or updateWaveProgress shows it
            // once data for this song arrives.
            waveProgress.reset();
            waveProgress.setVisibility(View.INVISIBLE);
        }

        /**
         * Moves both cover layers by the playback ratio (0 to 1): the full-screen background pans
         * across its overflow width, and the cover image slides left from 74 dp as the ratio
         * grows.
         */
        private void updateCoverOffset(double ratio, boolean fullScreen) {
            if (coverBackground != null && coverBackground.getBitmap() != null) {
                int intrinsicHeight = coverBackground.getBitmap().getHeight();
                // 背景图按屏幕高度缩放后超出屏幕宽度的部分（整数运算）
                double offsetRange = coverBackground.getBitmap().getWidth() * screenHeight / intrinsicHeight - screenWidth;
                // Example: a 480x480 bitmap on a 1080x1920 screen gives 480*1920/480 - 1080 = 840
                // px of overflow, so ratio 0.25 pans by 210 px.
                coverBackground.panBy((int) (float) (offsetRange * ratio));
            }
            // Example at density 3: 74 dp is 222 px and baseWidthPx is 1200, so ratio 0.25
            // subtracts (int)(1200*0.25*2/3) = 200 and the cover sits at 22 px; ratio 1 gives 222
            // - 800 = -578 px.
            float offset = DisplayUtil.dpToPx(context, 74.0f) - (int) (baseWidthPx * ratio * 2.0 / 3.0);
            coverImage.setTranslationX(offset);
        }

        void markAttached() {
            isAttached = true;
        }

        /**
         * Undoes what instantiateItem set up for the page: clears the attached flag, releases the
         * lyric view and removes it from LyricManager, balancing the addLyricView call, and stops
         * the title marquee.
         */
        void releaseResources() {
            isAttached = false;
            if (lyricView != null) {
                lyricView.release();
                LyricManager.getInstance().removeLyricView(lyricView);
            }
            if (titleView != null) {
                titleView.stopMarquee();
            }
            if (DebugLog.enabled) {
                DebugLog.log("lmf", "destroyItem");
            }
        }
    }

    // 首尾各多一页，用于循环滑动
    public int getRealPosition(int pagerPosition) {
        // Example with 3 songs (5 pager pages): position 0 maps to index 2, positions 1 to 3 map
        // to 0 to 2, and position 4 maps to 0. With an empty list position 0 yields -1, so callers
        // that index musicList need at least one song.
        if (pagerPosition == 0) {
            return musicList.size() - 1;
        } else if (pagerPosition == musicList.size() + 1) {
            return 0;
        } else {
            return pagerPosition - 1;
        }
    }

    /**
     * Resolves padding pages to their real song, so pager positions 0 and size both return the
     * last song's mix id.
     */
    public long getMixIdAt(int pagerPosition) {
        int realIndex = getRealPosition(pagerPosition);
        return musicList.get(realIndex).getMixId();
    }

    /**
     * Returns null for songs whose page has never been instantiated; the public update methods
     * rely on this to ignore such mix ids.
     */
    public PageHolder getHolder(long mixId) {
        return holders.get(mixId);
    }

    public RemixPlayerViewAdapterV2(Context context, List<KGMusicWrapper> musicList, ViewPager viewPager) {
        this.context = context;
        this.musicList = musicList;
        this.viewPager = viewPager;
        currentPosition = PlaybackServiceUtil.getCurrentPosition();
        duration = PlaybackServiceUtil.getDuration();
        isFullScreen = SettingPreferences.getInstance().isFullScreenModePlayer();
    }

    /**
     * Linear search for the first song with this mix id; if none matches, index stays -1 and
     * toPagerPosition turns it into 0, the leading padding page.
     */
    public int findPagerPosition(long mixId) {
        int index = -1;
        for (int i = 0; i < musicList.size(); i++) {
            if (musicList.get(i).getMixId() == mixId) {
                index = i;
                break;
            }
        }
        return toPagerPosition(index);
    }

    @Override
    public int getCount() {
        // Two extra pages: a copy of the last song before the first and a copy of the first song
        // after the last.
        return musicList.size() + 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page's root view itself as the key object, so identity
        // comparison is enough.
        return view == obj;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Binding order matters: the waveform and cover translation are reset before
        // bindWaveProgress and updateBackground reapply current state, because a reused holder
        // still carries the previous binding.
        int realIndex = getRealPosition(position);
        View pageView;

        // Reuses the cached holder for this mix id, so a padding page and the matching real page
        // get the same root view.
        PageHolder holder = getHolder(musicList.get(realIndex).getMixId());
        if (holder == null) {
            pageView = LayoutInflater.from(container.getContext()).inflate(R.layout.c_g, container, false);
            holder = new PageHolder(pageView);
            holders.put(musicList.get(realIndex).getMixId(), holder);
        } else {
            pageView = holder.rootView;
        }

        resetWaveProgress(holder, musicList.get(realIndex));
        updateCoverTranslation(holder, musicList.get(realIndex));

        // Example: currentPosition 30000 with duration 120000 gives ratio 0.25; a zero duration
        // leaves the ratio at 0, and a negative position is clamped to 0 first.
        double ratio = 0;
        if (duration != 0) {
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            ratio = (float) currentPosition / duration;
        }
        updateBackground(holder, musicList.get(realIndex), ratio, position);
        loadTitleAndArtist(holder, musicList.get(realIndex));
        bindWaveProgress(holder, musicList.get(realIndex), ratio);
        resetTimeLabels(holder, musicList.get(realIndex));
        updateControls(holder, position);
        updateBarrage(holder, musicList.get(realIndex), position);
        // Registers the lyric view with LyricManager; releaseResources removes it again.
        LyricManager.getInstance().addLyricView(holder.lyricView);

        // Listeners are set again on each bind, replacing any on a reused holder. The repeat
        // button reports onLyricClick, the play button and bottom bar both report onNextClick, and
        // the main lyric view reports onModeClick.
        holder.topBar.setOnClickListener(v -> handleCommentClick(v));
        holder.bottomBar.setOnClickListener(v -> handleNextClick(v));
        holder.repeatButton.setOnClickListener(v -> handleRepeatClick(v));
        holder.prevButton.setOnClickListener(v -> handlePreviousClick(v));
        holder.playButton.setOnClickListener(v -> handleNextButtonClick(v));
        holder.lyricView.setOnClickListener(v -> handleLyricClick(v));
        holder.coverLyricView.setOnClickListener(v -> handleAlbumClick(v));

        // With a single song all three pager positions map to the same holder and view, so the
        // view is added only for position 0; otherwise it is added whenever it has no parent,
        // since a shared view may already be in the container.
        if (getCount() == 3) {
            if (position == 0) {
                if (pageView.getParent() == null) {
                    if (DebugLog.enabled) {
                        DebugLog.log("lmf", "addView position :" + position);
                    }
                    container.addView(pageView);
                }
            }
        } else {
            if (pageView.getParent() == null) {
                container.addView(pageView);
            }
        }
        // Marks the holder so later full-screen toggles reach it.
        holder.markAttached();
        return pageView;
    }

    private void handleCommentClick(View view) {
        if (listener != null) {
            listener.onCommentClick();
        }
    }

    private void handleNextClick(View view) {
        if (listener != null) {
            listener.onNextClick();
        }
    }

    private void handleRepeatClick(View view) {
        if (listener != null) {
            listener.onLyricClick();
        }
    }

    private void handlePreviousClick(View view) {
        if (listener != null) {
            listener.onPreviousClick();
        }
    }

    private void handleNextButtonClick(View view) {
        if (listener != null) {
            listener.onNextClick();
        }
    }

    private void handleLyricClick(View view) {
        if (listener != null) {
            listener.onModeClick();
        }
    }

    private void handleAlbumClick(View view) {
        if (listener != null) {
            listener.onAlbumClick();
        }
    }

    /**
     * Loads barrage content only for the page the pager currently shows; neighbouring pages are
     * bound without barrage data.
     */
    void updateBarrage(PageHolder holder, KGMusicWrapper bindMusic, int position) {
        int currentPos = viewPager.getCurrentItem();
        if (currentPos == position) {
            holder.barrageController.loadForMusic(bindMusic);
        }
    }

    /**
     * Makes the waveform visible and updates its duration even while seeking, but leaves progress
     * to the user's drag while isSeeking is set.
     */
    public void updateWaveProgress(long mixId, double progress, long duration) {
        PageHolder holder = getHolder(mixId);
        if (holder == null) {
            return;
        }
        holder.waveProgress.setVisibility(View.VISIBLE);
        if (!holder.isSeeking) {
            holder.waveProgress.setProgress(progress);
        }
        holder.waveProgress.setDuration(duration);
    }

    /**
     * Sets title and artist text directly; does nothing if the song has no holder yet.
     */
    public void updateTitleAndArtist(long mixId, String title, String artistsText) {
        PageHolder holder = getHolder(mixId);
        if (holder == null) {
            return;
        }
        holder.titleView.setText(title);
        holder.artistView.setText(artistsText);
    }

    /**
     * Loads barrage content into a specific song's page regardless of which page is current.
     */
    public void bindBarrageTo(long mixId, KGMusicWrapper music) {
        PageHolder holder = getHolder(mixId);
        if (holder == null) {
            return;
        }
        holder.barrageController.loadForMusic(music);
    }

    /**
     * Writes the two time views; the labels updated during a drag are separate views handled in
     * bindWaveProgress.
     */
    public void updateTimeLabels(long mixId, String currentTime, String totalTime, long duration) {
        PageHolder holder = getHolder(mixId);
        if (holder == null) {
            return;
        }
        holder.currentTimeView.setText(currentTime);
        holder.totalTimeView.setText(totalTime);
    }

    /**
     * Pans the cover layers to match the progress ratio unless the user is dragging the waveform,
     * in which case onProgressChanging drives the offset instead.
     */
    public void updateLyricProgress(long mixId, double progress) {
        PageHolder holder = getHolder(mixId);
        if (holder == null) {
            return;
        }
        if (!holder.isSeeking) {
            holder.updateCoverOffset(progress, isFullScreen);
        }
    }

    /**
     * State 0 enables the lyric view. State 1 shows the no-lyrics text, then hides the view after
     * 3000 ms unless a later state for the page comes first. State 2 shows the failure text and
     * stays clickable for retry. Any other value shows the loading text with clicks disabled.
     */
    public void updateLyricState(final long mixId, int state) {
        if (DebugLog.enabled) {
            DebugLog.log("lmf_lyric", "updateLyric mixId ：" + mixId + "isLoadLyricSuccessType : " + state);
        }
        final PageHolder holder = getHolder(mixId);
        if (holder == null) {
            return;
        }
        // Cancels any pending hide from an earlier state 1 so it cannot hide lyrics shown by this
        // newer state.
        ThreadUtils.removeFromMainThread(holder.lyricHideTask);
        // Every state starts by showing the view; only the state 1 hide task takes it away again.
        holder.lyricView.setVisibility(View.VISIBLE);
        if (state == 0) {
            holder.lyricView.setEnabled(true);
        } else if (state == 1) {
            holder.lyricView.setEmptyWordsAndHide("暂无歌词");
            holder.lyricView.setEnabled(false);
            holder.lyricHideTask = new Runnable() {
                @Override
                public void run() {
                    holder.lyricView.setVisibility(View.GONE);
                }
            };
            ThreadUtils.postToMainThreadDelayed(holder.lyricHideTask, 3000L);
        } else if (state == 2) {
            holder.lyricView.setFailWords("歌词获取失败，点击重试");
            holder.lyricView.setEnabled(true);
        } else {
            holder.lyricView.setFailWords("正在获取歌词");
            holder.lyricView.setEnabled(false);
        }
    }

    /**
     * With one song the panel simply tracks play/pause. Otherwise only the current page shows it,
     * and only when paused with a prepared data source, in which case the barrage is also
     * disabled; every other case hides it.
     */
    void updateControls(PageHolder holder, int position) {
        if (getCount() == 3) {
            if (!PlaybackServiceUtil.isPlaying()) {
                holder.lyricPanel.setVisibility(View.VISIBLE);
            } else {
                holder.lyricPanel.setVisibility(View.GONE);
            }
        } else {
            if (position == viewPager.getCurrentItem()) {
                if (!PlaybackServiceUtil.isPlaying()) {
                    if (PlaybackServiceUtil.isDataSourcePrepared()) {
                        holder.lyricPanel.setVisibility(View.VISIBLE);
                        holder.barrageController.setBarrageEnabled(false);
                    } else {
                        holder.lyricPanel.setVisibility(View.GONE);
                    }
                } else {
                    holder.lyricPanel.setVisibility(View.GONE);
                }
            } else {
                holder.lyricPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Syncs the cover offset first, then on the main thread applies full-screen visibility and
     * starts loading the song's image into the cover, blur, background and barrage layers through
     * a shared BlurredBgTarget.
     */
    void updateBackground(final PageHolder holder, final KGMusicWrapper music, final double ratio, final int position) {
        updateLyricProgress(music.getMixId(), ratio);
        handler.post(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("RemixPlayerViewAdapterV", "updateBgImage :" + isFullScreen);
                holder.coverImage.setVisibility(isFullScreen ? View.INVISIBLE : View.VISIBLE);
                holder.coverBackground.setVisibility(isFullScreen ? View.VISIBLE : View.INVISIBLE);
                holder.coverOverlay.setVisibility(isFullScreen ? View.VISIBLE : View.INVISIBLE);
                if (music != null) {
                    KGMusic kgMusic = music.getKGMusic();
                    if (kgMusic != null && kgMusic.getImageUrl() != null) {
                        // The image URL carries a size placeholder, which is filled with 480.
                        String imageUrl = kgMusic.getImageUrl().replace("{size}", "480");
                        BlurredBgTarget.OnBlurredListener callback = new BlurredBgTarget.OnBlurredListener() {
                            @Override
                            public void onBlurred(Bitmap localBitmap) {
                                // Blur results arrive asynchronously, so the pan is applied only
                                // if this page is still the current one and a bitmap was produced.
                                int currentPagerPos = viewPager.getCurrentItem();
                                if (currentPagerPos != position) {
                                    return;
                                }
                                if (holder.coverBackground == null || localBitmap == null) {
                                    return;
                                }
                                int bitmapHeight = localBitmap.getHeight();
                                int bitmapWidth = localBitmap.getWidth();
                                int screenWidth = DisplayUtil.getScreenSize(context)[0];
                                // Same overflow formula as updateCoverOffset, computed from the
                                // blurred bitmap and a fresh screen-size lookup.
                                double offsetRange = bitmapWidth * DisplayUtil.getScreenSize(context)[1] / bitmapHeight - screenWidth;
                                holder.coverBackground.panBy((int) (float) (offsetRange * ratio));
                            }
                        };
                        // An empty URL keeps both placeholders visible while still handing the URL
                        // to Glide with the default placeholder drawable.
                        if (TextUtils.isEmpty(imageUrl)) {
                            holder.placeholderView.setVisibility(View.VISIBLE);
                            holder.placeholderTwo.setVisibility(View.VISIBLE);
                            BlurredBgTarget target = new BlurredBgTarget(holder.coverImage,
                                    holder.blurBackground,
                                    holder.coverBackground,
                                    holder.barrageBackground,
                                    callback);
                            Glide.with(context)
                                    .load(imageUrl)
                                    .asBitmap()
                                    .transcode(new BitmapTranscoder(context),
                                            BitmapHolder.class)
                                    .placeholder(com.zaltatro.common.R.drawable.remix_player_img_bg)
                                    .into(target);
                        } else if (imageUrl.equals("h5")) {
                            // The literal value h5 means no direct image; an avatar image is
                            // looked up for the song instead.
                            loadAvatarCover(music, holder, callback);
                        } else {
                            // A regular URL hides the placeholders before the load starts.
                            holder.placeholderView.setVisibility(View.GONE);
                            holder.placeholderTwo.setVisibility(View.GONE);
                            BlurredBgTarget target = new BlurredBgTarget(holder.coverImage,
                                    holder.blurBackground,
                                    holder.coverBackground,
                                    holder.barrageBackground,
                                    callback);
                            Glide.with(context)
                                    .load(imageUrl)
                                    .asBitmap()
                                    .transcode(new BitmapTranscoder(context),
                                            BitmapHolder.class)
                                    .placeholder(com.zaltatro.common.R.drawable.remix_player_img_bg)
                                    .into(target);
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载头像作为封面背景
     */
    void loadAvatarCover(final KGMusicWrapper music, final PageHolder holder, final BlurredBgTarget.OnBlurredListener callback) {
        // Fetches avatar images for the song off the main thread and shows the first one as the
        // cover; if none arrive or the stream errors, the placeholders are shown. The subscription
        // is tracked in SubscriptionManager so release2 can cancel it.
        rx.Subscription subscription = rx.Observable.create(new rx.Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                emitAvatars((Subscriber) o);
            }

            public void emitAvatars(Subscriber<? super List<AvatarImage>> subscriber) {
                List<AvatarImage> avatarInfos = null;
                try {
                    // A request failure is printed and swallowed here, so the stream emits null
                    // instead of an error.
                    AvatarResult result = new SongAvatarLoader().requestAvatar(music.getHashValue(), music.getDisplayName());
                    avatarInfos = result == null ? null : result.avatarImages;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Emits exactly one value, which may be null or empty, then completes.
                subscriber.onNext(avatarInfos);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                showAvatar((List) o);
            }

            public void showAvatar(List<AvatarImage> avatarInfos) {
                // Only the first avatar is used; a null or empty list falls back to the
                // placeholders.
                if (avatarInfos != null && avatarInfos.size() > 0) {
                    AvatarImage item = avatarInfos.get(0);
                    holder.placeholderView.setVisibility(View.GONE);
                    holder.placeholderTwo.setVisibility(View.GONE);
                    String imageUrl = item.getUrl();
                    BlurredBgTarget target = new BlurredBgTarget(holder.coverImage,
                            holder.blurBackground,
                            holder.coverBackground,
                            holder.barrageBackground,
                            callback);
                    Glide.with(context)
                            .load(imageUrl)
                            .asBitmap()
                            .transcode(new BitmapTranscoder(context),
                                    BitmapHolder.class)
                            .placeholder(com.zaltatro.common.R.drawable.remix_player_img_bg)
                            .into(target);
                } else {
                    holder.placeholderView.setVisibility(View.VISIBLE);
                    holder.placeholderTwo.setVisibility(View.VISIBLE);
                }
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                handleError((Throwable) o);
            }

            public void handleError(Throwable throwable) {
                if (DebugLog.enabled) {
                    ToastUtils.show(throwable.toString());
                }
                DebugLog.logError(throwable);
                // Placeholder visibility is posted to the view's own queue before being changed.
                holder.placeholderView.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.placeholderView.setVisibility(View.VISIBLE);
                        holder.placeholderTwo.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        SubscriptionManager.getInstance().add(subscription);
    }

    /**
     * Resets all four time texts to 00:00 for a newly bound song; a null song leaves them
     * untouched.
     */
    void resetTimeLabels(final PageHolder holder, final KGMusicWrapper music) {
        if (music == null) {
            return;
        }
        music.getKGMusic();
        holder.currentTimeView.setText("00:00");
        holder.totalTimeView.setText("00:00");
        holder.currentTimeLabel.setText("00:00");
        holder.totalTimeLabel.setText("00:00");
    }

    /**
     * Parses the display name on an IO thread and shows element 1 of the result as the title, so
     * the parser must return at least two entries; the artist text comes from the music entity
     * rather than the parsed name.
     */
    void loadTitleAndArtist(final PageHolder holder, final KGMusicWrapper music) {
        if (music == null || music.getKGMusic() == null) {
            return;
        }
        KGMusic kgMusic = music.getKGMusic();
        String fileName = kgMusic.getDisplayName();
        final String artistText = kgMusic.getArtistName();
        rx.Observable.just(fileName).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseName((String) o);
            }

            public String[] parseName(String s) {
                return SongNameParser.parse(s);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                showNames((String[]) o);
            }

            public void showNames(String[] strings) {
                String title = strings[1];
                if (holder.artistView != null) {
                    holder.artistView.setText(artistText);
                }
                if (holder.titleView != null) {
                    holder.titleView.setText(title);
                }
            }
        });
    }

    /**
     * Clears waveform data and hides it until data for this song is bound again.
     */
    void resetWaveProgress(PageHolder holder, KGMusicWrapper music) {
        holder.waveProgress.reset();
        holder.waveProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Puts the cover image at its starting shift of 400 dp / 3, e.g. 400 px at density 3, and
     * resets the background pan matrix.
     */
    void updateCoverTranslation(PageHolder holder, KGMusicWrapper music) {
        float offset = DisplayUtil.dpToPx(context, 400.0f) / 3.0f;
        holder.coverImage.setTranslationX(offset);
        holder.coverBackground.restoreBaseMatrix();
    }

    /**
     * Loads wave data only when this song is the one the playback service is on, then installs a
     * listener that turns drags into seek, time-label and barrage updates.
     */
    void bindWaveProgress(final PageHolder holder, KGMusicWrapper music, double ratio) {
        final WaveProgressView waveProgress = holder.waveProgress;
        if (music == null || waveProgress == null) {
            return;
        }
        double[] waveData = PlaybackServiceUtil.getWaveData();
        // Other pages keep an empty, hidden waveform because the service only exposes wave data
        // for its current mix.
        if (waveData != null && music.getMixId() == PlaybackServiceUtil.getCurrentMixId()) {
            waveProgress.setMixId(music.getMixId());
            waveProgress.setWaveData(waveData);
            waveProgress.setProgress(ratio);
            waveProgress.setDuration(PlaybackServiceUtil.getDuration());
            waveProgress.setVisibility(View.VISIBLE);
        }
        waveProgress.setWaveProgressListener(new WaveProgressView.WaveProgressListener() {
            // Last position computed during a drag or progress change, in units of duration
            // divided by 1000; onTapUp hands it to the barrage.
            long pos;

            @Override
            public void onSeekFinished(double v, long duration) {
                DebugLog.log("lmf", "onProgressChange " + v + "duration：" + duration);
                DebugLog.log("lmf", "onProgressChange " + v + " PlaybackServiceUtil.getDuration()：" + PlaybackServiceUtil.getDuration());
                // Seeks to duration times the final ratio and resumes playback; e.g. v 0.5 with
                // duration 200000 seeks to 100000.
                seekTo((long) (duration * v), true);
            }

            @Override
            public void onTapDown() {
                if (listener != null) {
                    listener.onSeekStart();
                }
                // Blocks external progress pushes to this page while the finger is down.
                holder.isSeeking = true;
            }

            @Override
            public void onTapUp() {
                if (listener != null) {
                    listener.onSeekEnd();
                }
                // Clearing isSeeking 300 ms after release lets the seek settle before player
                // progress is applied again, so the waveform does not jump back to the old
                // position.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.isSeeking = false;
                    }
                }, 300);
                // Tap-up reverses the drag look: the time panel hides, elevations return to their
                // resting values and the shadow lightens back to 40 % black.
                holder.bottomPanel.setVisibility(View.INVISIBLE);
                if (Build.VERSION.SDK_INT >= 21) {
                    waveProgress.setTranslationZ(1.0f);
                    holder.bottomPanel.setTranslationZ(1.0f);
                    holder.coverShadow.setTranslationZ(0.0f);
                    holder.barrageView.setTranslationZ(1.0f);
                }
                // Unpauses barrage handling and re-syncs it to the released position with the
                // second argument true.
                holder.barrageController.busy = false;
                holder.coverShadow.setBackgroundColor(context.getResources().getColor(com.zaltatro.common.R.color.black_40));
                holder.barrageController.onTimeChanged(pos, true);
            }

            @Override
            public void onTapMove() {
                // Dragging hides the control panel and raises the waveform, time panel and barrage
                // above the shadow on API 21 and later.
                if (holder.lyricPanel.getVisibility() == View.VISIBLE) {
                    holder.lyricPanel.setVisibility(View.GONE);
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    waveProgress.setTranslationZ(5.0f);
                    holder.bottomPanel.setTranslationZ(5.0f);
                    holder.coverShadow.setTranslationZ(3.0f);
                    holder.barrageView.setTranslationZ(5.0f);
                }
                // The time panel and 80 % black shadow appear only once the view reports an actual
                // drag, not on a plain tap move.
                if (waveProgress.isDragging()) {
                    holder.bottomPanel.setVisibility(View.VISIBLE);
                    holder.coverShadow.setBackgroundColor(context.getResources().getColor(com.zaltatro.common.R.color.black_80));
                }
            }

            @Override
            public void onProgressChanging(double v, long duration) {
                if (listener != null) {
                    listener.onProgressChanged(v);
                }
                holder.updateCoverOffset(v, isFullScreen);
                if (duration <= 0) {
                    return;
                }
                // Example: duration 200000 and v 0.5 give 200000*0.5/1000 = 100, which is
                // formatted for the current label; the total label shows duration/1000 = 200. A
                // non-positive duration stops here after the cover offset update.
                long posInSec = (long) ((float) (duration * v / 1000.0));
                pos = posInSec;
                String currentStr = DateUtils2.formatDuration(context, posInSec);
                String totalStr = DateUtils2.formatDuration(context, (long) (duration / 1000f));
                if (holder.currentTimeLabel != null) {
                    holder.currentTimeLabel.setText(currentStr);
                }
                if (holder.totalTimeLabel != null) {
                    holder.totalTimeLabel.setText(totalStr);
                }
                // Marks the barrage busy while scrubbing and feeds it the scrubbed position.
                holder.barrageController.busy = true;
                holder.barrageController.onTimeChanged(posInSec, false);
            }

            @Override
            public void onProgressChanged(double v, long duration) {
                if (duration <= 0) {
                    return;
                }
                // Non-drag progress also keeps the barrage time in step and stores the position
                // for the next tap-up.
                pos = (long) ((float) (duration * v / 1000.0));
                holder.barrageController.onTimeChanged(pos, false);
            }
        });
    }

    /**
     * 切换全屏播放模式
     */
    public void setFullScreenMode(boolean isFullScreen) {
        // Stores the mode for later binds and applies it at once to attached pages: full screen
        // shows the background and overlay and hides the cover image; normal mode removes both
        // from layout.
        this.isFullScreen = isFullScreen;
        for (PageHolder holder : holders.values()) {
            // Released pages are skipped; they get the new mode from updateBackground when bound
            // again.
            if (!holder.isAttached) {
                continue;
            }
            DebugLog.log("RemixPlayerViewAdapterV", "attach : setFullScreenMode");
            holder.coverImage.setVisibility(isFullScreen ? View.INVISIBLE : View.VISIBLE);
            holder.coverBackground.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
            holder.coverOverlay.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Seeks only when the playback service is initialized, optionally starts playback, then resets
     * lyric state and restarts lyric refresh so lyrics follow the new position.
     */
    private void seekTo(long pos, boolean isStart) {
        if (DebugLog.enabled) {
            DebugLog.log("lmf", "seekTo: " + pos);
        }
        if (PlaybackServiceUtil.isInitialized()) {
            // While paused, a target at or past the duration is pulled back 5000 before the end;
            // e.g. duration 180000 and pos 180000 seek to 175000. While playing, the target is
            // used as is.
            PlaybackServiceUtil.seek((int) (PlaybackServiceUtil.isPlaying() || pos < PlaybackServiceUtil.getDuration()
                    ? pos : (int) PlaybackServiceUtil.getDuration() - 5000));
            if (isStart) {
                PlaybackServiceUtil.play();
            }
            LyricManager.getInstance().reset();
            PlaybackServiceUtil.resetLyricRowIndex();
            LyricRefreshHandle.getInstance().resetRefresh();
            LyricRefreshHandle.getInstance().startRefresh();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        System.currentTimeMillis();
        View pageView = (View) object;
        PageHolder holder = getHolder(musicList.get(getRealPosition(position)).getMixId());
        if (holder != null) {
            // Padding pages share their holder with a real page, so only real positions release
            // lyric and marquee resources; the barrage is released for both.
            if (position != 0 && position != getCount() - 1) {
                holder.releaseResources();
            }
            holder.barrageController.release();
        }
        System.currentTimeMillis();
        DebugLog.log("lmf", "destroyItem: " + position);
    }

    /**
     * Fades the control panel in over 100 ms, making it visible as the fade starts, and in
     * full-screen mode shrinks the background from 1.05 back to 1.
     */
    public void fadeInPanel(long mixId) {
        final PageHolder holder = getHolder(mixId);
        if (holder == null) {
            return;
        }
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(100L);
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(alphaAnim);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                holder.lyricPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // no-op
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // no-op
            }
        });
        holder.lyricPanel.startAnimation(animSet);
        // The background scale runs only when the full-screen background is showing.
        if (holder.coverBackground.getVisibility() == View.VISIBLE) {
            ValueAnimator scaleAnim = ObjectAnimator.ofFloat(1.05f, 1f);
            scaleAnim.addUpdateListener(animation -> applyScaleIn(holder, animation));
            scaleAnim.start();
        }
    }

    /**
     * Applies the animator's current value to both axes of the background scale.
     */
    private static void applyScaleIn(final PageHolder holder, ValueAnimator animation) {
        animation.setDuration(100);
        if (animation.getAnimatedValue() instanceof Float) {
            holder.coverBackground.setScaleX((Float) animation.getAnimatedValue());
            holder.coverBackground.setScaleY((Float) animation.getAnimatedValue());
        }
    }

    /**
     * Fades the control panel out over 100 ms and removes it from layout when the fade ends; in
     * full-screen mode the background grows from 1 to 1.05.
     */
    public void fadeOutPanel(long mixId) {
        final PageHolder holder = getHolder(mixId);
        if (holder == null) {
            return;
        }
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(100L);
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(alphaAnim);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                holder.lyricPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // no-op
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // no-op
            }
        });
        holder.lyricPanel.startAnimation(animSet);
        if (holder.coverBackground.getVisibility() == View.VISIBLE) {
            ValueAnimator scaleAnim = ObjectAnimator.ofFloat(1f, 1.05f);
            scaleAnim.addUpdateListener(animation -> applyScaleOut(holder, animation));
            scaleAnim.start();
        }
    }

    /**
     * Mirror of applyScaleIn for the zoom-out animation.
     */
    private static void applyScaleOut(final PageHolder holder, ValueAnimator animation) {
        animation.setDuration(100);
        if (animation.getAnimatedValue() instanceof Float) {
            holder.coverBackground.setScaleX((Float) animation.getAnimatedValue());
            holder.coverBackground.setScaleY((Float) animation.getAnimatedValue());
        }
    }

    /**
     * Releases all subscriptions tracked by SubscriptionManager, including pending avatar requests
     * from loadAvatarCover.
     */
    public void release2() {
        SubscriptionManager.getInstance().release();
    }

    /**
     * May be null; every callback site checks for null before calling it.
     */
    public void setPlayerActionListener(PlayerActionListener listener) {
        this.listener = listener;
    }

    /**
     * 播放器操作回调接口
     */
    public interface PlayerActionListener {
        void onPreviousClick();

        void onBarrageReceived(MusicBarrageResultEntity.BarrageDataBean.BarrageContentBean item);

        void onProgressChanged(double progress);

        void onBarrageSpeedChanged(int speed);

        void onLyricClick();

        void onNextClick();

        void onModeClick();

        void onAlbumClick();

        void onCommentClick();

        void onSeekStart();

        void onSeekEnd();
    }

    /**
     * Adds one for the leading padding page; index -1 from a failed search becomes position 0.
     */
    public int toPagerPosition(int realIndex) {
        return realIndex + 1;
    }
}
