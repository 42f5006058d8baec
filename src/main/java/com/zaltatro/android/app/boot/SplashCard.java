/*
 * Builds the splash screen as a stack of child views: a SplashDrawer that paints the image, GIF or
 * countdown, a skip view above it, and optionally a video holder and an ad-SDK frame inserted
 * beneath the drawer at index 0. Callers drive it through the ViewController from getControl,
 * calling resetToDefault for the built-in image or enterAdvertiseMode to show a SplashAd, which
 * picks bitmap, movie, video or SDK rendering. The mode field set by the controller gates the
 * shared click listener, and isAdvertise with splashId routes click, skip and exposure statistics
 * to ForeSplashManager or BootSplashManager. After the first dispatchDraw the ReadyListener is
 * told through a posted runnable, and each layout pass gives the skip and volume rectangles to the
 * drawer.
 */
package com.zaltatro.android.app.boot;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaltatro.android.adjump.ClickEventRecorder;
import com.zaltatro.android.app.boot.gdt.AdListenerGroup;
import com.zaltatro.android.app.boot.gdt.GdtAdFrame;
import com.zaltatro.android.app.boot.gdt.GdtCountDownView;
import com.zaltatro.android.app.boot.gdt.LandingPageListenerGroup;
import com.zaltatro.android.app.boot.media.MediaPlayerLoader;
import com.zaltatro.android.app.boot.splash.BootSplashManager;
import com.zaltatro.android.app.boot.splash.SplashAdBase;
import com.zaltatro.android.app.splash.SplashAllConfig;
import com.zaltatro.android.app.splash.SplashTypeChecks;
import com.zaltatro.android.app.splash.foresplash.ForeSplashManager;
import com.zaltatro.android.app.uiloader.core.gif.GifUtils;
import com.zaltatro.android.splash.SplashManager2;
import com.zaltatro.android.splash.commission.encode.MediaRetrieverHelper;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.privacy.PrivacyUtil;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.statistics.task.StatisticsTask;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.LogUtil;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.pi.SOI;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.splash.SplashOrder;
import com.qq.e.tg.splash.TGSplashAD;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 启动闪屏卡片
 */
public class SplashCard extends FrameLayout {
    /**
     * Added first in the constructor, so views added later without an index stack above it, while
     * the video holder and SDK frame go beneath it at index 0.
     */
    private SplashDrawer drawer;
    /**
     * Cleared on the first dispatchDraw so readyRunnable is posted only once per card.
     */
    private boolean firstDraw = true;

    private View skipView;
    private View commissionView;

    /**
     * Filled in onLayout with the skip view's on-screen bounds; getSkipRect returns this same
     * instance, so callers see later updates.
     */
    private Rect skipRect = new Rect();

    private SplashDrawer.StateListener videoListener;
    private ReadyListener readyListener;
    private SplashCallback callback;
    private ViewController control;

    //视频播放画面
    private VideoPlayDrawer videoDrawer;
    /**
     * Stays empty unless initCommission created commissionView; onLayout passes it to the drawer
     * either way.
     */
    private Rect commissionRect = new Rect();

    /**
     * Set only by ViewController; while it is MODE_DEFAULT, clickListener ignores every click.
     */
    private int mode = ViewController.MODE_DEFAULT;
    /**
     * Created only in initGdtAd, so it is null unless the card was built with a non-null
     * SplashAdBase.
     */
    private TGSplashAD tgSplashAd;
    /**
     * True when the current ad is a front splash; it selects ForeSplashManager with flag 1 over
     * BootSplashManager with flag 0 for every statistic reported here.
     */
    private boolean isAdvertise = false;

    /**
     * Id of the ad last passed to enterAdvertiseMode, sent as a string with each statistic.
     */
    private int splashId;

    /**
     * Inner class, so each method works on the enclosing card's drawer and fields; it is created
     * last in the constructor, after all child views exist.
     */
    public class ViewController {
        public static final int MODE_DEFAULT = 0;
        /**
         * MODE_ADVERTISE_SHOW is set for every ad and raised to MODE_ADVERTISE_GDT only when the
         * special-type path has both the SDK ad and its frame.
         */
        public static final int MODE_ADVERTISE_SHOW = 1;
        public static final int MODE_ADVERTISE_GDT = 2;

