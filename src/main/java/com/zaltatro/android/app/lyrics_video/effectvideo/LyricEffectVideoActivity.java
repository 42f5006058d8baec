/*
 * Lets the user swipe through lyric-effect templates and preview each one over a chosen lyric
 * window. The config and the material list come from the launching intent. Lyrics load on a
 * background thread, and the result builds a TemplateCommonEntity that is handed to
 * EffectVideoAdapter before the pager gets its adapter. One ILyricVideoView, created by
 * reflection, is moved between pages. It is detached when a drag starts, attached to the tagged
 * slot of the page the pager settles on, and that page's cover fades out. Choosing a lyric line in
 * the timestamp view resets the clip bounds and restarts the preview. Global playback is paused
 * while the screen is open.
 */
package com.zaltatro.android.app.lyrics_video.effectvideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.app.lyrics_video.LyricVideoLyricHelper;
import com.zaltatro.android.app.lyrics_video.LyricsVideoConfig;
import com.zaltatro.android.app.lyrics_video.player.FrameSelector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.android.app.lyrics_video.util.LyricsUtil;
import com.zaltatro.android.app.lyrics_video.view.KrcLyricsTimestampView;
import com.zaltatro.android.app.lyrics_video.view.RoundSideTextView;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.lyricvideoeffect.ILyricVideoView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Constructor;
import java.util.List;

