/*
 * Shows a looping banner carousel: a ViewPager whose adapter repeats the banner list 500 times, a
 * row of indicator dots, timed auto-advance, exposure and load-time statistics, and in-place
 * playback of cached ad videos. setFlowBannerBeanList stores the list, starts a native ad request
 * when a native-ad item is present and records each image's cache state in the background.
 * refreshItems, called by the host or after a failed ad load, then rebuilds the adapter, dots and
 * auto-slide timer. Every selection goes to onPageSelected2, which reports exposure and plays a
 * page's video through one shared KGVideoPlayer drawn on a fresh TextureView, while the loop
 * listener moves the dots, resets the position when idle and schedules the next slide. The host
 * forwards onResume and onPause, which release the player and restart or stop the timer.
 */
package com.zaltatro.android.app.tabting;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.DecodeFormat;
import com.zaltatro.android.ads.api.comment.AdTimelineList.CommentAdItem;
import com.zaltatro.android.ads.api.comment.AdTimelineList.TingBannerItem;
import com.zaltatro.android.ads.banner.BannerStatisticsReporter;
import com.zaltatro.android.app.lyrics_video.view.RoundRectOutlineProvider;
import com.zaltatro.android.common.widget.KGTextureView;
import com.zaltatro.android.ksplugin.bannerstats.AdBannerStatistics;
import com.zaltatro.android.netmusic.discovery.flow.banner.click.BannerAdStats;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerData;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerItem;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerModel;
import com.zaltatro.android.netmusic.discovery.flow.stat.FlowStatKeys;
import com.zaltatro.android.netmusic.discovery.flow.ui.subview.ResourceLoadListener;
import com.zaltatro.android.netmusic.discovery.entity.DiscoveryBanner;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.KGVideoPlayer;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.FixScaleFrameLayout;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.cfg.BrowserType;
import com.qq.e.tg.nativ.NativeADEventListener;
import com.qq.e.tg.nativ.NativeADUnifiedListener;
import com.qq.e.tg.nativ.NativeUnifiedAD;
import com.qq.e.tg.nativ.NativeUnifiedADData;
import com.qq.e.tg.nativ.widget.NativeAdContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageSlideshow extends FrameLayout {
    private final Context context;
    private ViewPager viewPager;
    private LinearLayout dotContainer;
    /**
     * Inflated page views keyed by the cache key from instantiateItem: the data index when there
     * are exactly two items, otherwise position % 4. Cleared whenever the list changes so old
     * layouts are not reused for new data.
     */
    private SparseArray<ViewGroup> cachedViews = new SparseArray();
    /**
     * One holder per video ad, keyed by its sort index, created in instantiateItem only when the
     * ad's video file exists. onPageSelected2 looks it up to find where to attach the TextureView
     * and whether the shared player is already prepared for it.
     */
    private SparseArray<PageHolder> pageHolders = new SparseArray();
    /**
     * Whether each dot is currently enlarged, so updateDots starts the grow or shrink animator
     * only when a dot changes state. Replaced by initDots; with dots hidden it stays empty and
     * every lookup reads false.
     */
    private SparseBooleanArray dotStates;
    /**
     * Holds the caller's list object itself, so removeInvalidAds removes native-ad items from that
     * same list.
     */
    private List<BannerModel> flowBannerBeans = new ArrayList();
    /**
     * Dot width and height in pixels, used directly as the LinearLayout.LayoutParams size; read at
     * the next initDots.
     */
    private int dotSize = 12;
    /**
     * Total gap between neighbouring dots in pixels: each dot gets half on every side, so 12 gives
     * 6 + 6.
     */
    private int dotSpace = 12;
    /**
     * Milliseconds between automatic slides, read each time startLoop or scheduleNext posts the
     * runnable.
     */
    private int delay = 5000;
    /**
     * Size of the banner list as of the last refreshItems; used as the modulus that maps pager
     * positions to data indices, so it must be non-zero before any position is mapped.
     */
    private int itemCount;
    private Animator animatorToLarge;
    private Animator animatorToSmall;
    private Rect visibleRect = new Rect();
    /**
     * Data index last reported as shown. Starting at -1 makes the first selection differ, and
     * selecting another page with the same data index does not report again.
     */
    int lastRealIndex = -1;
    /**
     * Created by startLoop only when there are at least two items. Until then it stays null, and
     * scheduleNext falls back to reselecting page 0 for banner type 4.
     */
    private Handler handler;
    private boolean showDot = true;
    /**
     * The first ad returned by the native ad request; loadAdImage and instantiateItem take its
     * image URL and bind it to the ad page.
     */
    private NativeUnifiedADData adData;
    /**
     * Lets the first change of data index be reported even when the pager is off screen or
     * bannerVisible is false; cleared after that report.
     */
    private boolean firstPageSelect = true;
    /**
     * Set by the host; exposure is reported only while this is true and the pager has a visible
     * area on screen, except for the first report.
     */
    private boolean bannerVisible = true;
    /**
     * Ad container of the most recently instantiated native-ad page; loadAdImage binds the ad to
     * it and does nothing while it is null.
     */
    private NativeAdContainer adContainer;
    /**
     * One flag for all pages: cleared at every instantiateItem and set when that page's image
     * arrives, so it reflects the latest load. The completion listener checks it before hiding a
     * finished video for banner type 4.
     */
    private boolean imageLoaded = false;
    /**
     * The single video player shared by all video pages. Created lazily in onPageSelected2 and
     * nulled by releaseVideoPlayer; the background surface task and the release both touch it
     * under playerLock.
     */
    private KGVideoPlayer mediaPlayer;
    /**
     * Guards mediaPlayer and videoSurface between the UI thread and the background task that
     * attaches a new Surface.
     */
    private final Object playerLock = new Object();
    /**
     * Surface built from the current TextureView's SurfaceTexture; the previous one is released
     * only after the player has been given the new one.
     */
    private Surface videoSurface;
    /**
     * Kept so setViewPager can remove the old loop listener before adding a new one; without it
     * each refreshItems would stack another listener.
     */
    private ViewPager.OnPageChangeListener loopPageListener;
    /**
     * Holder of the selected video page, or null when the selected page has no video; onResume and
     * onPause resize its video view.
     */
    private PageHolder currentHolder;
    /**
     * Default 1. Value 4 turns on the video, GIF and rounded-corner mode checked by
     * isBannerTypeFour; createStatTask maps the value to a statistics key.
     */
    private int bannerType = 1;
    /**
     * Image URL to whether Glide already had it cached, filled on a background thread, hence the
     * synchronized wrapper. A URL not yet checked reads as null, which the load callbacks treat
     * differently per banner type.
     */
    private Map<String, Boolean> cacheStatus = Collections.synchronizedMap(new HashMap<String, Boolean>());
    private boolean looping;
    /**
     * Set after the ad image is shown so loadAdImage does not load it again.
     */
    private boolean adImageLoaded = false;
    private ItemClickListener onItemClickListener;
    private SlideTouchListener slideTouchListener;
    /**
     * Position of the last down, up or cancel event, from which dispatchTouchEvent measures each
     * move.
     */
    private int touchStartX;
    private int touchStartY;
    /**
     * Latched to true once a move is more horizontal than vertical, until the next down, up or
     * cancel.
     */
    private boolean horizontalSwipe;
    /**
     * Value from the previous dispatch, so the slide listener hears only changes from
     * dispatchTouchEvent.
     */
    private boolean lastHorizontalSwipe;

    public ResourceLoadListener getResourceLoadListener() {
        return this.resourceLoadListener;
    }

    public void setResourceLoadListener(ResourceLoadListener listener) {
        this.resourceLoadListener = listener;
    }

    /**
     * Told true or false after each page image load, GIFs included; may be null, and every call
     * site checks.
     */
    private ResourceLoadListener resourceLoadListener;
    /**
     * The GIF currently shown in banner type 4; only the latest one is kept so stopAutoSlide and
     * onResume can stop or restart it.
     */
    private com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable;

    /**
     * Reposts nothing itself. Moving the pager ends in the idle scroll state, which calls
     * scheduleNext to queue the next run. With one item, banner type 4 just re-selects
     * page 0 so its video can play again.
     */
    private Runnable autoSlideRunnable = new Runnable() {
        public void run() {
            if(itemCount <= 1) {
                if(ImageSlideshow.this.isBannerTypeFour() && itemCount > 0) {
                    ImageSlideshow.this.onPageSelected2(0);
                }
            } else {
                // The adapter repeats the list 500 times, so +1 stays in range; on the last page
                // finishUpdate jumps back to 0.
                int nextItem = viewPager.getCurrentItem() + 1;
                if(DebugLog.DEBUG) {
                    DebugLog.d("ImageSlideshow", "nextItem:" + nextItem);
                }

                // A smooth scroll passes through settling, which stops the timer, and then idle,
                // which posts the next run.
                viewPager.setCurrentItem(nextItem, true);
                int shiftedItem = nextItem - 2;
                if(shiftedItem % itemCount < 0) {
                    int count = itemCount;
                }
            }

        }
    };
    /**
     * While true, onInterceptTouchEvent asks the parent not to intercept for every event passing
     * through.
     */
    private boolean disallowInterceptTag = true;
    /**
     * Passed to the parent on a move that is not horizontal. Nothing reassigns it, so such a move
     * lets the parent intercept again, for example to scroll vertically.
     */
    private boolean parentDisallowIntercept = false;

    /**
     * Inflates the pager and dot row during construction, so setters such as setShowDot can use
     * them at once.
     */
    public ImageSlideshow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.initView();
    }

    public ImageSlideshow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * One lazily inflated animator serves every dot: callers set its target before each start, so
     * a new start moves it to another dot.
     */
    public Animator getAnimatorToLarge() {
        if(this.animatorToLarge == null) {
            this.animatorToLarge = AnimatorInflater.loadAnimator(this.context, R.animator.c);
        }

        return this.animatorToLarge;
    }

    /**
     * Shrink counterpart of getAnimatorToLarge, also shared by every dot.
     */
    public Animator getAnimatorToSmall() {
        if(this.animatorToSmall == null) {
            this.animatorToSmall = AnimatorInflater.loadAnimator(this.context, R.animator.d);
        }

        return this.animatorToSmall;
    }

    public int getBannerType() {
        return this.bannerType;
    }

    /**
     * Margins are zeroed only when switching to type 4; setting another type afterwards does not
     * restore them.
     */
    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
        this.adjustMargins();
    }

    /**
     * Read by onPageSelected2 when deciding whether a change of page counts as an exposure.
     */
    public void setBannerVisible(boolean visible) {
        this.bannerVisible = visible;
    }

    /**
     * Rebuilds the dots at once from the current itemCount; hiding them leaves the dot row empty.
     */
    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
        this.initDots();
    }

    private boolean isBannerTypeFour() {
        return this.bannerType == 4;
    }

    private void initView() {
        // Attaches the layout to this view, so the findViewById calls below find the pager and dot
        // row inside it.
        LayoutInflater.from(this.context).inflate(R.layout.cke, this, true);
        this.viewPager = (ViewPager)this.findViewById(R.id.iwp);
        this.adjustMargins();
        // Keeps two pages on each side alive; startLoop lowers this to 1 when there are three
        // items or fewer.
        this.viewPager.setOffscreenPageLimit(2);
        // Added once for the view's lifetime and never removed, unlike the loop listener that
        // setViewPager replaces; it routes every selection into onPageSelected2.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Tracking runs in its own try so a failure there cannot stop the selection
                // handling below.
                try {
                    DataCollector.getInstance().trackPageChange(this);
                } catch (Throwable ignored) {
                }

                onPageSelected2(position);
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        this.dotContainer = (LinearLayout)this.findViewById(R.id.iwq);
    }

    /**
     * Runs from both initView and setBannerType, so setting type 4 before or after inflation gives
     * the pager zero margins. The cast assumes the pager's layout params are FrameLayout params.
     */
    private void adjustMargins() {
        if(this.viewPager != null) {
            if(this.isBannerTypeFour()) {
                LayoutParams layoutParams = (LayoutParams)this.viewPager.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
            }
        }
    }

    /**
     * Handles one selected position: reports exposure when the data index changes, then, for an ad
     * with a video, stops other videos and plays this one on a new TextureView through the shared
     * player. Any other page stops all video. It is also called directly with position 0 to start
     * or replay the first page's video.
     */
    private void onPageSelected2(int position) {
        if(DebugLog.DEBUG) {
            DebugLog.d("ImageSlideshow", "onPageSelected index:" + position);
        }

        // For example, with 3 items position 7 maps to data index 1.
        int realIndex = position % this.itemCount;
        if(this.lastRealIndex != realIndex) {
            // && binds tighter than ||, so this reads (on screen and bannerVisible) or first
            // selection.
            if(this.viewPager.getGlobalVisibleRect(this.visibleRect) && this.bannerVisible || this.firstPageSelect) {
                this.reportBannerShow(this.flowBannerBeans.get(realIndex));
                this.firstPageSelect = false;
            }

            this.lastRealIndex = realIndex;
        }

        final BannerModel bean = this.flowBannerBeans.get(realIndex);
        // getVideoFile is non-null for any ad item with video even when the file is missing. Only
        // positions 0 through itemCount take this path; with 3 items position 5 maps to index 2
        // but goes to the else branch.
        if(position <= this.itemCount && bean.isAd() && this.getVideoFile(bean) != null) {
            final TingBannerItem adItem = (TingBannerItem)bean.getData();
            // Stops and resets the shared player for every other prepared holder before this one
            // is attached.
            this.pauseVideosExcept(adItem.getSortIndex());
            final PageHolder holder = this.pageHolders.get(adItem.getSortIndex());
            this.currentHolder = holder;
            // No holder means instantiateItem has not yet built this ad's page with an existing
            // video file.
            if(holder == null) {
                return;
            }

            File videoFile = this.getVideoCacheFile(adItem);
            // Type 4 leaves the page's image alone when the video is not on disk.
            if(this.isBannerTypeFour() && (videoFile == null || !videoFile.exists())) {
                return;
            }

            // A new TextureView on every selection; removeAllViews below drops the previous one.
            final KGTextureView textureView = new KGTextureView(this.getContext());
            // Hidden until playback starts, either in the prepared listener or in the prepared
            // branch below.
            holder.container.setVisibility(View.GONE);
            holder.container.removeAllViews();
            // Clips the video to a 6 dp rounded rectangle; outlines and clipToOutline need API 21.
            if(Build.VERSION.SDK_INT >= 21 && this.isBannerTypeFour()) {
                textureView.setOutlineProvider(new RoundRectOutlineProvider(DisplayUtils.dipToPx(6.0F)));
                textureView.setClipToOutline(true);
            }

            if(this.mediaPlayer == null) {
                this.mediaPlayer = new KGVideoPlayer(this.getContext());
                // A fresh player has no data source, so the holder never counts as prepared for
                // a previous one.
                holder.prepared = false;
            }

            // The player is shared, so each selection replaces this listener and only the newest
            // TextureView is grown.
            this.mediaPlayer.setOnInfoListener(new KGPlayer.OnInfoListener() {
                @Override
                public void onInfo(KGPlayer player, int what, int extra) {
                    this.onPlayerInfo(player, what, extra);
                }

                @Override
                public void onInfoWithMessage(KGPlayer player, int what, int extra, String message) {
                    this.onPlayerInfo(player, what, extra);
                }

                @Override
                public void onInfoWithData(KGPlayer player, int what, int extra, byte[] data) {
                    this.onPlayerInfo(player, what, extra);
                }

                private void onPlayerInfo(KGPlayer player, int what, int extra) {
                    // 3: the first video frame has been rendered
                    if(what == 3) {
                        if(DebugLog.isEnabled()) {
                            DebugLog.log("ImageSlideshow", "OnInfoListener");
                        }

                        // The view starts at 1 x 1 px and becomes MATCH_PARENT (-1) only once a
                        // frame exists; the Boolean tag marks it as grown for onResume and
                        // onPause.
                        textureView.getLayoutParams().height = -1;
                        textureView.getLayoutParams().width = -1;
                        textureView.setTag(true);
                        textureView.requestLayout();
                        adItem.setShown(true);
                    }

                }
            });
            // Added at 1 x 1 px and grown to full size by the info listener on the first frame.
            holder.container.addView(textureView, 1, 1);
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
                    // Attaching the surface runs on the background executor under playerLock,
                    // since releaseVideoPlayer may null the player meanwhile; the old Surface is
                    // released only after the player holds the new one.
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        public void run() {
                            synchronized(playerLock) {
                                if(mediaPlayer != null) {
                                    Surface previousSurface = videoSurface;
                                    videoSurface = new Surface(surface);
                                    mediaPlayer.setSurface(videoSurface);
                                    if(previousSurface != null) {
                                        previousSurface.release();
                                    }
                                }
                            }

                        }
                    });
                    // Runs on the UI thread right after posting the surface task. If the holder is
                    // already prepared this starts the player; otherwise onPrepared starts it
                    // later.
                    if(holder.prepared && ImageSlideshow.this.mediaPlayer != null && !ImageSlideshow.this.mediaPlayer.isPlaying()) {
                        ImageSlideshow.this.mediaPlayer.start();
                        if(DebugLog.DEBUG) {
                            DebugLog.log("ImageSlideshow", "mediaPlayer start");
                        }
                    }

                    if(DebugLog.isEnabled()) {
                        DebugLog.log("ImageSlideshow", "VideoPlayDrawer onSurfaceTextureAvailable");
                    }

                }

                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    if(DebugLog.isEnabled()) {
                        DebugLog.log("ImageSlideshow", "VideoPlayDrawer onSurfaceTextureDestroyed");
                    }

                }

                // Pauses and hides the video when its view loses its surface. Returning true lets
                // the TextureView release the SurfaceTexture itself.
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    if(ImageSlideshow.this.mediaPlayer != null && ImageSlideshow.this.mediaPlayer.isPlaying()) {
                        ImageSlideshow.this.mediaPlayer.pause();
                        holder.container.setVisibility(View.GONE);
                        if(DebugLog.DEBUG) {
                            DebugLog.log("ImageSlideshow", "mediaPlayer pause");
                        }
                    }

                    if(DebugLog.isEnabled()) {
                        DebugLog.log("ImageSlideshow", "VideoPlayDrawer onSurfaceTextureDestroyed");
                    }

                    return true;
                }

                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    if(DebugLog.isEnabled()) {
                        DebugLog.log("ImageSlideshow", "VideoPlayDrawer onSurfaceTextureUpdated");
                    }

                }
            });
            // The player already holds this file, so playback replays from the start instead of
            // preparing again.
            if(holder.prepared) {
                KGVideoPlayer player = this.mediaPlayer;
                if(player != null && !player.isPlaying()) {
                    holder.container.setVisibility(View.VISIBLE);
                    this.mediaPlayer.seekTo(0);
                    this.mediaPlayer.start();
                }
            } else {
                // Only unprepared holders get new prepare, error and completion listeners and a
                // data source.
                this.mediaPlayer.setOnPreparedListener(new KGPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(KGPlayer player) {
                        if(DebugLog.DEBUG) {
                            DebugLog.d("ImageSlideshow", "OnPreparedListener:" + player.toString());
                        }

                        holder.prepared = true;
                        // Starts only if the pager still shows this ad: with 3 items and the
                        // holder at index 2, a current item of 5 starts it, while a user who
                        // swiped on to 6 leaves it prepared but hidden.
                        if(holder.position == ImageSlideshow.this.viewPager.getCurrentItem() % ImageSlideshow.this.itemCount) {
                            holder.container.setVisibility(View.VISIBLE);
                            ImageSlideshow.this.mediaPlayer.start();
                        }

                    }
                });
                this.mediaPlayer.setOnErrorListener(new KGPlayer.OnErrorListener() {
                    @Override
                    public void onError(KGPlayer player, int what, int extra) {
                        if(DebugLog.DEBUG) {
                            DebugLog.d("ImageSlideshow", "setOnErrorListener:" + player.toString() + ":" + what + ":" + extra);
                        }

                        // Only type 4 hides the container, so its image shows in place of a failed
                        // video.
                        if(ImageSlideshow.this.isBannerTypeFour()) {
                            holder.container.setVisibility(View.GONE);
                        }

                    }
                });
                this.mediaPlayer.setOnCompletionListener(new KGPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(KGPlayer player) {
                        if(DebugLog.isEnabled()) {
                            DebugLog.d("ImageSlideshow", "视频播放完毕");
                        }

                        // After the video ends, type 4 hides it only when the page image has
                        // loaded, so the image is shown in its place; otherwise the last frame
                        // stays.
                        if(imageLoaded && ImageSlideshow.this.isBannerTypeFour()) {
                            holder.container.setVisibility(View.GONE);
                        }

                    }
                });

                // Only an existing file is handed to the player; a missing one leaves the holder
                // unprepared.
                if(videoFile != null && videoFile.exists()) {
                    try {
                        this.mediaPlayer.setDataSource(videoFile.getAbsolutePath());
                        this.mediaPlayer.prepare();
                    } catch (IllegalStateException stateException) {
                        stateException.printStackTrace();
                        synchronized(this.playerLock) {
                            this.mediaPlayer.release();
                            this.mediaPlayer = null;
                            this.mediaPlayer = new KGVideoPlayer(this.getContext());
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        } else {
            // Keep id -1 makes pauseVideosExcept stop every holder.
            this.currentHolder = null;
            this.pauseVideosExcept(-1);
        }

    }

    /**
     * Stops the shared player and clears prepared for every holder except the one keyed by keepId;
     * a keepId of 0 or less keeps none. Since one player serves all holders, reset here clears its
     * data source, and any holder left unprepared prepares again when next selected.
     */
    private void pauseVideosExcept(int keepId) {
        for(int index = 0; index < this.pageHolders.size(); ++index) {
            PageHolder holder = this.pageHolders.valueAt(index);
            // The loop index is a position in the SparseArray, so it is compared with indexOfKey;
            // an absent key gives a negative index and nothing is kept.
            if(keepId <= 0 || index != this.pageHolders.indexOfKey(keepId)) {
                // Stop and reset run once per prepared holder, and only when a player exists; the
                // prepared and info listeners are cleared so they no longer act on an old page's
                // views.
                if(holder.prepared && this.mediaPlayer != null) {
                    this.mediaPlayer.stop();
                    this.mediaPlayer.reset();
                    this.mediaPlayer.setOnPreparedListener(null);
                    this.mediaPlayer.setOnInfoListener(null);
                }

                holder.prepared = false;
                if(holder.container != null) {
                    holder.container.setVisibility(View.GONE);
                }
            }
        }

    }

    public void setDotSize(int dotSize) {
        this.dotSize = dotSize;
    }

    public void setDotSpace(int dotSpace) {
        this.dotSpace = dotSpace;
    }

    /**
     * Takes effect at the next post; a run already queued keeps the old delay.
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Stores the new list and clears cached views, but shows nothing until refreshItems runs. When
     * any item is a native ad it requests one ad; with no ad, or an ad without an image, the
     * native-ad items are removed and the pager rebuilt. It also checks, off the UI thread,
     * whether each image URL is already in Glide's cache.
     */
    public void setFlowBannerBeanList(List<BannerModel> beans) {
        this.flowBannerBeans = beans;
        this.cachedViews.clear();
        final ArrayList urls;
        // Only the first native-ad item is tied to the ad's exposure and click events.
        if(this.hasAd(beans)) {
            final BannerModel adItem = this.findAdBean(beans);
            NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(this.getContext(), "YOUR_GDT_APP_ID", "YOUR_GDT_POSITION_ID", new NativeADUnifiedListener() {
                public void onNoAD(AdError error) {
                    Log.d("ImageSlideshow", "onNoAd error code: " + error.getErrorCode() + ", error msg: " + error.getErrorMsg());
                    ExceptionReporter.getInstance().reportMessage(11465487, "onNoAd error code: " + error.getErrorCode() + ", error msg: " + error.getErrorMsg());
                    ImageSlideshow.this.removeInvalidAds();
                }

                // Only the first returned ad is used; a null or empty list does nothing.
                public void onADLoaded(List<NativeUnifiedADData> adList) {
                    if(adList != null && adList.size() > 0) {
                        adData = adList.get(0);
                        // loadAdImage does nothing while no native-ad page has been built; pages
                        // built after the ad arrives bind it in instantiateItem.
                        if(!TextUtils.isEmpty(adData.getImgUrl())) {
                            ImageSlideshow.this.loadAdImage();
                        }

                        if(!TextUtils.isEmpty(adData.getImgUrl())) {
                            adData.setNativeAdEventListener(new NativeADEventListener() {
                                public void onADExposed() {
                                    DebugLog.log("ImageSlideshow", "onADExposed");
                                    if(adItem != null && adItem.getData() instanceof CommentAdItem) {
                                        // Native ad exposure is reported here from the SDK
                                        // callback, not from reportBannerShow.
                                        ImageSlideshow.this.reportNativeAdExposure((CommentAdItem)adItem.getData(), ImageSlideshow.this.getRealIndex(adItem));
                                    }

                                }

                                public void onADClicked() {
                                    DebugLog.log("ImageSlideshow", "onADClicked");
                                    if(adItem != null && adItem.getData() instanceof CommentAdItem) {
                                        BannerAdStats.onImageAdClick((CommentAdItem)adItem.getData(), ImageSlideshow.this.getRealIndex(adItem));
                                    }

                                }

                                public void onADError(AdError error) {
                                    DebugLog.log("ImageSlideshow", "adError:" + error.getErrorMsg());
                                }

                                public void onADStatusChanged() {
                                    DebugLog.log("ImageSlideshow", "onADStatusChanged:");
                                }
                            });
                        } else {
                            // An ad without an image cannot fill its page, so the native-ad items
                            // are dropped.
                            ImageSlideshow.this.removeInvalidAds();
                        }
                    }

                }
            });
            // Requests a single ad; the result arrives in the listener above.
            nativeUnifiedAD.loadData(1, SplashUtils.buildAdParams());
            nativeUnifiedAD.setBrowserType(BrowserType.Inner);
        }

        urls = new ArrayList();
        // Cleared before the refill, so lookups in between return null for every URL.
        this.cacheStatus.clear();
        Iterator iterator = this.flowBannerBeans.iterator();

        while(iterator.hasNext()) {
            BannerModel bean = (BannerModel)iterator.next();
            String url = bean.getImageUrl();
            if(!TextUtils.isEmpty(url)) {
                urls.add(url);
            }
        }

        // The background task is given the application context, so it holds no reference to the
        // view's context.
        final Context appContext = this.getContext().getApplicationContext();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                Iterator urlIterator = urls.iterator();

                while(urlIterator.hasNext()) {
                    String url = (String)urlIterator.next();
                    // Stored per URL; a duplicate URL is checked twice and keeps the last answer.
                    cacheStatus.put(url, Boolean.valueOf(GlideCacheUtil.isImageCached(appContext, url)));
                }

            }
        });
    }

    /**
     * Binds the native ad to the current ad container, with its image view as the clickable view,
     * then loads the ad image with Glide. Returns at once when the container is null or an earlier
     * load succeeded.
     */
    private void loadAdImage() {
        if(!this.adImageLoaded && this.adContainer != null) {
            String imgUrl = this.adData.getImgUrl();
            final ImageView adImageView = (ImageView)this.adContainer.findViewById(R.id.mad);
            this.adData.bindAdToView(this.getContext(), this.adContainer, new LayoutParams(1, 1), new ArrayList(Arrays.asList(new ImageView[]{adImageView})));
            final long startTime = System.currentTimeMillis();
            // Cache state is read before loading, so the fetch metric is reported only for images
            // that had to be downloaded.
            final boolean cached = GlideCacheUtil.isImageCached(this.context, imgUrl);

            try {
                // Full-colour ARGB_8888 decode; SOURCE disk caching keeps the original download
                // for later loads.
                com.bumptech.glide.Glide.with(this.context).load(imgUrl).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).placeholder(R.drawable.c81).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).into(new com.bumptech.glide.request.target.SimpleTarget() {
                    public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                        this.showBitmap((Bitmap)resource, animation);
                    }

                    public void showBitmap(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                        adImageView.setImageBitmap(bitmap);
                        long endTime = System.currentTimeMillis();
                        // The show metric is always reported; the fetch metric only when the image
                        // was not cached.
                        ImageSlideshow.this.reportApm(ApmDataEnum.APM_SHOW_TING_AD_BANNER_PIC, true, startTime, endTime);
                        if(!cached) {
                            ImageSlideshow.this.reportApm(ApmDataEnum.APM_GET_TING_AD_BANNER_PIC, true, startTime, endTime);
                        }

                        adImageLoaded = true;
                    }

                    public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                        long endTime = System.currentTimeMillis();
                        ApmRecord record = NetworkUtils.buildErrorStat(exception);
                        ImageSlideshow.this.reportApmWithError(ApmDataEnum.APM_SHOW_TING_AD_BANNER_PIC, false, record, startTime, endTime);
                        if(!cached) {
                            ImageSlideshow.this.reportApmWithError(ApmDataEnum.APM_GET_TING_AD_BANNER_PIC, false, record, startTime, endTime);
                        }

                        // Falls back to the placeholder drawable; adImageLoaded stays false so a
                        // later call tries again.
                        adImageView.setImageResource(R.drawable.c81);
                        super.onLoadFailed(exception, errorDrawable);
                        ExceptionReporter.getInstance().reportException(11878762, (Throwable)exception);
                    }
                });
            } catch (OutOfMemoryError error) {
                DebugLog.e(error);
            }
        }

    }

    /**
     * Removes every native-ad item from the shared list, drops cached views that may hold ad
     * layouts, and rebuilds through refreshItems. Called from the ad listener when there is no
     * usable ad.
     */
    private void removeInvalidAds() {
        ArrayList adBeans = new ArrayList(1);
        Iterator iterator = this.flowBannerBeans.iterator();

        while(iterator.hasNext()) {
            BannerModel bean = (BannerModel)iterator.next();
            if(bean.isNativeAd()) {
                adBeans.add(bean);
            }
        }

        this.flowBannerBeans.removeAll(adBeans);
        this.cachedViews.clear();
        this.refreshItems();
    }

    /**
     * True as soon as one item is a native ad; an empty list gives false.
     */
    private boolean hasAd(List<BannerModel> beans) {
        Iterator iterator = beans.iterator();

        BannerModel bean;
        do {
            if(!iterator.hasNext()) {
                return false;
            }

            bean = (BannerModel)iterator.next();
        } while(!bean.isNativeAd());

        return true;
    }

    /**
     * Same scan as hasAd, returning the first native-ad item or null.
     */
    private BannerModel findAdBean(List<BannerModel> beans) {
        Iterator iterator = beans.iterator();

        BannerModel bean;
        do {
            if(!iterator.hasNext()) {
                return null;
            }

            bean = (BannerModel)iterator.next();
        } while(!bean.isNativeAd());

        return bean;
    }

    /**
     * Order matters: itemCount is set first because the adapter, initDots and startLoop all read
     * it. For type 4 the player is released and page 0 selected directly, so its video starts from
     * a fresh player. A null list only logs.
     */
    public void refreshItems() {
        if(this.flowBannerBeans != null) {
            this.itemCount = this.flowBannerBeans.size();
            this.setViewPager(this.flowBannerBeans);
            this.initDots();
            this.startLoop();
            if(this.isBannerTypeFour()) {
                this.releaseVideoPlayer();
                if(this.itemCount > 0) {
                    this.onPageSelected2(0);
                }
            }
        } else if(DebugLog.DEBUG) {
            DebugLog.d("ImageSlideshow", "数据为空");
        }

    }

    /**
     * Rebuilds the dots from itemCount, all small with the first one marked selected and enlarged.
     * With dotSpace 12 each dot has 6 px margins on all sides, so neighbours sit 12 px apart.
     */
    private void initDots() {
        this.dotStates = new SparseBooleanArray();
        this.dotContainer.removeAllViews();
        if(this.showDot) {
            int margin = this.dotSpace / 2;

            for(int index = 0; index < this.itemCount; ++index) {
                View dot = new View(this.context);
                dot.setBackgroundResource(R.drawable.cag);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.dotSize, this.dotSize);
                params.leftMargin = margin;
                params.rightMargin = margin;
                params.topMargin = margin;
                params.bottomMargin = margin;
                this.dotContainer.addView(dot, params);
                this.dotStates.put(index, false);
            }

            if(this.dotContainer.getChildCount() > 0) {
                this.dotContainer.getChildAt(0).setBackgroundResource(R.drawable.cah);
                this.getAnimatorToLarge().setTarget(this.dotContainer.getChildAt(0));
            }

            this.getAnimatorToLarge().start();
            // Dot 0 is flagged as enlarged to match the animation just started; updateDots relies
            // on these flags.
            this.dotStates.put(0, true);
        }

    }

    /**
     * Clears any pending slide, then posts a new one after delay only when there are two or more
     * items. A handler made earlier is kept when the count later drops below 2, and the runnable's
     * own count check then decides what a run does.
     */
    private void startLoop() {
        if(this.handler != null) {
            this.handler.removeCallbacks(this.autoSlideRunnable);
        }

        if(this.itemCount < 2) {
            this.looping = false;
        } else {
            this.looping = true;
            this.handler = new SafeHandler();
            this.handler.postDelayed(this.autoSlideRunnable, (long)this.delay);
        }

        // Nothing in this class raises the limit back to 2 after it is lowered.
        if(this.itemCount <= 3) {
            this.viewPager.setOffscreenPageLimit(1);
        }

    }

    /**
     * Releases and nulls the shared player under playerLock; it ends null even if release throws.
     * Holders keep their prepared flags, and the next onPageSelected2 creates a fresh player.
     */
    public void releaseVideoPlayer() {
        synchronized(this.playerLock) {
            if(this.mediaPlayer != null) {
                try {
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    this.mediaPlayer = null;
                }
            }
        }

    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Controls whether onInterceptTouchEvent blocks the parent; default true.
     */
    public void setDisallowInterceptTouchEventTag(boolean disallow) {
        this.disallowInterceptTag = disallow;
    }

    /**
     * Interception itself is left to FrameLayout; this only asks the parent not to intercept.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(this.disallowInterceptTag && this.getParent() != null) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Decides per gesture whether the parent may intercept. Action codes are MotionEvent's: 0
     * down, 1 up, 2 move, 3 cancel.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case 0:
                // Blocks the parent at the start of every gesture until the direction is known.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                this.touchStartX = (int)event.getX();
                this.touchStartY = (int)event.getY();
                this.horizontalSwipe = false;
                break;
            case 1:
                this.touchStartX = (int)event.getX();
                this.touchStartY = (int)event.getY();
                this.horizontalSwipe = false;
                break;
            case 2:
                // Measured from the down point, since moves do not update the start.
                int dx = (int)event.getX() - this.touchStartX;
                int dy = (int)event.getY() - this.touchStartY;
                // Horizontal once |dx| / |dy| > 1: dx 30, dy 10 gives 3. With dy 0 and dx non-zero
                // the float division is Infinity and counts as horizontal; with both 0 it is NaN
                // and does not.
                if((float)Math.abs(dx * 1) / (float)Math.abs(dy) > 1.0F && !this.horizontalSwipe) {
                    this.horizontalSwipe = true;
                }

                // A move that is not horizontal hands the decision to parentDisallowIntercept; a
                // horizontal one, or no movement, keeps the parent blocked.
                if(!this.horizontalSwipe && (Math.abs(dx) != 0 || Math.abs(dy) != 0)) {
                    this.getParent().requestDisallowInterceptTouchEvent(this.parentDisallowIntercept);
                } else {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case 3:
                this.touchStartX = (int)event.getX();
                this.touchStartY = (int)event.getY();
                this.horizontalSwipe = false;
        }

        // Notifies only on a change, so a gesture yields at most a start and an end call from
        // here.
        if(this.lastHorizontalSwipe != this.horizontalSwipe && this.slideTouchListener != null) {
            this.slideTouchListener.onSlideStateChanged(this.horizontalSwipe);
        }

        this.lastHorizontalSwipe = this.horizontalSwipe;
        return super.dispatchTouchEvent(event);
    }

    /**
     * Width is the screen width and height is that width divided by 6.4, rounded: 1080 px gives
     * 169.
     */
    private ViewGroup.LayoutParams getUnifiedBannerLayoutParams() {
        int screenWidth = DisplayUtils.getScreenWidth(this.context);
        return new ViewGroup.LayoutParams(screenWidth, Math.round((float)screenWidth / 6.4F));
    }

    /**
     * Returns a File only for ad items of TingBannerItem type that have video; the file may not
     * exist, so callers check exists().
     */
    private File getVideoFile(BannerModel bean) {
        if(bean.isAd() && bean.getData() instanceof TingBannerItem) {
            TingBannerItem adItem = (TingBannerItem)bean.getData();
            if(adItem.hasVideo()) {
                return this.getVideoCacheFile(adItem);
            }
        }

        return null;
    }

    /**
     * The name comes from SplashUtils.getCacheFileName applied to the video URL, inside the banner
     * cache directory.
     */
    private File getVideoCacheFile(TingBannerItem adItem) {
        String fileName = SplashUtils.getCacheFileName(adItem.getVideo());
        return new File(StoragePaths.tingBannerDir, fileName);
    }

    /**
     * Success path: reportApmWithError with no error record.
     */
    private void reportApm(final ApmDataEnum type, boolean success, long startTime, long endTime) {
        this.reportApmWithError(type, success, (ApmRecord)null, startTime, endTime);
    }

    /**
     * Marks startTime as the start point, then fills and sends the result.
     */
    private void reportApmWithError(final ApmDataEnum type, boolean success, ApmRecord record, long startTime, long endTime) {
        ApmReporter2.getInstance().recordTimePoint(type, startTime);
        this.reportApmResult(type, success, record);
    }

    /**
     * On failure adds error fields, using "E4" and 2002 when there is no record. The duration ends
     * at the time of this call, and startRecord is posted through IpcHelper after all values are
     * set.
     */
    private void reportApmResult(final ApmDataEnum type, boolean success, ApmRecord record) {
        if(!success) {
            ApmReporter2.getInstance().putString(type, "te", record != null?record.getTe():"E4");
            ApmReporter2.getInstance().putString(type, "position", "01");
            ApmReporter2.getInstance().putString(type, "fs", record != null?record.getFs():String.valueOf(2002));
        }

        ApmReporter2.getInstance().putFlag(type, success);
        ApmReporter2.getInstance().recordDuration(type, System.currentTimeMillis());
        IpcHelper.post("@1:@jit:ApmStatisManager", new Runnable() {
            public void run() {
                ApmReporter2.getInstance().startRecord(type);
            }
        });
    }

    /**
     * Installs a fresh adapter, starts at 1 for two or more items and at 0 otherwise, and replaces
     * the loop listener that keeps dots and auto-slide in step with the pager.
     */
    private void setViewPager(final List<BannerModel> beans) {
        this.viewPager.setAdapter(new SlidePagerAdapter());
        if(this.itemCount <= 1) {
            this.viewPager.setCurrentItem(0);
        } else {
            this.viewPager.setCurrentItem(1);
        }

        if(this.loopPageListener != null) {
            this.viewPager.removeOnPageChangeListener(this.loopPageListener);
        }

        this.loopPageListener = new ViewPager.OnPageChangeListener() {
            // Each scroll frame repeats the current swipe state to the slide listener.
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(slideTouchListener != null) {
                    slideTouchListener.onSlideStateChanged(horizontalSwipe);
                }

            }

            // Maps the edges before updating dots: with 3 items, position 0 is treated as 3 and
            // lights dot 2, and position 4 is treated as 1 and lights dot 0.
            public void onLoopPageSelected(int position) {
                if(position == 0) {
                    position = itemCount;
                } else if(position == itemCount + 1) {
                    position = 1;
                }

                this.updateDots(position);
            }

            public void onPageSelected(int position) {
                try {
                    DataCollector.getInstance().trackPageChange(this);
                } catch (Throwable ignored) {
                }

                this.onLoopPageSelected(position);
            }

            // State codes are ViewPager's: 0 idle, 1 dragging, 2 settling. Dragging or settling
            // stops the timer; reaching idle posts the next slide.
            public void onPageScrollStateChanged(int state) {
                switch(state) {
                    case 0:
                        if(itemCount > 1) {
                            // Position 0 jumps to itemCount; any position whose remainder is 1
                            // jumps back to 1, both without animation. With 3 items, idle at 4 or
                            // 7 returns to 1.
                            if(viewPager.getCurrentItem() == 0) {
                                viewPager.setCurrentItem(itemCount, false);
                                if(DebugLog.DEBUG) {
                                    DebugLog.d("ImageSlideshow", "当前是0,置换成:" + itemCount);
                                }
                            } else if(viewPager.getCurrentItem() % itemCount == 1) {
                                viewPager.setCurrentItem(1, false);
                                if(DebugLog.DEBUG) {
                                    DebugLog.d("ImageSlideshow", "当前是" + viewPager.getCurrentItem() + ",置换成1");
                                }
                            }
                        } else {
                            // With one item or none the pager is pinned to 0.
                            viewPager.setCurrentItem(0, false);
                        }

                        // Every idle reposts, so an auto slide chains itself: run, settle with the
                        // timer stopped, then idle with the timer posted.
                        ImageSlideshow.this.scheduleNext();
                        break;
                    case 1:
                    case 2:
                        ImageSlideshow.this.stopAutoSlide();
                        break;
                    default:
                        break;
                }

            }

            // Lights the dot at (position - 1) % itemCount and dims the rest, running the grow or
            // shrink animator only for dots whose flag changes.
            private void updateDots(int position) {
                for(int index = 0; index < ImageSlideshow.this.dotContainer.getChildCount(); ++index) {
                    if(index == (position - 1) % ImageSlideshow.this.itemCount) {
                        ImageSlideshow.this.dotContainer.getChildAt(index).setBackgroundResource(R.drawable.cah);
                        if(!ImageSlideshow.this.dotStates.get(index)) {
                            ImageSlideshow.this.getAnimatorToLarge().setTarget(ImageSlideshow.this.dotContainer.getChildAt(index));
                            ImageSlideshow.this.getAnimatorToLarge().start();
                            ImageSlideshow.this.dotStates.put(index, true);
                        }
                    } else {
                        ImageSlideshow.this.dotContainer.getChildAt(index).setBackgroundResource(R.drawable.cag);
                        if(ImageSlideshow.this.dotStates.get(index)) {
                            ImageSlideshow.this.getAnimatorToSmall().setTarget(ImageSlideshow.this.dotContainer.getChildAt(index));
                            ImageSlideshow.this.getAnimatorToSmall().start();
                            ImageSlideshow.this.dotStates.put(index, false);
                        }
                    }
                }

            }
        };
        this.viewPager.addOnPageChangeListener(this.loopPageListener);
    }

    /**
     * Restores the video view to full size if it had shown a frame, releases the player, restarts
     * the type 4 GIF and schedules the next slide. Playback starts again only through
     * onPageSelected2, which scheduleNext calls directly for type 4 when there is no handler.
     */
    public void onResume() {
        if(this.currentHolder != null && this.currentHolder.prepared && this.currentHolder.container.getChildCount() > 0) {
            View videoView = this.currentHolder.container.getChildAt(0);
            if(videoView.getTag() instanceof Boolean && ((Boolean)videoView.getTag()).booleanValue()) {
                videoView.getLayoutParams().height = -1;
                videoView.getLayoutParams().width = -1;
                videoView.requestLayout();
            }
        }

        this.releaseVideoPlayer();
        if(this.isBannerTypeFour() && this.gifDrawable != null) {
            this.gifDrawable.start();
        }

        this.scheduleNext();
    }

    /**
     * With a handler, posts the next slide after delay. Without one, type 4 with items and an
     * adapter reselects page 0 at once, replaying its video.
     */
    private void scheduleNext() {
        if(this.handler != null) {
            this.handler.postDelayed(this.autoSlideRunnable, (long)this.delay);
        } else if(this.isBannerTypeFour() && this.itemCount > 0 && this.viewPager.getAdapter() != null) {
            this.onPageSelected2(0);
        }

    }

    /**
     * Shrinks a video view that had shown a frame back to 1 x 1 px, releases the player and stops
     * the timer and the type 4 GIF.
     */
    public void onPause() {
        if(this.currentHolder != null && this.currentHolder.prepared && this.currentHolder.container.getChildCount() > 0) {
            View videoView = this.currentHolder.container.getChildAt(0);
            if(videoView.getTag() instanceof Boolean && ((Boolean)videoView.getTag()).booleanValue()) {
                videoView.getLayoutParams().height = 1;
                videoView.getLayoutParams().width = 1;
                videoView.requestLayout();
            }
        }

        this.releaseVideoPlayer();
        this.stopAutoSlide();
    }

    /**
     * removeCallbacksAndMessages(null) clears everything queued on this handler, not just the
     * slide runnable.
     */
    private void stopAutoSlide() {
        if(this.handler != null) {
            this.handler.removeCallbacksAndMessages((Object)null);
        }

        if(this.isBannerTypeFour() && this.gifDrawable != null) {
            this.gifDrawable.stop();
        }

    }

    /**
     * Reports one exposure for the item, choosing the event by item type: 0 holds BannerData, 1 a
     * BannerItem that also gets a background exposure record, 2 a DiscoveryBanner, and 4 a
     * non-native TingBannerItem, reported only when this banner is not type 4. Native ads are
     * reported from the SDK's exposure callback instead.
     */
    protected void reportBannerShow(final BannerModel bean) {
        if(bean != null) {
            final int index = this.getRealIndex(bean);
            bean.getType();
            StatisticsEvent event;
            if(bean.getType() == 0) {
                final BannerData bannerData = BannerData.class.cast(bean.getData());
                event = this.createStatTask(this.bannerType);
                event.setSource("/听/banner曝光情况/ED_" + bannerData.getId());
                event.setSvar1(bannerData.getId() + "");
                event.setSvar2(index + "");
                event.setFs("图片");
                StatisticsReporter.report(event);
            } else if(bean.getType() == 1) {
                final BannerItem bannerItem = BannerItem.class.cast(bean.getData());
                event = this.createStatTask(this.bannerType);
                event.setSource("/听/banner曝光情况/AD_" + bannerItem.getSortIndex());
                event.setSvar1(bannerItem.getSortIndex() + "");
                event.setSvar2(index + "");
                // The format field takes the first label when the item is a video, otherwise the
                // second.
                event.setFs(bannerItem.isVideo()?"视频":"图片");
                StatisticsReporter.report(event);
                // Recording to AdBannerStatistics runs off the UI thread.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                        AdBannerStatistics statistics = new AdBannerStatistics();
                        statistics.recordExpose(bannerItem);
                        statistics.readFile();
                    }
                });
            } else if(bean.getType() == 2) {
                // This branch ignores bannerType and always uses the video banner exposure key.
                DiscoveryBanner discoveryBanner = DiscoveryBanner.class.cast(bean.getData());
                event = new EasyTraceTask(EasyTraceKeys.VIDEO_BANNER_EXPOSURE);
                event.setSource("/听/乐库/视频/banner曝光情况/AD_" + discoveryBanner.adId);
                event.setSvar1(discoveryBanner.adId + "");
                event.setSvar2(index + "");
                StatisticsReporter.report(event);
            } else if(bean.getType() == 4 && !bean.isNativeAd() && !this.isBannerTypeFour()) {
                TingBannerItem adItem = TingBannerItem.class.cast(bean.getData());
                if(adItem == null) {
                    DebugLog.d("ImageSlideshow", "flowBannerBean null!");
                    return;
                }

                this.reportAdExposure(adItem, index);
            }
        }

    }

    /**
     * Index used in reports: the item at 0 reports as the list size, others as their own index,
     * and an absent item as -1. With 4 items, index 0 gives 4 and index 2 gives 2.
     */
    private int getRealIndex(BannerModel bean) {
        int index = this.flowBannerBeans.indexOf(bean);
        return index != -1 && index == 0?this.flowBannerBeans.size():index;
    }

    /**
     * Same event shape as the type 1 branch of reportBannerShow, followed by a second exposure
     * through BannerStatisticsReporter.
     */
    private void reportAdExposure(TingBannerItem adItem, int index) {
        StatisticsEvent event = this.createStatTask(this.bannerType);
        event.setSource("/听/banner曝光情况/AD_" + adItem.getSortIndex());
        event.setSvar1(adItem.getSortIndex() + "");
        event.setSvar2(index + "");
        event.setFs(adItem.hasVideo()?"视频":"图片");
        StatisticsReporter.report(event);
        (new BannerStatisticsReporter()).reportExposure(adItem);
    }

    /**
     * Native ads always report with the image label.
     */
    private void reportNativeAdExposure(CommentAdItem adItem, int index) {
        StatisticsEvent event = this.createStatTask(this.bannerType);
        event.setSource("/听/banner曝光情况/AD_" + adItem.getSortIndex());
        event.setSvar1(adItem.getSortIndex() + "");
        event.setSvar2(index + "");
        event.setFs("图片");
        StatisticsReporter.report(event);
        (new BannerStatisticsReporter()).reportExposure(adItem);
    }

    /**
     * Type 2 uses the second-banner key; 1, 4 and any other value use the main banner key.
     */
    private StatisticsEvent createStatTask(int bannerType) {
        switch(bannerType) {
            case 1:
                return new EasyTraceTask(FlowStatKeys.TING_BANNER_EXPOSURE);
            case 2:
                return new EasyTraceTask(FlowStatKeys.SECOND_BANNER_EXPOSURE);
            default:
                return new EasyTraceTask(FlowStatKeys.TING_BANNER_EXPOSURE);
        }
    }

    public void setSlideTouchListener(SlideTouchListener listener) {
        this.slideTouchListener = listener;
    }

    /**
     * Told whether a horizontal swipe is in progress, on each change in dispatchTouchEvent and on
     * every scroll frame.
     */
    public interface SlideTouchListener {
        void onSlideStateChanged(boolean horizontalSwipe);
    }

    /**
     * position is the data index, not the pager position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Per-video-ad state filled by instantiateItem and read and reset by onPageSelected2 and
     * pauseVideosExcept.
     */
    public class PageHolder {
        /**
         * View inside the page that receives the TextureView; replaced each time the ad's page is
         * built.
         */
        public ViewGroup container;
        /**
         * Data index of the ad's page, compared with the current item modulo itemCount before
         * starting.
         */
        public int position;
        /**
         * True once the shared player has prepared this holder's file; pauseVideosExcept and a
         * newly created player clear it.
         */
        public boolean prepared = false;

        public PageHolder() {
        }
    }

    /**
     * Serves the looping pages: positions repeat the list, page views come from a small cache, and
     * each page starts its own image load and registers its video holder.
     */
    class SlidePagerAdapter extends PagerAdapter {

        private final int loopMultiplier = 500;
        private int realPosition = -1;

        SlidePagerAdapter() {
        }

        /**
         * Example: 3 items give 1500 pages, 1 item gives 1, none gives 0.
         */
        @Override
        public int getCount() {
            // repeat the pages so the pager can loop
            return this.getDataSize() < 2 ? this.getDataSize() : this.getDataSize() * 500;
        }

        private int getDataSize() {
            return ImageSlideshow.this.flowBannerBeans == null ? 0 : ImageSlideshow.this.flowBannerBeans.size();
        }

        /**
         * When the pager reaches the last repeated page it jumps silently to 0: with 3 items, page
         * 1499 becomes 0. With one item the current page is always 0, which equals count - 1, so
         * it resets to 0 on each update.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            if(ImageSlideshow.this.viewPager.getCurrentItem() == this.getCount() - 1) {
                this.setPageSilently(0);
            }

        }

        /**
         * Jumps without animation; an IllegalStateException from the pager is logged instead of
         * thrown.
         */
        private void setPageSilently(int item) {
            try {
                ImageSlideshow.this.viewPager.setCurrentItem(item, false);
            } catch (IllegalStateException exception) {
                DebugLog.e(exception);
            }

        }

        /**
         * Builds or reuses the page view for a position, fills it from the item at position %
         * size, starts its image load and click handling, and registers a video holder when the
         * ad's video file exists.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // getCount returns 0 for an empty list, so no page is requested then and the modulo never
            // sees zero.
            final int dataIndex = position % this.getDataSize();
            this.realPosition = dataIndex;
            if(DebugLog.DEBUG) {
                DebugLog.d("ImageSlideshow", "instantiateItem:" + position + "  realPosition:" + dataIndex);
            }

            // The shared flag restarts for every page built, so an earlier page's load result is
            // forgotten.
            ImageSlideshow.this.imageLoaded = false;
            // Two items key by data index, so each item keeps one view; otherwise keys run 0 to 3.
            // With 3 items, position 5 uses key 1 for data index 2.
            int cacheKey = this.getDataSize() == 2?dataIndex:position % 4;

            ViewGroup itemView = ImageSlideshow.this.cachedViews.get(cacheKey);
            if(itemView == null) {
                itemView = (ViewGroup)LayoutInflater.from(ImageSlideshow.this.context).inflate(R.layout.ckd, container, false);
                ImageSlideshow.this.cachedViews.put(cacheKey, itemView);
            }

            // A cached view may still be shown by another page. A view can have only one parent,
            // so that page keeps it and this page gets its own view.
            if(itemView.getParent() != null) {
                itemView = (ViewGroup)LayoutInflater.from(ImageSlideshow.this.context).inflate(R.layout.ckd, container, false);
            }

            final BannerModel bean = ImageSlideshow.this.flowBannerBeans.get(dataIndex);
            NativeAdContainer adContainerView = (NativeAdContainer)itemView.findViewById(R.id.ga3);
            // The latest native-ad page becomes the container loadAdImage binds to.
            if(bean.isNativeAd()) {
                ImageSlideshow.this.adContainer = adContainerView;
            }

            final ImageView bannerImage = (ImageView)itemView.findViewById(R.id.gyg);
            // Type 4 clears any image left in a reused view, removes side margins and fits the
            // image inside.
            if(ImageSlideshow.this.isBannerTypeFour()) {
                bannerImage.setImageDrawable((Drawable)null);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)bannerImage.getLayoutParams();
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            if(!TextUtils.isEmpty(bean.getDescription())) {
                bannerImage.setContentDescription(bean.getDescription());
            }

            ImageView adImage = (ImageView)itemView.findViewById(R.id.mad);
            FixScaleFrameLayout adLogoLayout = (FixScaleFrameLayout)itemView.findViewById(R.id.mae);
            final ImageView targetImage = bean.isNativeAd()?adImage:bannerImage;
            String imgUrl;
            // Before the ad arrives adData is null and the item's own URL is used; loadAdImage
            // binds the ad later.
            if(bean.isNativeAd() && ImageSlideshow.this.adData != null) {
                imgUrl = ImageSlideshow.this.adData.getImgUrl();
                ImageSlideshow.this.adData.bindAdToView(ImageSlideshow.this.getContext(), adContainerView, new LayoutParams(1, 1), new ArrayList(Arrays.asList(new ImageView[]{adImage})));
            } else {
                imgUrl = bean.getImageUrl();
            }

            if(bean.isNativeAd()) {
                bannerImage.setVisibility(View.GONE);
                adContainerView.setVisibility(View.VISIBLE);
                // Logo width scales with the pager width: a 1013 px container gives 110 px, a 2026
                // px one gives 220 px.
                adLogoLayout.getLayoutParams().width = (int)((float)container.getWidth() / 1013.0F * 110.0F);
            } else {
                bannerImage.setVisibility(View.VISIBLE);
                adContainerView.setVisibility(View.GONE);
            }

            // Without a URL nothing loads and the resource listener is not told.
            if(!TextUtils.isEmpty(imgUrl)) {
                final long startTime = System.currentTimeMillis();
                if(ImageSlideshow.this.isBannerTypeFour()) {
                    // Begins the type 4 load record that onImageLoaded or onImageLoadFailed
                    // closes.
                    ApmReporter.getInstance().begin("41078");
                }

                try {
                    // GIF handling applies only to type 4 with a URL that
                    // SkinDrawableFactory.isGifUrl accepts.
                    if(ImageSlideshow.this.isBannerTypeFour() && SkinDrawableFactory.isGifUrl(imgUrl)) {
                        // SOURCE disk caching when storage permission is granted, RESULT
                        // otherwise.
                        com.bumptech.glide.Glide.with(ImageSlideshow.this.context).load(imgUrl).asBitmap().placeholder(ImageSlideshow.this.isBannerTypeFour()?0:R.drawable.cr8).diskCacheStrategy(PermissionHandler.hasStoragePermission(ImageSlideshow.this.getContext())?com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE:com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).into(new com.bumptech.glide.request.target.SimpleTarget() {
                            public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                                this.showGif((com.bumptech.glide.load.resource.gif.GifDrawable)resource, animation);
                            }

                            public void showGif(com.bumptech.glide.load.resource.gif.GifDrawable gif, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.gif.GifDrawable> animation) {
                                if(targetImage instanceof RoundedImageView) {
                                    ((RoundedImageView)targetImage).setForbiddonTransToRoundDrawable(true);
                                }

                                // Only one GIF is tracked, so the previous one is stopped before
                                // being replaced.
                                if(ImageSlideshow.this.gifDrawable != null) {
                                    ImageSlideshow.this.gifDrawable.stop();
                                }

                                ImageSlideshow.this.gifDrawable = gif;
                                ImageSlideshow.this.gifDrawable.setLoopCount(3);
                                targetImage.setImageDrawable(gif);
                                gif.start();
                                if(ImageSlideshow.this.resourceLoadListener != null) {
                                    ImageSlideshow.this.resourceLoadListener.onResourceLoaded(true);
                                }

                                ImageSlideshow.this.imageLoaded = true;
                                SlidePagerAdapter.this.onImageLoaded(startTime, imgUrl, bean);
                            }

                            public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                                if(ImageSlideshow.this.resourceLoadListener != null) {
                                    ImageSlideshow.this.resourceLoadListener.onResourceLoaded(false);
                                }

                                SlidePagerAdapter.this.onImageLoadFailed(exception, startTime, imgUrl, targetImage);
                                super.onLoadFailed(exception, errorDrawable);
                                if(bean.isNativeAd()) {
                                    ExceptionReporter.getInstance().reportException(11878762, (Throwable)exception);
                                }

                            }
                        });
                    } else {
                        // Bitmap path for every other case: full-colour decode, same disk cache
                        // choice as above.
                        com.bumptech.glide.Glide.with(ImageSlideshow.this.context).load(imgUrl).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).placeholder(ImageSlideshow.this.isBannerTypeFour()?0:R.drawable.cr8).diskCacheStrategy(PermissionHandler.hasStoragePermission(ImageSlideshow.this.getContext())?com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE:com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).into(new com.bumptech.glide.request.target.SimpleTarget() {
                            public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                                this.showBitmap((Bitmap)resource, animation);
                            }

                            public void showBitmap(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                                targetImage.setImageBitmap(bitmap);
                                if(ImageSlideshow.this.resourceLoadListener != null) {
                                    ImageSlideshow.this.resourceLoadListener.onResourceLoaded(true);
                                }

                                ImageSlideshow.this.imageLoaded = true;
                                SlidePagerAdapter.this.onImageLoaded(startTime, imgUrl, bean);
                            }

                            public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                                if(ImageSlideshow.this.resourceLoadListener != null) {
                                    ImageSlideshow.this.resourceLoadListener.onResourceLoaded(false);
                                }

                                SlidePagerAdapter.this.onImageLoadFailed(exception, startTime, imgUrl, targetImage);
                                super.onLoadFailed(exception, errorDrawable);
                                if(bean.isNativeAd()) {
                                    ExceptionReporter.getInstance().reportException(11878762, (Throwable)exception);
                                }

                            }
                        });
                    }
                } catch (OutOfMemoryError error) {
                    DebugLog.e(error);
                }
            }

            // A holder exists only for video ads whose file is on disk; one is made per sort index
            // and reused afterwards.
            File videoFile = ImageSlideshow.this.getVideoFile(bean);
            if(videoFile != null && videoFile.exists()) {
                TingBannerItem adItem = (TingBannerItem)bean.getData();
                PageHolder holder;
                if(ImageSlideshow.this.pageHolders.get(adItem.getSortIndex()) == null) {
                    holder = ImageSlideshow.this.new PageHolder();
                    ImageSlideshow.this.pageHolders.put(adItem.getSortIndex(), holder);
                } else {
                    holder = ImageSlideshow.this.pageHolders.get(adItem.getSortIndex());
                }

                // Each build points the holder at the newest page view for this ad, so playback
                // attaches where the ad is now shown.
                holder.position = dataIndex;
                holder.container = (ViewGroup)itemView.findViewById(R.id.maf);
            }

            // Native-ad clicks go through the ad binding, so only other items get a click
            // listener.
            if(!bean.isNativeAd()) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onViewClick(View view) {
                        try {
                            // A missing listener throws here and is only traced.
                            onItemClickListener.onItemClick(view, dataIndex);
                        } catch (Throwable throwable) {
                            DebugLog.trace(throwable);
                        }

                    }

                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable ignored) {
                        }

                        onViewClick(view);
                    }
                });
            }

            container.addView(itemView);
            return itemView;
        }

        /**
         * Outside type 4, the show metric fails and, only when the URL is known to be uncached,
         * the fetch metric too, then the placeholder is shown. Type 4 closes its load record with
         * state 0, treating an unknown cache state as not cached.
         */
        private void onImageLoadFailed(Exception exception, long startTime, String url, ImageView imageView) {
            ImageSlideshow.this.imageLoaded = false;
            Boolean cached = ImageSlideshow.this.cacheStatus.get(url);
            if(!ImageSlideshow.this.isBannerTypeFour()) {
                long endTime = System.currentTimeMillis();
                ApmRecord record = NetworkUtils.buildErrorStat(exception);
                ImageSlideshow.this.reportApmWithError(ApmDataEnum.APM_SHOW_TING_AD_BANNER_PIC, false, record, startTime, endTime);
                if(cached != null && !cached.booleanValue()) {
                    ImageSlideshow.this.reportApmWithError(ApmDataEnum.APM_GET_TING_AD_BANNER_PIC, false, record, startTime, endTime);
                }

                imageView.setImageResource(R.drawable.cr8);
            } else {
                if(cached == null) {
                    cached = Boolean.valueOf(false);
                }

                ApmReporter.getInstance().putValue("41078", "state", "0");
                ApmReporter.getInstance().putValue("41078", "state_1", cached.booleanValue()?"1":"0");
                ApmReporter.getInstance().putValue("41078", "te", "E4");
                ApmReporter.getInstance().putValue("41078", "fs", "1");
                ApmReporter.getInstance().putValue("41078", "position", "1");
                ApmReporter.getInstance().report("41078");
            }

        }

        /**
         * Success counterpart of onImageLoadFailed; a loaded native-ad image also keeps
         * loadAdImage from loading it again.
         */
        private void onImageLoaded(long startTime, String url, BannerModel bean) {
            long endTime = System.currentTimeMillis();
            Boolean cached = ImageSlideshow.this.cacheStatus.get(url);
            if(!ImageSlideshow.this.isBannerTypeFour()) {
                ImageSlideshow.this.reportApm(ApmDataEnum.APM_SHOW_TING_AD_BANNER_PIC, true, startTime, endTime);
                if(cached != null && !cached.booleanValue()) {
                    ImageSlideshow.this.reportApm(ApmDataEnum.APM_GET_TING_AD_BANNER_PIC, true, startTime, endTime);
                }

                if(bean.isNativeAd()) {
                    ImageSlideshow.this.adImageLoaded = true;
                }
            } else {
                if(cached == null) {
                    cached = Boolean.valueOf(false);
                }

                ApmReporter.getInstance().putValue("41078", "state", "1");
                ApmReporter.getInstance().putValue("41078", "state_1", !cached.booleanValue()?"0":"1");
                ApmReporter.getInstance().report("41078");
            }

        }

        /**
         * The page's view leaves the pager, so its cached view can serve the next page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        /**
         * instantiateItem returns the item view itself as the page object, so identity is the
         * match.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