        /**
         * Compared by value in loadResourceImage to take the Drawable path instead of raw
         * decoding.
         */
        public final int defaultImageRes = R.drawable.bg_splash_beta;

        //完成闪屏
        public void finishSplash() {
            drawer.disableDrawing();
        }

        //闪屏页是否显示跳过
        public void hideSkip() {
            drawer.setSkipVisible(false);
        }

        public void showSkip() {
            drawer.setSkipVisible(true);
        }

        public void showCommissionLogo() {
            drawer.setCommissionLogoVisible(true);
        }

        public void showCommissionVolume() {
            drawer.setCommissionVolumeVisible(true);
        }

        public void hideBeta() {
            drawer.setBetaVisible(false);
        }

        //是否显示Beta
        public void hideBetaFlag() {
            drawer.setBetaVisible(false);
        }

        public void hideBottom() {
            drawer.setBottomVisible(false);
        }

        public void showBottom() {
            drawer.setBottomVisible(true);
        }

        //显示图片框
        public void showBitmapFrame() {
            drawer.setBitmapFrameVisible(true);
        }

        public void hideBitmapFrame() {
            drawer.setBitmapFrameVisible(false);
        }

        //进入视频模式
        public void enableVideoMode() {
            drawer.setVideoMode(true);
        }

        public void disableVideoMode() {
            drawer.setVideoMode(false);
        }

        /**
         * An empty file path returns before anything is drawn, leaving the drawer as it was.
         * Animated images go to showMovie and others to showBitmap, both with the ad's display
         * duration; afterwards the resource fields are cleared so the ad model no longer holds the
         * decoded image.
         */
        public void showSplashAd(SplashAd splashAd) {
            String filePath = splashAd.resource.filePath;

            if (TextUtils.isEmpty(filePath)) {
                return;
            }

            if (GifUtils.isAnimatedImage(filePath)) {
                showMovie(splashAd.resource.gifDrawable, splashAd.getDisplayDuration());
            } else {
                showBitmap(splashAd.resource.bitmap, splashAd.getDisplayDuration());
            }

            splashAd.resource.gifDrawable = null;
            splashAd.resource.bitmap = null;
        }

        //加载资源图片
        public void loadResourceImage(int resId) {
            // The default resource is loaded as a Drawable; if that throws, a white ColorDrawable
            // is used, and if even that runs out of memory the drawer is given null.
            if (resId == defaultImageRes) {
                Drawable drawable = null;
                try {
                    drawable = ContextCompat.getDrawable(getContext(), resId);
                } catch (Exception e) {
                    try {
                        drawable = new ColorDrawable(Color.WHITE);
                    } catch (OutOfMemoryError error) {

                    }
                }
                drawer.setDrawable(drawable);
                return;
            }

            // Other resources are decoded from their raw stream; on an exception a 10x10 white
            // RGB_565 bitmap is used instead, and the stream is closed in finally whether or not
            // decoding worked.
            Bitmap bitmap = null;
            InputStream in = null;
            try {
                in = getResources().openRawResource(resId, new TypedValue());
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                try {
                    bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
                    bitmap.eraseColor(Color.WHITE);
                } catch (OutOfMemoryError error) {

                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // Resource images are passed with duration -1, unlike ad bitmaps, which carry the ad's
            // display duration.
            drawer.setBitmap(bitmap, -1);
        }

        /**
         * A null bitmap falls back to the default image instead of clearing the drawer.
         */
        private void showBitmap(Bitmap bitmap, long durationMs) {
            if (bitmap != null) {
                drawer.setBitmap(bitmap, durationMs);
            } else {
                loadResourceImage(defaultImageRes);
            }
        }

        /**
         * A movie is used only when non-null with a positive duration; otherwise the default image
         * is loaded. Both branches dispatch a SPLASH_GIF_SHOW event marked success or failure, but
         * only while isPrivacyNotAgreed returns true.
         */
        private void showMovie(Movie movie, long durationMs) {
            if (movie != null && movie.duration() > 0) {
                drawer.setMovie(movie, durationMs);

                if (LogUtil.DEBUG) {
                    LogUtil.info("mira-boot", "showGifImage gif start time:" + SystemClock.elapsedRealtime());
                }

                if (PrivacyUtil.isPrivacyNotAgreed()) {
                    TaskDispatcher.dispatch(new StatisticsTask(getContext(), new StatisticsEvent(getContext(), StatisticsKeys.SPLASH_GIF_SHOW).setSvar1("成功")));
                }
            } else {
                loadResourceImage(defaultImageRes);
                LogUtil.e("mira-boot", "setDefaultIMG by Movie fail ");

                if (PrivacyUtil.isPrivacyNotAgreed()) {
                    TaskDispatcher.dispatch(new StatisticsTask(getContext(), new StatisticsEvent(getContext(), StatisticsKeys.SPLASH_GIF_SHOW).setSvar1("失败")));
                }
            }
        }

        /**
         * Video mode is switched on before the player is checked. A missing file and a null player
         * from MediaPlayerLoader both end in the default image plus videoListener.onShow, the same
         * notice a playback error gives.
         */
        private void showVideo(File file, long durationMs) {
            if (file != null && file.exists()) {
                enableVideoMode();
                MediaPlayerLoader mediaPlayerLoader = MediaPlayerLoader.getInstance();
                if (mediaPlayerLoader.getPlayer() == null) {
                    loadResourceImage(defaultImageRes);
                    LogUtil.e("mira-boot", "setDefaultIMG by Video fail ");

                    if (videoListener != null) {
                        videoListener.onShow();
                    }
                    return;
                }

                // Playback errors clear SplashManager2's splashing flag and call onShow; the error
                // counts as handled only when a listener is set. Completion calls onHide.
                mediaPlayerLoader.setListeners(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        SplashManager2.getInstance().splashing = false;

                        if (videoListener != null) {
                            videoListener.onShow();
                            return true;
                        }
                        return false;
                    }
                }, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (videoListener != null) {
                            videoListener.onHide();
                        }
                    }
                });