@FragmentId(id = 944455122)
public class LyricEffectVideoActivity extends AbsBaseActivity implements View.OnClickListener,
        KrcLyricsTimestampView.LineChangedListener {
    private ViewPager viewPager;
    private View statusBarPlaceholder;
    private EffectVideoAdapter adapter;
    private RoundSideTextView saveButton;
    private KrcLyricsTimestampView timestampView;
    private TemplateCommonEntity commonEntity;
    /**
     * Page whose slot holds the video view; it stays -1 until the pager first settles, and
     * onResume and the drag handler skip their work while it is -1.
     */
    private int currentPosition = -1;
    private ViewTreeObserverRegister layoutObserver;
    private ImageView closeButton;
    /**
     * True between onResume and onPause; the page listener attaches and starts the video view only
     * while it is true.
     */
    private boolean resumed = false;
    private ILyricVideoView lyricVideoView;
    /**
     * Captured in onCreate so that onDestroy resumes global playback only if it was playing when
     * the screen opened.
     */
    private boolean wasPlaying;
    private FrameLayout videoContainer;
    private List<LyricsVideoProtocol.MaterialInfo> materialInfos;
    private LyricsVideoConfig config;

    /**
     * The lyric-load callback applies its results only while this is 0.
     */
    private int stateFlag = 0;
    private boolean loading;
    private boolean noLyric;
    private LyricVideoLyricHelper lyricLoader;
    private LyricData lyricData;
    private FrameSelector lyricPlayer = new FrameSelector();

    private long startTime;
    /**
     * Clip end in milliseconds; loadConfigValues or a lyric line selection replaces it.
     */
    private long endTime = 30000;

    /**
     * Touches are ignored for animationDuration ms after a fade is scheduled. The fade starts
     * animationOffset ms later and lasts 300 - 80 - 20 = 200 ms, so it ends at 280 ms, inside the
     * 300 ms blocked window.
     */
    private long animationDuration = 300;
    private long animationOffset = 80;
    private long lastAnimationTime;

    private String musicPath;
    private String songHash;
    private String lyricUrl;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        NavigationBarCompat.applyTranslucentNavigation(getWindow());
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change because the window can lose the translucent navigation
        // flag.
        if (NavigationBarCompat.isTranslucentNavigationBar()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: readIntent fills config and materialInfos, and findViews must run before
        // setupPager and observeLayout use viewPager. loadConfigValues must set lyricUrl, songHash
        // and startTime before loadLyricsAsync reads them.
        setContentView(R.layout.m);
        setupStatusBar();
        readIntent();
        findViews();
        createLyricVideoView();
        setupPager();
        observeLayout();
        loadConfigValues();
        loadLyricsAsync(null);
        EventBus.getDefault().register(this);
        // Global playback is paused here and resumed in onDestroy when wasPlaying is true.
        wasPlaying = PlaybackServiceUtil.isPlaying();
        if (wasPlaying) {
            PlaybackServiceUtil.pause(74);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The pager height times 0.5625 (9/16) is the width of a portrait page. Half the
            // leftover width, but at least 50dp, pads each side. For example, a pager 1080 wide
            // and 1600 tall leaves 1080 - 900 = 180, so each side gets the larger of 90 px and
            // 50dp converted to pixels.
            int width = viewPager.getMeasuredWidth() - (int) (viewPager.getMeasuredHeight() * 0.5625f);
            int padding = Math.max(width / 2, com.zaltatro.common
                    .utils.DisplayUtil.dip2px(LyricEffectVideoActivity.this.getActivity(), 50.0f));
            viewPager.setPadding(padding, 0, padding, 0);
            // The observer is removed after the first layout pass, so the padding is computed once
            // and later size changes do not recompute it.
            if (layoutObserver != null) {
                layoutObserver.destroy();
                layoutObserver = null;
            }
        }
    };

    private void observeLayout() {
        layoutObserver = new ViewTreeObserverRegister();
        layoutObserver.observe(viewPager, layoutListener);
    }

    @SuppressLint("NewApi")
    private void setupStatusBar() {
        // With a measurable status bar the window goes fullscreen; otherwise the status bar is
        // simply painted black.
        if (DisplayUtil.getStatusBarHeight(this) > 0) {
            PlayerUtils.setFullscreenFlag(this);
        }else{
            getWindow().setStatusBarColor(Color.BLACK);
        }
    }

    private void readIntent() {
        config = getIntent().getParcelableExtra("config");
        String json = getIntent().getStringExtra("material_info");
        // Gson returns null for a missing extra, which leaves materialInfos null and gives the
        // adapter zero pages.
        materialInfos = new Gson().fromJson(json, new TypeToken<List<LyricsVideoProtocol.MaterialInfo>>() {
        }.getType());
    }

    private void loadConfigValues() {
        // The window starts at config.getDuration() and ends 30 s later, capped at the song
        // length. For example, 60000 with a 75000 ms song gives endTime = min(90000, 75000) =
        // 75000.
        if (config != null && config.getSong() != null) {
            startTime = config.getDuration();
            endTime = Math.min(startTime + 30000, config.getSong().duration);
            lyricUrl = config.getName();
            musicPath = config.getCoverUrl();
            songHash = config.getVideoPath();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler registered in onCreate, so FinishEvent no longer reaches this
        // closed activity.
        EventBus.getDefault().unregister(this);
        if (wasPlaying) {
            PlaybackServiceUtil.play();
        }
    }

    /**
     * EventBus delivers FinishEvent here on the main thread, and the activity closes.
     */
    public void onEventMainThread(FinishEvent finishEvent) {
        finish();
    }

    private void createLyricVideoView() {
        try {
            // The class is loaded by name and needs a public constructor taking a Context. Any
            // failure is only printed and leaves lyricVideoView null; onPause, onResume and the
            // pager's attach path check for null.
            Class<?> clazz = Class.forName("com.zaltatro.lyricvideoeffect.LyricVideoImplViewWrapper");
            Constructor<?> con = clazz.getConstructor(Context.class);
            lyricVideoView = (ILyricVideoView) con.newInstance(getActivity());
            lyricVideoView.setOnCompletionListener(new ILyricVideoView.OnLVCompletionListener() {
                @Override
                public void onCompletion() {
                    if (DebugLog.isDebug()) {
                        DebugLog.debug("devuser", "onCompletion: ");
                    }
                    // Rewinding and restarting on completion makes the preview loop.
                    lyricVideoView.seekTo(0);
                    lyricVideoView.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades a cover from opaque to transparent and sets it GONE when the animation ends. A null
     * view is ignored. The start time is recorded before the delayed start, so the touch guard
     * covers the full transition.
     */
    private void fadeOutImage(final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        final AlphaAnimation animation = new AlphaAnimation(1, 0.0f);
        animation.setDuration(animationDuration - animationOffset - 20);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        lastAnimationTime = System.currentTimeMillis();
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 淡隐图片
                imageView.startAnimation(animation);
            }
        }, animationOffset);
    }

    private void setupPager() {
        this.adapter = new EffectVideoAdapter();
        viewPager.setPageTransformer(false, new ZoomOutPageTransformer());
        // One neighbour on each side stays instantiated, so its tagged slot can be found by
        // findViewWithTag.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            private float x;

            public boolean handleTouch(View view, MotionEvent event) {
                // Consuming the event while a fade runs keeps the user from dragging to another
                // page mid-transition.
                if (System.currentTimeMillis() - lastAnimationTime <= animationDuration) {
                    return true;
                }
                int touch = event.getAction();
                switch (touch) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // On the last page a leftward move is consumed, and on the first page any
                        // non-leftward move is consumed. Returning true keeps these events from
                        // the pager's own onTouchEvent, which pins the pager at either end.
                        if (event.getX() - x < 0 && commonEntity != null && currentPosition == commonEntity
                                .getMaterialInfoList
                                        ().size() - 1) {
                            // 禁止向左滑动
                            return true;
                        } else if (event.getX() - x >= 0 && currentPosition == 0) {
                            // 禁止向右滑动
                            return true;
                        }
                        break;
                }
                return false;
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    // The collector call is isolated so that its failures never affect touch
                    // handling.
                    DataCollector.getInstance().onTouch(view, event);
                } catch (Throwable e1) {
                }
                return handleTouch(view, event);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both offsets being 0 means the pager has settled on position; only then is the
                // video view moved.
                if (positionOffset == 0 && positionOffsetPixels == 0) {
                    FrameLayout pre = (FrameLayout) viewPager.findViewWithTag(adapter.getViewTag(currentPosition));
                    // A child count of 1 means this slot holds the video view. It is paused,
                    // rewound and detached, and the page's cover is shown again.
                    if (pre != null && pre.getChildCount() == 1) {
                        /* 停止上一个视频 */
                        lyricVideoView.pause();
                        lyricVideoView.seekTo(0);
                        pre.removeView(lyricVideoView.getView());
                        if (adapter.getImageViews() != null && currentPosition < adapter.getImageViews().length) {
                            adapter.getImageViews()[currentPosition].setVisibility(View.VISIBLE);
                        }
                    }
                    FrameLayout curr = (FrameLayout) viewPager.findViewWithTag(adapter.getViewTag(position));
                    // The new slot must be empty, the view must exist and the activity must be
                    // resumed; otherwise nothing is attached, but currentPosition still advances
                    // below.
                    if (curr != null && curr.getChildCount() == 0 && lyricVideoView != null && resumed) {
                        curr.addView(lyricVideoView.getView());
                        lyricVideoView.resetCompletionListenerFromOut();

                        if (adapter.getImageViews() != null && currentPosition < adapter.getImageViews().length) {
                            fadeOutImage(adapter.getImageViews()[position]);
                        }

                        /* 播放切换的视频 */
                        lyricVideoView.seekTo(0);
                        lyricVideoView.updateLyricColor(commonEntity.getMaterialInfoList().get(position).mode);
                        adapter.updateMusicConfig(lyricVideoView, commonEntity, position);
                        lyricVideoView.start();
                    }
                    currentPosition = position;
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING. Detaching as soon as a drag begins
                // leaves the old slot empty when the pager later settles.
                if (state == 1) {
                    if (currentPosition != -1) {
                        FrameLayout pre = (FrameLayout) viewPager.findViewWithTag(adapter.getViewTag
                                (currentPosition));
                        if (pre != null && pre.getChildCount() == 1) {
                            /* 停止上一个视频 */
                            lyricVideoView.pause();
                            lyricVideoView.seekTo(0);
                            pre.removeView(lyricVideoView.getView());
                            if (adapter.getImageViews() != null && currentPosition < adapter.getImageViews().length) {
                                adapter.getImageViews()[currentPosition].setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
    }

    private void findViews() {
        statusBarPlaceholder = findViewById(R.id.ejf);
        // Sizes the placeholder to the status bar height so the content starts below it.
        adjustViewHeight(statusBarPlaceholder);

        videoContainer = (FrameLayout) findViewById(R.id.eko);
        viewPager = (ViewPager) findViewById(R.id.ekp);
        timestampView = (KrcLyricsTimestampView) findViewById(R.id.ekq);
        saveButton = (RoundSideTextView) findViewById(R.id.dbn);
        closeButton = (ImageView) findViewById(R.id.g3);

        saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void adjustViewHeight(View statusBarPlaceholder) {
        if (statusBarPlaceholder == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) statusBarPlaceholder.getLayoutParams();
        // The layout params must be MarginLayoutParams, or the cast fails.
        params.height = DisplayUtil.getStatusBarHeight(this);
        statusBarPlaceholder.setLayoutParams(params);
    }

    private void loadLyricsAsync(final Runnable r) {
        loading = true;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread. An empty lyricUrl, missing lyric data, or words
                // that LyricsUtil.isEmpty reports as empty all set noLyric to true.
                lyricLoader = new LyricVideoLyricHelper(LyricEffectVideoActivity.this);
                lyricLoader.loadLyric(lyricUrl);
                if (!TextUtils.isEmpty(LyricEffectVideoActivity.this.lyricUrl) && LyricEffectVideoActivity.this
                        .lyricLoader.getLyricData() != null) {
                    LyricEffectVideoActivity.this.lyricData = LyricEffectVideoActivity.this.lyricLoader.getLyricData();
                    LyricEffectVideoActivity.this.noLyric = LyricsUtil.isEmpty(LyricEffectVideoActivity.this.lyricData.getWords());
                } else {
                    LyricEffectVideoActivity.this.noLyric = true;
                }
                // The frame source is set from songHash whether or not lyrics were found.
                lyricPlayer.setSource(LyricEffectVideoActivity.this.songHash);

                // UI updates run on the main thread, and the results are dropped if stateFlag is
                // nonzero or the activity is finishing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (stateFlag != 0 || isFinishing()) {
                            return;
                        }
                        // Without lyrics, commonEntity stays null and the pager gets no adapter,
                        // so save does nothing and no page is ever shown.
                        if (!noLyric) {
                            timestampView.setSongDuration(config.getSong().duration);
                            // The user may select at most 30 000 ms of lyrics.
                            timestampView.setMaxLyricSelectedTime(30 * 1000);
                            timestampView.setLyricData(lyricData);
                            timestampView.setLineChangedListener(LyricEffectVideoActivity.this);
                            // The listener is removed while the delayed scroll to the line at
                            // startTime runs and is reattached right after, so that programmatic
                            // scroll reaches no listener.
                            timestampView.setLineChangedListener(null);
                            timestampView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    timestampView.scrollToLine(lyricLoader.findLineAhead(startTime));
                                    timestampView.setLineChangedListener(LyricEffectVideoActivity.this);
                                }
                            }, 50);

                            /** 通用参数集合实体对象 */
                            commonEntity = new TemplateCommonEntity();
                            commonEntity.setLyricsVideoConfig(config);
                            // The start time is snapped via getSnapTime, while the end time is
                            // the clamped endTime computed in loadConfigValues.
                            commonEntity.setStartTimeMs(lyricLoader.getSnapTime(config.getDuration()));
                            commonEntity.setEndTimeMs(endTime);
                            commonEntity.setLyricData(lyricData);
                            commonEntity.setMaterialInfoList(materialInfos);
                            // The entity is set before setAdapter because getCount reads it. Lyric
                            // data is pushed for position 0 before any page is created.
                            adapter.setCommonEntity(commonEntity);
                            adapter.updateLyricData(lyricVideoView, commonEntity, 0);
                            viewPager.setAdapter(adapter);
                        }
                        // The optional callback runs only when the load was not dropped, with or
                        // without lyrics.
                        if (r != null) {
                            r.run();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag stops the page listener from attaching the video view while paused.
        resumed = false;
        // 停止特效
        if (lyricVideoView != null) {
            lyricVideoView.stop();
        }
        videoContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        setImmersiveMode();
        // 启动当前选中特效
        if (currentPosition != -1 && lyricVideoView != null) {
            adapter.updateLyricData(lyricVideoView, commonEntity, currentPosition);
            adapter.updateMusicConfig(lyricVideoView, commonEntity, currentPosition);
            lyricVideoView.start();
        }
        videoContainer.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
    public void setImmersiveMode() {
        // 沉浸式设置
        Window window = getWindow();
        // Removes the translucent flags and requests sticky immersive fullscreen so the bars stay
        // hidden until the user swipes.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams
                .FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
        );
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onLyricLineChanged(int curIndex, long startTime, long overTime) {
        // The selected line's startTime and overTime become the clip bounds; e.g. a line from
        // 42000 to 51000 ms gives a 9 s preview that restarts at once.
        this.startTime = startTime;
        this.endTime = overTime;
        this.resetLyricTime(startTime, overTime);
    }

    private void resetLyricTime(long startTime, long overTime) {
        if (this.commonEntity != null) {
            this.commonEntity.setStartTimeMs(startTime);
            this.commonEntity.setEndTimeMs(overTime);
            // Falls back to page 0 before the first settle. Playback restarts only if that slot
            // actually holds the video view; the new times are stored in the entity either way.
            FrameLayout pre = (FrameLayout) viewPager.findViewWithTag(adapter.getViewTag((currentPosition != -1) ?
                    currentPosition : 0));
            if (pre != null && pre.getChildCount() == 1) {
                this.lyricVideoView.pause();
                this.lyricVideoView.seekTo(0);

                adapter.updateMusicConfig(lyricVideoView, commonEntity, (this.currentPosition != -1) ?
                        this.currentPosition : 0);

                this.lyricVideoView.start();
            }
            if (DebugLog.isDebug()) {
                DebugLog.debug("devuser", "resetLyricTime: startTime = " + startTime + ", " + overTime
                        + ", preVideoPosition = " + currentPosition);
            }
        }
    }

    /**
     * Config is sent as a Parcelable, the song separately under "share_song", and the material
     * list as JSON that readIntent parses.
     */
    public static void start(Context context, LyricsVideoConfig config, String materialInfoJson) {
        Intent intent = new Intent(context, LyricEffectVideoActivity.class);
        intent.putExtra("config", config); // config 是 LyricsVideoConfig
        intent.putExtra("share_song", config.getSong());
        intent.putExtra("material_info", materialInfoJson); // materialInfoJson 是 List<LyricsVideoProtocol.MaterialInfo>
        context.startActivity(intent);
    }

    public void onClickImplOnLyricEffectVideoActivity(View v) {
        switch (v.getId()){
            case R.id.dbn: // save
                // Save is ignored until lyrics have loaded and built commonEntity. Otherwise it
                // reports the selected material's title and opens the save/share screen with the
                // entity.
                if (commonEntity == null) {
                    break;
                }
                StatisticsReporter.report(new StatisticsEvent(getActivity(),EasyTraceKeys.EFFECT_VIDEO_SAVE)
                        .setSvar1(commonEntity.getMaterialInfoList().get(commonEntity.getSelectedPosition()).title)
                );
                LyricEffectVideoSaveShareActivity.launch(LyricEffectVideoActivity.this, commonEntity);
                break;
            case R.id.g3: // close
                finish();
                break;
        }
    }
    @Override
    public void onClick(View v) {
        try {
            // Collector errors are swallowed so that a click is always handled.
            DataCollector.getInstance().onClick(v);
        } catch (Throwable th) {
        }
        onClickImplOnLyricEffectVideoActivity(v);
    }
}