                // The drawer's countdown starts with the ad's display duration once the listeners
                // are attached.
                drawer.setCountDownMode(true, durationMs);

            } else {
                loadResourceImage(defaultImageRes);
                LogUtil.e("mira-boot", "setDefaultIMG by Video fail ");

                if (videoListener != null) {
                    videoListener.onShow();
                }
            }
        }

        /**
         * Listeners are stored on the enclosing card, where readyRunnable, clickListener and
         * showVideo read them at the moment they are used.
         */
        public void setReadyListener(ReadyListener readyListener) {
            SplashCard.this.readyListener = readyListener;
        }

        public void setCallback(SplashCallback callback) {
            SplashCard.this.callback = callback;
        }

        public void setVideoListener(SplashDrawer.StateListener videoListener) {
            SplashCard.this.videoListener = videoListener;
        }

        public int getMode() {
            return mode;
        }

        //恢复到默认状态
        public void resetToDefault() {
            mode = MODE_DEFAULT;

            if (SystemUtils.isBetaVersion()) {
                hideBetaFlag();
            } else {
                hideBeta();
            }

            hideSkip();
            hideBottom();
            loadResourceImage(defaultImageRes);
            if (LogUtil.DEBUG)
                LogUtil.e("mira-boot", "setDefaultIMG by defaultMode ");
        }

        //进入广告展示模式
        public void enterAdvertiseMode(SplashAd splashAd) {
            // Mode, isAdvertise and splashId are set first, so statistics from later clicks refer
            // to this ad. Special-type ads get no skip button and widgets get no bottom bar.
            if (LogUtil.DEBUG)
                LogUtil.d("mira-boot", "really excute intoAdvertiseMode");

            mode = MODE_ADVERTISE_SHOW;
            hideBeta();
            isAdvertise = SplashTypeChecks.isFrontSplash(splashAd);
            splashId = splashAd.getId();

            if (!splashAd.isSpecialType()) {
                showSkip();
            }
            if (!splashAd.isWidget()) {
                showBottom();
            }
            disableVideoMode();

            // Special-type ads are rendered by the SDK into gdtAdFrame; if the card was built
            // without a SplashAdBase either object is null and the method returns with mode still
            // MODE_ADVERTISE_SHOW and nothing new drawn. Otherwise the mode becomes
            // MODE_ADVERTISE_GDT and the card's frame, bottom and skip are hidden before
            // fetchAndShowIn.
            if (splashAd.isSpecialType()) {
                if (tgSplashAd == null) {
                    LogUtil.d("SplashCard", "gdtSplashAD null!Not as expected");
                    return;
                }

                if (gdtAdFrame == null) {
                    LogUtil.d("SplashCard", "gdtAdContainer null!Not as expected");
                    return;
                }

                mode = MODE_ADVERTISE_GDT;
                hideBitmapFrame();
                hideBottom();
                hideSkip();

                if (LogUtil.DEBUG) {
                    LogUtil.trace("SplashCard", "fetchAndShowIn ts:" + System.currentTimeMillis());
                }
                tgSplashAd.fetchAndShowIn(gdtAdFrame.getOutContainer());
            } else {
                showBitmapFrame();

                // Media types 1, 2 and 5 go through showSplashAd, which picks GIF or bitmap by
                // file, 3 and 4 through showVideo with the resource file, and any other value uses
                // the ad's bitmap.
                int type = splashAd.getMediaType();

                if (type == 1 || type == 2 || type == 5) {
                    showSplashAd(splashAd);
                } else if (type == 3 || type == 4) {//视频闪屏
                    showVideo(splashAd.resource.file, splashAd.getDisplayDuration());
                } else {
                    showBitmap(splashAd.resource.bitmap, splashAd.getDisplayDuration());
                }
            }
        }

        /**
         * Releases the drawer only when one exists; the other controller methods call drawer
         * without a check.
         */
        public void finishDrawer() {
            if (drawer != null) {
                drawer.release();
            }
        }
    }

    /**
     * Receives user actions only when mode is not MODE_DEFAULT; returning true from onClick stops
     * the drawer's drawing, false keeps the splash running.
     */
    public interface SplashCallback {
        void onSkip();

        boolean onClick();
    }

    /**
     * Called once, from a runnable posted after the card's first dispatchDraw.
     */
    public interface ReadyListener {
        void onReady();
    }

    public SplashCard(Activity activity, boolean hasVideo) {
        this(activity, hasVideo, null);
    }

    /**
     * A non-null SplashAdBase marks a special splash: the SDK frame is built and the drawer gets
     * no click listener. Views end up ordered SDK frame, video holder, drawer, skip from bottom to
     * top, because the latter two are inserted at index 0 in that order.
     */
    public SplashCard(Activity activity, boolean hasVideo, SplashAdBase splashAdBase) {
        super(activity);

        boolean specialSplash = (splashAdBase != null);

        // clickListener and readyRunnable are field initializers, so they already exist when
        // initDrawer and initSkipView attach them.
        initDrawer(activity, specialSplash);
        initSkipView(activity);

        if (hasVideo) {
            initVideoView(activity);
            if (LogUtil.DEBUG)
                LogUtil.d("unicorn", "isVideoSplash true");
        }

        //特殊广告需要额外处理
        if (specialSplash) {
            initGdtAd(activity, splashAdBase);
        }

        // Assigned last; onADPresent checks control for null before using it.
        control = new ViewController();
    }

    /**
     * Hides the bottom bar and shows the commission logo in every case; the volume icon and a
     * clickable commissionView are added only when hasCommission is true. It uses getControl, so
     * it must run after construction.
     */
    public void initCommission(Activity activity, boolean hasCommission, final VolumePack.VolumeCallback volumeCallback) {
        // The drawer's volume flag is set to the opposite of the stored mute choice.
        if (PreferenceManager2.getInstance().isSplashMuted(UserPrefs.getValidUserId())) {
            drawer.setCommissionVolumeOn(false);
        } else {
            drawer.setCommissionVolumeOn(true);
        }

        getControl().hideBottom();
        getControl().showCommissionLogo();
        if (hasCommission) {
            getControl().showCommissionVolume();

            commissionView = PopupMenuFactory.createCommissionView(activity);
            commissionView.setOnClickListener(new OnClickListener() {

                // Each click flips the drawer's volume pack, tells volumeCallback of the new state
                // if one is given, and restarts the drawer's countdown; for example volume on
                // becomes off and onMuted is called.
                public void handleClick(View v) {
                    VolumePack volumePack = drawer.getCommissioVolumePack();
                    if (volumePack.isVolumeOn()) {
                        volumePack.setVolumeOn(false);
                        if (volumeCallback != null) {
                            volumeCallback.onMuted();
                        }
                    } else {
                        volumePack.setVolumeOn(true);
                        if (volumeCallback != null) {
                            volumeCallback.onUnmuted();
                        }
                    }
                    drawer.restartCountDown();
                }

                @Override
                public void onClick(View v) {
                    // Tracking errors of any kind are caught so analytics never stops the click
                    // from being handled; the other listeners here follow the same pattern.
                    try {
                        DataCollector.getInstance().trackView(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });
            // Added after the drawer and skip view, so it sits above both; onLayout then records
            // its bounds.
            addView(commissionView, PopupMenuFactory.createCommissionLayoutParams(activity));
        }
    }

    /**
     * 调整宽高比
     * <p>
     * 例如显示比为1:0.66，媒体数据为1:0.5，则需要降低视频媒体的高度，以完整横向宽地显示
     */
    public void adjustVideoHeight(MediaRetrieverHelper.MediaBaseInfo info_dest) {
        // Height is the screen width scaled by the media's height over width, e.g. a 1080 px
        // screen and 1920x1080 media give 1080 / 1920 * 1080 = 607 px. Requires a card built with
        // hasVideo, since videoDrawer is otherwise null, and a non-zero media width.
        videoDrawer.getLayoutParams().height = (int) ((SystemUtils.getScreenWidth(getContext()) * 1.0f) / info_dest.width * info_dest.height);
        videoDrawer.requestLayout();

        // The holder is painted black so any area not covered by the resized video shows black.
        if (videoDrawer.getParent() instanceof ViewGroup) {
            ViewGroup parent = ViewGroup.class.cast(videoDrawer.getParent());
            parent.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Holds the SDK's container and countdown view; set only by initGdtAd and required by
     * enterAdvertiseMode for special-type ads.
     */
    private GdtAdFrame gdtAdFrame = null;

    /**
     * Builds the SDK frame with its own countdown view, registers a landing-page listener through
     * the SDK's static GlobalSetting, and creates the TGSplashAD that enterAdvertiseMode later
     * starts with fetchAndShowIn. The frame's wifi-loaded image starts hidden and is shown again
     * only for video ads in onADPresent.
     */
    private void initGdtAd(Activity activity, SplashAdBase splashAdBase) {
        gdtAdFrame = new GdtAdFrame(activity, activity.getWindow());
        gdtAdFrame.addCountDownView(new GdtCountDownView(activity), activity);
        gdtAdFrame.hideWifiLoadedImageView();

        // The anonymous subclass only delegates to the group, which wraps the listener built from
        // splashAdBase.
        GlobalSetting.setCustomLandingPageListener(new LandingPageListenerGroup(GdtSplashFactory.landingPageListenerOf(splashAdBase)) {
            @Override
            public boolean jumpToCustomLandingPage(Context context, String orginUrl, String landingUrl) {
                return super.jumpToCustomLandingPage(context, orginUrl, landingUrl);
            }
        });
        // Inserted at index 0, below every view already added, including the drawer.
        addView(gdtAdFrame, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Supplies the Cl value for click statistics and the ad subtype checked in onADPresent.
        final SplashOrder order = new SplashOrder(activity, "YOUR_GDT_APP_ID");
        tgSplashAd = new TGSplashAD(activity,
                gdtAdFrame.getGdtCountDownView(),
                "YOUR_GDT_APP_ID",
                "YOUR_GDT_POS_ID",
                new AdListenerGroup(GdtSplashFactory.adListenerOf(splashAdBase)) {

                    @Override
                    public void onADClicked() {
                        // After the group's handling, the click is reported with the order's Cl
                        // value to the manager that isAdvertise selects.
                        super.onADClicked();
                        if (isAdvertise) {
                            ForeSplashManager.getInstance().reportStatistic(splashId + "", EasyTraceKeys.SPLASH_CLICK, 1, "广点通Cl" + order.getCl());
                        } else {
                            BootSplashManager.getInstance().reportStatistic(splashId + "", EasyTraceKeys.SPLASH_CLICK, 0, "广点通Cl:" + order.getCl());
                        }
                    }

                    @Override
                    public void onADDismissed() {
                        super.onADDismissed();
                    }

                    @Override
                    public void onADExposure() {
                        super.onADExposure();
                    }

                    @Override
                    public void onADPresent() {
                        super.onADPresent();
                        // control is null until the constructor finishes; then the callback
                        // returns after only the group's handling.
                        if (control == null) {
                            if (LogUtil.DEBUG) {
                                LogUtil.e("SplashCard", "onADPresent method.mControl null~!");
                            }
                            return;
                        }

                        final SOI.AdSubType subType = order.getSubType();

                        if (LogUtil.DEBUG) {
                            LogUtil.trace("SplashOrder", "adSubType:" + subType.getClass().getName());
                        }

                        // View changes run through ThreadUtils.runOnMainThread; subType is read
                        // before posting and captured as final. Video subtypes switch the drawer
                        // to video mode and reveal the frame's wifi-loaded image.
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (subType == SOI.AdSubType.VIDEO) {
                                    control.enableVideoMode();
                                    gdtAdFrame.showWifiLoadedImageView();
                                }

                                control.showBottom();
                                control.hideSkip();

                                //半透明占位图
                                Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
                                bitmap.eraseColor(0x80009BFF);
                                // Shown for 5000 ms, after which the drawer is made non-clickable
                                // and disabled while the SDK ad is present.
                                control.showBitmap(bitmap, 5000);

                                drawer.setClickable(false);
                                drawer.setEnabled(false);

                                // The exposure statistic carries "1" on a cold start and "0"
                                // otherwise, taken from the same manager that isAdvertise selects.
                                if (isAdvertise) {
                                    ForeSplashManager.getInstance().reportStatistic(splashId + "", EasyTraceKeys.SPLASH_EXPOSE, 1, ForeSplashManager.getInstance().isColdStart() ? "1" : "0");
                                } else {
                                    BootSplashManager.getInstance().reportStatistic(splashId + "", EasyTraceKeys.SPLASH_EXPOSE, 0, BootSplashManager.getInstance().isColdStart() ? "1" : "0");
                                }
                            }
                        });
                    }

                    @Override
                    public void onADTick(long millisUntilFinished) {
                        super.onADTick(millisUntilFinished);
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        super.onNoAD(adError);
                    }
                }, SplashAllConfig.getGdtSplashReqTimeout());

        // The frame's wifi-loaded image becomes the preload view, and load parameters come from
        // splashAdBase, which is non-null on this path.
        tgSplashAd.setPreloadView(gdtAdFrame.getWifiLoadedImageView());
        tgSplashAd.setLoadAdParams(splashAdBase.getLoadAdParams());
    }

    /**
     * The drawer fills the card; its touch listener records each event with ClickEventRecorder and
     * returns false so the event still reaches the click listener, which is attached only for
     * non-special splashes.
     */
    private void initDrawer(Context c, boolean specialSplash) {
        drawer = new SplashDrawer(c);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(drawer, params);
        drawer.setVisibility(VISIBLE);
        drawer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {
                }
                return handleTouch(v, event);
            }

            public boolean handleTouch(View v, MotionEvent event) {
                LogUtil.d("teoTest", String.format(Locale.CHINA, "dx:%f,dy:%f", event.getX(), event.getY()));
                ClickEventRecorder.getInstance().recordEvent(event);
                return false;
            }
        });

        if (!specialSplash) {
            drawer.setOnClickListener(clickListener);
        }
    }

    /**
     * Sizes a holder for the video so its height matches a fixed design canvas scaled to the
     * screen width: 1080x2340 for tall screens, 720x1280 otherwise. The display size falls back to
     * the screen helpers when getDisplaySize gives nothing usable.
     */
    private void initVideoView(Context c) {
        videoDrawer = new VideoPlayDrawer(c);
        videoDrawer.setNeedCheckPlayingState(isAdvertise);

        int[] wh = DisplayUtils.getDisplaySize(c);
        float screenScale;
        float screenHeight;
        int displayH;
        int displayW;
        if (wh == null
                || wh.length < 2
                || wh[0] <= 0
                || wh[1] <= 0) {
            displayH = DisplayUtils.getScreenHeight(getContext());
            displayW = SystemUtils.getScreenWidth(getContext());
        } else {
            displayH = wh[1];
            displayW = wh[0];
        }

        // Example: 1080x2000 gives ratio 1.85, so scale 1.0 and height 2340, not below 2000, kept
        // as 2340; 1080x1950 gives 1.805, so scale 1.5 and height 1920, below 1950, replaced by
        // MATCH_PARENT.
        if (1.0f * displayH / displayW >= 1.8333334f) {//高宽比较大时按1080宽计算
            screenScale = displayW * 1.0f / 1080;
            screenHeight = 2340;
        } else {
            screenScale = displayW * 1.0f / 720;
            screenHeight = 1280;
        }

        int ext = (int) (screenScale * screenHeight);
        // Only a computed height below the display height becomes MATCH_PARENT; an equal or larger
        // one stays in pixels.
        ext = ext < displayH ? LayoutParams.MATCH_PARENT : ext;

        LayoutParams parent_params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        parent_params.gravity = Gravity.CENTER_VERTICAL;


        LinearLayout linearLayout = new LinearLayout(c);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                ext);
        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.addView(videoDrawer, linearLayoutParams);
        // The holder is centred vertically and inserted at index 0, beneath the drawer.
        addView(linearLayout, 0, parent_params);
    }

    /**
     * The skip view shares clickListener with the drawer; its touch listener only sets the
     * drawer's skip colour to pressed on ACTION_DOWN and back to normal on ACTION_UP, returning
     * false so the click still fires.
     */
    private void initSkipView(Activity activity) {
        skipView = PopupMenuFactory.createSkipView(activity);
        addView(skipView, PopupMenuFactory.createSkipLayoutParams(activity));

        skipView.setOnClickListener(clickListener);
        skipView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {
                }
                return handleTouch(v, event);
            }

            public boolean handleTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        drawer.setSkipColorPressed();
                        break;
                    case MotionEvent.ACTION_UP:
                        drawer.setSkipColorNormal();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // After children are laid out, the global visible rectangles of the skip and commission
        // views are copied into the drawer, so they follow every layout pass.
        super.onLayout(changed, left, top, right, bottom);

        skipView.getGlobalVisibleRect(skipRect);
        if (commissionView != null) {
            commissionView.getGlobalVisibleRect(commissionRect);
        }
        drawer.setSkipRect(skipRect);
        drawer.setVolumeRect(commissionRect);
    }

    public Rect getSkipRect() {
        return skipRect;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first; on the first pass only, readyRunnable is posted to the view's
        // queue, so onReady runs after this draw returns, not inside it.
        super.dispatchDraw(canvas);

        if (firstDraw) {
            firstDraw = false;

            post(readyRunnable);

            if (LogUtil.DEBUG)
                LogUtil.d("mira-", "SplashCard.first dispatchDraw()");
        }
    }

    /**
     * Reads readyListener when it runs, so a listener set through the controller after
     * construction but before the first draw is still called.
     */
    private Runnable readyRunnable = new Runnable() {

        @Override
        public void run() {
            if (readyListener != null) {
                readyListener.onReady();
            }
        }
    };

    /**
     * Does nothing without a callback or in MODE_DEFAULT. Skip clicks stop drawing before onSkip
     * and report SPLASH_SKIP_CLICK afterwards; clicks on any other view than the skip view and
     * drawer are ignored.
     */
    private OnClickListener clickListener = new OnClickListener() {
        public void handleClick(View v) {
            if (callback != null) {
                if (control.getMode() != ViewController.MODE_DEFAULT) {
                    if (v == skipView) {
                        if (LogUtil.DEBUG)
                            LogUtil.d("mira-boot", "skip click");

                        drawer.disableDrawing();
                        callback.onSkip();

                        if (isAdvertise) {
                            ForeSplashManager.getInstance().reportStatistic(splashId + "", EasyTraceKeys.SPLASH_SKIP_CLICK, 1, "");
                        } else {
                            BootSplashManager.getInstance().reportStatistic(splashId + "", EasyTraceKeys.SPLASH_SKIP_CLICK, 0, "");
                        }
                    } else if (v == drawer) {
                        if (LogUtil.DEBUG)
                            LogUtil.d("mira-boot", "splash click");

                        // The click is reported before the callback; drawing stops only when
                        // onClick returns true.
                        if (isAdvertise) {
                            ForeSplashManager.getInstance().reportStatistic(splashId + "", EasyTraceKeys.SPLASH_CLICK, 1, "");
                        } else {
                            BootSplashManager.getInstance().reportStatistic(splashId + "", EasyTraceKeys.SPLASH_CLICK, 0, "");
                        }

                        if (callback.onClick()) {
                            drawer.disableDrawing();
                        }
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackView(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }
    };

    /**
     * Same controller instance for the card's lifetime, assigned at the end of the constructor.
     */
    public ViewController getControl() {
        return control;
    }

}
