/*
 * Builds the music tab of the player page: a percent-based layout that holds the album cover, the
 * lyric views, top and bottom shadow gradients, a bottom title strip and a panel of color buttons
 * that starts hidden. Its views come from its own inflated layout, or else from the fragment's
 * view. Cover bitmaps enter through setCoverBitmap, which compares the style last applied with the
 * one in PlayerSettings. It then either swaps the image at once or fades the cover out, lays it
 * out for album or full-screen use and fades it back in. Static fields in PlayerSettings (current
 * style, blurLevel, shadowLevel, channelMode) decide shadows, gesture-area visibility and the ad
 * callbacks wired to the cover, while lyric work goes to a PlayerMusicLyricViewDelegate.
 */
package com.zaltatro.android.app.player.musicpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.ad.handler.PlayerAdHelper;
import com.zaltatro.android.app.player.domain.ad.entity.PlayerAdEntity;
import com.zaltatro.android.app.player.domain.func.title.PlayerBottomTitleView;
import com.zaltatro.android.app.player.domain.func.view.BottomFuncView;
import com.zaltatro.android.app.player.domain.func.view.PlayerModeGuideView;
import com.zaltatro.android.app.player.domain.soclip.SoclipPortraitManager;
import com.zaltatro.android.app.player.domain.soclip.view.SoclipCountDownView;
import com.zaltatro.android.app.player.domain.soclip.view.SoclipViewContainer;
import com.zaltatro.android.app.player.musicpage.event.MusicPageChangedEvent;
import com.zaltatro.android.app.player.sv.PlayFeeChecker;
import com.zaltatro.android.app.player.sv.PlayStateHolder.BackgroundStyle;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.musicpage.view.PlayerRectImageLayout;
import com.zaltatro.android.app.player.runmode.PlayerRunView;
import com.zaltatro.android.app.player.runmode.RunControlEvent;
import com.zaltatro.android.app.player.toppop.PlayerImageAnimator;
import com.zaltatro.android.app.player.view.PlayerFloatingButtonLayout;
import com.zaltatro.android.app.player.view.PlayerGestureView;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import com.zaltatro.framework.lyric4.FixLineLyricView;
import com.zaltatro.framework.lyric4.MultipleLineLyricView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.android.ads.statistics.AdUnionStatistics;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Acts as the page for the music tab (PlayerPageListener) and as the click listener of its own
 * color buttons. The fragment passed in must already have a view, because initViews reads
 * fragment.getView() during construction.
 */
public class PlayerMusicTabLayout extends PercentRelativeLayout implements View.OnClickListener, PlayerPageListener {

    /**
     * Cover view. It is switched between a round album layout with margins and a full-bleed layout
     * by updateCoverLayoutParams and resetCoverLayout.
     */
    private PlayerRectImageLayout coverImageLayout;
    /** The cover's width ratio counting its margins, -1 when none applies. */
    private float coverIncludeMarginWidthRatio = -1;
    /** The cover's widest width in pixels, -1 for no limit. */
    private int coverLimitWidth = -1;
    /**
     * Owns the scrolling and fixed lyric views; touch, slide and lyric-state calls are forwarded
     * to it.
     */
    private PlayerMusicLyricViewDelegate lyricViewDelegate;
    private PlayerRealLyricLayout realLyricLayout;
    private PlayerLyricLayout lyricLayout;
    private PlayerFragment fragment;
    private View slideView;
    private PlayerFloatingButtonLayout floatingButtonLayout;
    private ViewGroup colorPanel;
    private Button colorButton1;
    private Button colorButton2;
    private Button colorButton3;
    private Button colorButton4;
    private Button colorButton5;
    private Button colorButton6;

    private CheckBox checkBox;

    private PlayerBottomTitleView bottomTitleView;

    private PlayerGestureView gestureView;
    private View topShadowView;
    private View bottomShadowView;
    private View extraTranslatedView;

    /**
     * Set once the four margin fractions below have been read, so updateBottomMargin reads
     * resources only on its first call.
     */
    private boolean dimensionsLoaded = false;
    private float topMarginNormal;
    private float defaultBottomMargin;
    private float kuqunBottomMargin;
    private float squareSmallBottomMargin;
    /**
     * Bottom margin fraction that updateCoverLayoutParams applies to the cover, chosen by
     * updateBottomMargin from channel mode and style.
     */
    private float currentBottomMargin = 0;
    /**
     * Only ever reset to 0 here; in "KuqunMode" it is applied to the cover as translationY.
     */
    private float kuqunTranslationY = 0;
    private ViewTreeObserverRegister viewTreeObserverRegister;

    /**
     * Shared with the lyric delegate by setOnGlobalLayoutListener, so both report offsets to the
     * same listener.
     */
    public PageOffsetListener pageOffsetListener;

    /**
     * Three-state flag for setLyricOffset: null before the first call, then the last lyric-enabled
     * value. lyricOffsetRunnable reads it to pick the final offset.
     */
    private Boolean lyricOffsetState;

    /**
     * Lazily computed pixel offset for hiding the slide area; 0 means not yet computed.
     */
    private int cachedLyricOffsetY;
    /**
     * Kept so that a new setLyricOffset call can cancel a run still in progress before starting
     * the opposite one.
     */
    private ValueAnimator lyricOffsetAnimator;

    /**
     * Style last applied to the cover. applyCoverBitmap compares it with
     * PlayerSettings.getCurrentStyle() to decide whether a style-change animation is needed.
     */
    private BackgroundStyle backgroundStyle = BackgroundStyle.FullScreen;

    /**
     * Created in the posted runnable below, so getRunReadyContainer returns null until the first
     * message loop pass after construction.
     */
    private PlayerRunView runView;

    private SoclipCountDownView countDownView;

    /**
     * Inflates the layout into this view, then builds the lyric delegate and looks up child views.
     * The run view and optional soclip container are added later through post, after the
     * constructor and initViews have finished.
     */
    public PlayerMusicTabLayout(final PlayerFragment playerFragment) {
        super(playerFragment.getContext());
        this.fragment = playerFragment;
        inflate(getContext(), R.layout.c8e, this);
        floatingButtonLayout = findViewSafe(R.id.lh6);
        post(new Runnable() {
            @Override
            public void run() {
                runView = new PlayerRunView(getContext());
                runView.setVisibility(GONE);
                addView(runView);

                if (SoclipPortraitManager.getInstance().isSupported()) {
                    SoclipViewContainer soclipViewContainer = new SoclipViewContainer(getContext());
                    // Index 0 places the soclip container first among the children, so it draws
                    // beneath the cover and lyrics.
                    addView(soclipViewContainer, 0);
                }
            }
        });
        lyricViewDelegate = new PlayerMusicLyricViewDelegate(fragment);
        initViews();
        //确保onDraw被回调
        setWillNotDraw(false);
    }

    public void setFragment(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Looks the id up in this layout first, then in the fragment's root view, so views that live
     * outside this tab can be reached with the same call. The cast is unchecked: a view of another
     * type fails with ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewSafe(int resId) {
        View v = findViewById(resId);
        if (v != null) {
            return (T) v;
        }
        return fragment == null ? null : (T) fragment.getView().findViewById(resId);
    }

    public PlayerRealLyricLayout getFakeTopFrameLayout() {
        return realLyricLayout;
    }

    private void initViews() {
        // Runs before the lookups below so that the delegate has bound its lyric views against
        // this layout and the fragment view first.
        lyricViewDelegate.setupViews(this, fragment.getView());

        this.coverImageLayout = findViewSafe(R.id.ll_);
        this.realLyricLayout = findViewSafe(R.id.lgw);
        this.topShadowView = findViewSafe(R.id.cqs);
        this.bottomShadowView = findViewSafe(R.id.cq6);


        //歌词的
        this.lyricLayout = findViewSafe(R.id.lle);
        // The same view is stored as realLyricLayout above and handed to lyricLayout here, so both
        // refer to one instance.
        this.lyricLayout.setRealLyricView((PlayerRealLyricLayout) findViewSafe(R.id.lgw));

        this.gestureView = (PlayerGestureView) findViewSafe(R.id.cpv);
        // The gesture area only catches touches, so it is hidden from accessibility services.
        this.gestureView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

        coverImageLayout.setRectImageCoverView(findViewSafe(R.id.lla));
        coverImageLayout.setBorderColor(getResources().getColor(com.zaltatro.common.R.color.player_album_mode_edge_color));
        coverImageLayout.setBorderThickness(getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.player_page_album_edge_width));
        // Only the Album style starts with a round cover; updateCoverLayoutParams and
        // resetCoverLayout change this later.
        coverImageLayout.setIsRoundImage(PlayerSettings.getCurrentStyle() == BackgroundStyle.Album);
        // Clicks and other events on the round cover are dispatched to adCallback at the end of
        // this class.
        coverImageLayout.setRoundAlbumViewClickListener(adCallback);

        this.bottomTitleView = findViewSafe(R.id.lgx);
        extraTranslatedView = findViewSafe(R.id.jg0);
        updateBottomTitleMargin();

        this.slideView = findViewSafe(R.id.lgy);
        updateSlideViewMargin();
        // Each time the title lays out, the mode guide gets the distance from the title's bottom
        // to the bottom of its parent. For example, with a parent 1000 px high and a title bottom
        // at 900, it gets 100.
        bottomTitleView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ViewGroup floatingButtonContainer = (ViewGroup) bottomTitleView.getParent();
                PlayerModeGuideView modeGuideView = PlayerMusicTabLayout.this.fragment.getModeGuideView();
                if (modeGuideView != null) {
                    int padding1 = floatingButtonContainer.getHeight() - bottomTitleView.getBottom();
                    modeGuideView.setBottomPadding1(padding1);
                }
            }
        });

        // The fragment may have no bottom function view, in which case no guide update is wired.
        final BottomFuncView bottomFuncView = fragment.getBottomFuncView();
        if (bottomFuncView != null) {
            bottomFuncView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    ViewGroup parent = (ViewGroup) bottomFuncView.getParent();

                    PlayerModeGuideView modeGuideView = PlayerMusicTabLayout.this.fragment.getModeGuideView();
                    if (modeGuideView != null) {
                        // The guide is anchored at the vertical centre of the bottom bar and half
                        // the width of its more button. For example, with top 800, bottom 900 and
                        // parent height 1000, the centre is 850 and the padding is 150.
                        int bottomCenter = (bottomFuncView.getTop() + bottomFuncView.getBottom()) / 2;
                        int padding = parent.getHeight() - bottomCenter;

                        int rightPadding = (bottomFuncView.getPlayerMoreButtonView().getWidth() / 2);

                        modeGuideView.updateBottomGuide(padding, rightPadding);
                    }
                }
            });
        }


        // Must run before the lines below, which read the checkbox and buttons it looks up.
        initColorButtons();

        // initColorButtons has just stored index 5 and an unchecked box, so these lines leave the
        // checkbox unchecked and paint button 5 red and buttons 1 to 4 blue.
        checkBox.setChecked(PreferenceManager2.getInstance().isCheckBoxChecked());
        int colorIndex = PreferenceManager2.getInstance().getColorIndex();
        colorButton1.setBackgroundColor(colorIndex == 1 ? Color.RED : Color.BLUE);
        colorButton2.setBackgroundColor(colorIndex == 2 ? Color.RED : Color.BLUE);
        colorButton3.setBackgroundColor(colorIndex == 3 ? Color.RED : Color.BLUE);
        colorButton4.setBackgroundColor(colorIndex == 4 ? Color.RED : Color.BLUE);
        colorButton5.setBackgroundColor(colorIndex == 5 ? Color.RED : Color.BLUE);
    }

    /**
     * 按尺寸档位设置滑动区域的bottomMargin
     */
    private void updateSlideViewMargin() {
        // Scale 0 and 1 each have their own fraction and every other value shares the third one.
        // getFraction with base 1 returns the raw fraction, which goes straight into the percent
        // info. Calling setLayoutParams again makes the parent lay the view out with the new
        // percentage.
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) slideView.getLayoutParams();
        float bottomMarginPercent = 0;
        switch (PlayerSettings.getDensityScale()) {
            case 0:
                bottomMarginPercent = getResources().getFraction(R.fraction.ad, 1, 1);
                break;
            case 1:
                bottomMarginPercent = getResources().getFraction(R.fraction.ae, 1, 1);
                break;
            default:
                bottomMarginPercent = getResources().getFraction(R.fraction.af, 1, 1);
                break;
        }
        layoutParams.getPercentLayoutInfo().bottomMarginPercent = bottomMarginPercent;
        slideView.setLayoutParams(layoutParams);
    }

    private void updateBottomTitleMargin() {
        // Same three-way choice by density scale as updateSlideViewMargin, using the title's own
        // set of fractions.
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) bottomTitleView.getLayoutParams();
        float bottomMarginPercent = 0;
        switch (PlayerSettings.getDensityScale()) {
            case 0:
                bottomMarginPercent = getResources().getFraction(R.fraction.k, 1, 1);
                break;
            case 1:
                bottomMarginPercent = getResources().getFraction(R.fraction.l, 1, 1);
                break;
            default:
                bottomMarginPercent = getResources().getFraction(R.fraction.m, 1, 1);
                break;
        }
        layoutParams.getPercentLayoutInfo().bottomMarginPercent = bottomMarginPercent;
        bottomTitleView.setLayoutParams(layoutParams);
    }

    private void initColorButtons() {
        colorButton1 = findViewSafe(R.id.lft);
        colorButton2 = findViewSafe(R.id.lfu);
        colorButton3 = findViewSafe(R.id.lfv);
        colorButton4 = findViewSafe(R.id.lfw);
        colorButton5 = findViewSafe(R.id.lfx);
        colorButton6 = findViewSafe(R.id.lfy);
        checkBox = findViewSafe(R.id.lfz);

        colorButton1.setOnClickListener(this);
        colorButton2.setOnClickListener(this);
        colorButton3.setOnClickListener(this);
        colorButton4.setOnClickListener(this);
        colorButton5.setOnClickListener(this);
        colorButton6.setOnClickListener(this);

        // The listener stores each change in PreferenceManager2 and posts MusicPageChangedEvent,
        // so checking the box from code (as handleColorClick does) also saves and broadcasts.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void saveCheckState(CompoundButton v, boolean checked) {
                PreferenceManager2.getInstance().setCheckBoxChecked(checked);
                EventBus.getDefault().post(new MusicPageChangedEvent());
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A failure in data collection is swallowed so that the state is still saved.
                try {
                    DataCollector.getCheckInstance().onCheckChange(buttonView, isChecked);
                } catch (Throwable e) {
                    // do nothing
                }
                saveCheckState(buttonView, isChecked);
            }
        });

        // The panel and checkbox are hidden, and the stored color index and checkbox flag are
        // forced to 5 and false on every construction. An event is then posted so listeners pick
        // up these values.
        colorPanel = findViewSafe(R.id.lfs);
        colorPanel.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);
        PreferenceManager2.getInstance().setColorIndex(5);
        PreferenceManager2.getInstance().setCheckBoxChecked(false);
        EventBus.getDefault().post(new MusicPageChangedEvent());
    }

    /**
     * Builds the view and sets its text only when none is shown. Later calls while it exists
     * change nothing; hideCountDown clears the field so that the next call builds a fresh one.
     */
    public void showCountDown(int count) {

        if (countDownView == null) {

            countDownView = new SoclipCountDownView(getContext());

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Placed at the top right, pushed down by PlayerSettings.circleSize and inset 16 dp
            // from the right edge.
            lp.topMargin = PlayerSettings.circleSize;
            lp.rightMargin = DisplayUtils.dipToPx(16.0f);

            countDownView.setCountDownText("" + count);
            addView(countDownView, lp);
        }
    }

    public void hideCountDown() {
        if (countDownView != null) {
            countDownView.removeSelf();
            countDownView = null;
        }
    }

    @Override
    public void onClick(View v) {
        // A failure in data collection is swallowed so that the color click is still handled.
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable e) {
            //stub
        }
        handleColorClick(v);
    }

    /**
     * Stores the index (1 to 6) of the tapped button, paints it red and the other five blue. An id
     * that matches none of the six only posts the event.
     */
    public void handleColorClick(View v) {
        switch (v.getId()) {
            case R.id.lft:
                PreferenceManager2.getInstance().setColorIndex(1);
                colorButton1.setBackgroundColor(Color.RED);
                colorButton2.setBackgroundColor(Color.BLUE);
                colorButton3.setBackgroundColor(Color.BLUE);
                colorButton4.setBackgroundColor(Color.BLUE);
                colorButton5.setBackgroundColor(Color.BLUE);
                colorButton6.setBackgroundColor(Color.BLUE);
                break;
            case R.id.lfu:
                PreferenceManager2.getInstance().setColorIndex(2);
                colorButton1.setBackgroundColor(Color.BLUE);
                colorButton2.setBackgroundColor(Color.RED);
                colorButton3.setBackgroundColor(Color.BLUE);
                colorButton4.setBackgroundColor(Color.BLUE);
                colorButton5.setBackgroundColor(Color.BLUE);
                colorButton6.setBackgroundColor(Color.BLUE);
                break;
            case R.id.lfv:
                PreferenceManager2.getInstance().setColorIndex(3);
                colorButton1.setBackgroundColor(Color.BLUE);
                colorButton2.setBackgroundColor(Color.BLUE);
                colorButton3.setBackgroundColor(Color.RED);
                colorButton4.setBackgroundColor(Color.BLUE);
                colorButton5.setBackgroundColor(Color.BLUE);
                colorButton6.setBackgroundColor(Color.BLUE);
                break;
            case R.id.lfw:
                PreferenceManager2.getInstance().setColorIndex(4);
                colorButton1.setBackgroundColor(Color.BLUE);
                colorButton2.setBackgroundColor(Color.BLUE);
                colorButton3.setBackgroundColor(Color.BLUE);
                colorButton4.setBackgroundColor(Color.RED);
                colorButton5.setBackgroundColor(Color.BLUE);
                colorButton6.setBackgroundColor(Color.BLUE);
                break;
            case R.id.lfx:
                PreferenceManager2.getInstance().setColorIndex(5);
                colorButton1.setBackgroundColor(Color.BLUE);
                colorButton2.setBackgroundColor(Color.BLUE);
                colorButton3.setBackgroundColor(Color.BLUE);
                colorButton4.setBackgroundColor(Color.BLUE);
                colorButton5.setBackgroundColor(Color.RED);
                colorButton6.setBackgroundColor(Color.BLUE);
                break;
            case R.id.lfy:
                PreferenceManager2.getInstance().setColorIndex(6);
                colorButton1.setBackgroundColor(Color.BLUE);
                colorButton2.setBackgroundColor(Color.BLUE);
                colorButton3.setBackgroundColor(Color.BLUE);
                colorButton4.setBackgroundColor(Color.BLUE);
                colorButton5.setBackgroundColor(Color.BLUE);
                colorButton6.setBackgroundColor(Color.RED);
                // Choosing button 6 also checks the box. Through the checkbox listener this saves
                // the flag and posts its own MusicPageChangedEvent before the one below.
                if (!checkBox.isChecked()) {
                    checkBox.setChecked(true);
                }
                break;
        }
        EventBus.getDefault().post(new MusicPageChangedEvent());
    }


    private void refreshMaskCover() {
        lyricViewDelegate.updateMaskCover();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared after destroy so a second detach does not destroy it again.
        if (viewTreeObserverRegister != null) {
            viewTreeObserverRegister.destroy();
            viewTreeObserverRegister = null;
        }
    }

    @Override
    public View getView() {
        return this;
    }


    public PlayerImageLayout getPhotoSwitcher() {
        return coverImageLayout;
    }

    public void enableLyricTouch() {
        lyricViewDelegate.enableTouch();
    }

    public void disableLyricTouch() {
        lyricViewDelegate.disableTouch();
    }

    public void setCDADEntity(PlayerAdEntity.ADBean adEntity) {
        coverImageLayout.setCDADEntity(adEntity);
    }

    public void stopCdAd() {
        coverImageLayout.stopCdAdIfShowing();
    }

    //检查是否需要发送新的播放事件
    public void sendPlayEventIfIdle() {
        //假如当前并未在播放，也不是正在准备播放
        if (!PlaybackServiceUtil.isPlaying() && !PlaybackServiceUtil.isPreparing()) {
            // Posts only when the playback service is neither playing nor preparing, so a running
            // or starting track is not disturbed.
            PlayerEventBus.post(new PlayerEvent((short) 50));
        }
    }

    @Override
    public void setUserVisibleHint(final boolean visible) {
        SoclipPortraitManager.getInstance().setVisibleToUser(visible);
    }

    /**
     * Has no body; calls to it have no effect.
     */
    public void setChilidTranslationY(float v) {
    }

    /**
     * 垂直方向上面偏移的处理
     */
    public void setPageChangeTranslationY(float translationY) {
        // The slide area, bottom title and extra view move together by the same amount, so they
        // stay aligned while setLyricOffset animates them.
        slideView.setTranslationY(translationY);
        bottomTitleView.setTranslationY(translationY);
        extraTranslatedView.setTranslationY(translationY);
    }

    /**
     * 歌词边距
     */
    public void setLyricTopMargin(int topMargin) {
        // The lyric layout can be null if findViewSafe found no view for its id; then the call is
        // ignored.
        if (lyricLayout != null) {
            lyricLayout.setTopMargin(topMargin);
        }
    }

    /**
     * Despite its name, this only stores the offset listener on this layout and on the lyric
     * delegate.
     */
    public void setOnGlobalLayoutListener(PageOffsetListener listener) {
        this.pageOffsetListener = listener;
        lyricViewDelegate.positionListener = listener;
    }

    public interface PageOffsetListener {
        void onPositionChanged(int offset);

        void onPageOffset(int offset);
    }

    private void updateBottomMargin() {
        // Reads the four fractions once and caches them in fields. The channel and style checks
        // below are evaluated on every call.
        if (!dimensionsLoaded) {
            topMarginNormal = PlayerUtils.getFractionValue(getResources(), R.fraction.ai);
            kuqunBottomMargin = PlayerUtils.getFractionValue(getResources(), R.fraction.bg);
            defaultBottomMargin = PlayerUtils.getFractionValue(getResources(), R.fraction.ah);
            squareSmallBottomMargin = PlayerUtils.getFractionValue(getResources(), R.fraction.c5);
            dimensionsLoaded = true;
        }
        // Comparing from the literal side handles a null channelMode as "not Kuqun". Kuqun mode
        // wins over any style; otherwise the small square style gets its own margin and every
        // other style gets the default.
        if ("KuqunMode".equals(PlayerSettings.channelMode)) {
            currentBottomMargin = kuqunBottomMargin;
        } else {
            if (PlayerSettings.getCurrentStyle() == BackgroundStyle.Album_SQUARE_SMALL) {
                currentBottomMargin = squareSmallBottomMargin;
            } else {
                currentBottomMargin = defaultBottomMargin;
            }
        }
    }

    public void setCoverBitmap(final Bitmap bitmap, final boolean isFullBg) {
        // Out of memory while decoding or applying the cover is logged and swallowed, which leaves
        // the previous image on screen.
        try {
            applyCoverBitmap(bitmap, isFullBg);
        } catch (OutOfMemoryError e) {
            DebugLog.logError(e);
        }
    }

    /**
     * A soclip clip started playing for the given seconds left: the cover steps aside so the clip
     * shows behind the lyric.
     */
    public void onDisplayModeChanged(Integer remainingSeconds) {
        // Null, zero or a negative count leave the cover as it is. The cover comes back only
        // through refreshDisplay.
        if (remainingSeconds != null && remainingSeconds > 0) {
            PlayerUtils.hideViews(new View[]{coverImageLayout});
        }
    }

    /** The soclip clip stopped: the cover shows again as the style wants it. */
    public void refreshDisplay() {
        refreshCover();
    }

    public void refreshCover() {
        updateCoverState();
        updateCoverVisibility();
    }

    public void updateCoverVisibility() {
        // Acts only when refreshStyle() is true. Alpha is set back to 1 before showing because a
        // fade may have left the cover at a partial value such as 0.2.
        if (PlayerSettings.refreshStyle()) {
            if (PlayerSettings.blurLevel == 1) {
                PlayerUtils.hideViews(new View[]{coverImageLayout});
            } else {
                coverImageLayout.setAlpha(1f);
                PlayerUtils.showViews(new View[]{coverImageLayout});
            }
        }
    }

    public void applyCoverBitmap(final Bitmap bitmap, boolean isFullBg) {
        // A recycled or unusable bitmap is replaced by a small gray one so the cover never draws a
        // recycled bitmap. A null bitmap passes through as null.
        Bitmap temp = bitmap;
        if (bitmap != null) {
            if (bitmap.isRecycled() || !BitmapUtils.isAvailable(bitmap)) {
                temp = BitmapUtil.createColorBitmap(Color.GRAY, 2, 2);
            }
        }
        BackgroundStyle newStyle = PlayerSettings.getCurrentStyle();
        // An animation runs when the style changed since the last call. If refreshStyle() is false
        // and the previous style was not an album style, the new style is adopted silently
        // instead.
        boolean needPlayAnim = backgroundStyle != newStyle;
        if (!PlayerSettings.refreshStyle() && !PlayerSettings.isAlbumStyle(backgroundStyle)) {
            backgroundStyle = PlayerSettings.getCurrentStyle();
            needPlayAnim = false;
        }
        if (needPlayAnim) {
            // The field is updated before animateCoverChange, so its switch works on the new
            // style.
            backgroundStyle = PlayerSettings.getCurrentStyle();
            animateCoverChange(isFullBg, temp);
        } else {
            // On the direct path any running album fade is cancelled first so it cannot override
            // the alpha after the new image is set.
            cancelCoverAnimation();
            if (isFullBg) {
                coverImageLayout.setImageBitmap(temp);
            } else {
                coverImageLayout.setImageBitmapWithNoAnim(temp);
            }
            updateCoverState();
        }
    }

    /**
     * Runs when the fade-out into an album style ends. It applies album margins and rounding,
     * refreshes shadows and mask, then fades the cover and the fragment's image layout from 0 to 1
     * over 150 ms. When blurLevel is 1 the cover is hidden instead and only the fragment image is
     * restored.
     */
    private Animator.AnimatorListener createFadeOutListener(final Bitmap bitmap) {
        return new CoverAnimatorListener(bitmap, new Runnable() {
            @Override
            public void run() {
                updateCoverLayoutParams();
                updateCoverState();
                coverImageLayout.setVisibility(View.VISIBLE);

                if (PlayerSettings.blurLevel != 1) {
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
                    valueAnimator.setDuration(150);
                    valueAnimator.setInterpolator(new LinearInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float alpha = (float) animation.getAnimatedValue();
                            coverImageLayout.setAlpha(alpha);
                            fragment.imageLayout.setAlpha(alpha);
                        }
                    });
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The update listener may stop short of exactly 1, so the end listener
                            // sets the fragment image alpha explicitly.
                            fragment.imageLayout.setAlpha(1f);
                        }
                    });
                    valueAnimator.start();
                } else {
                    coverImageLayout.setVisibility(View.GONE);
                    fragment.imageLayout.setAlpha(1f);
                }
            }
        });
    }

    /**
     * Runs when the fade-out into a non-album style ends. It returns the cover to full bleed with
     * no translation and no rounding and reapplies the cover shadow color. The cover is made
     * visible unless isAd is true or blurLevel is 1, and it then fades from 0 to 1 over 150 ms.
     */
    private Animator.AnimatorListener createFadeInListener(final Bitmap bitmap, final boolean isAd) {
        return new CoverAnimatorListener(bitmap, new Runnable() {
            @Override
            public void run() {
                coverImageLayout.setTranslationY(0);
                resetCoverLayout();
                setShadowColor(getResources().getColor(com.zaltatro.common.R.color.player_cover_color));
                coverImageLayout.setIsRoundImage(false);

                if (!isAd && coverImageLayout.getVisibility() != View.VISIBLE && PlayerSettings.blurLevel != 1) {
                    coverImageLayout.setVisibility(View.VISIBLE);
                }

                updateCoverState();
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
                valueAnimator.setDuration(150);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float alpha = (float) animation.getAnimatedValue();
                        coverImageLayout.setAlpha(alpha);
                    }
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fragment.imageLayout.setAlpha(1f);
                    }
                });
                valueAnimator.start();
            }
        });
    }

    /**
     * Album styles fade the cover and the fragment image from 1 to 0.2 over 150 ms, then continue
     * in createFadeOutListener. This happens when the cover is not already animating or when
     * isFullBg is set; otherwise the bitmap is swapped directly.
     */
    private void animateCoverChange(boolean isFullBg, final Bitmap bitmap) {
        boolean isAd = false;
        switch (backgroundStyle) {
            case Album:
            case Album_SQUARE_BIG:
            case Album_SQUARE_SMALL: {
                if (!coverImageLayout.isCoverAnimating() || isFullBg) {
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0.2f);
                    valueAnimator.setDuration(150);
                    valueAnimator.setInterpolator(new LinearInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float alpha = (float) animation.getAnimatedValue();
                            coverImageLayout.setAlpha(alpha);
                            fragment.imageLayout.setAlpha(alpha);
                        }
                    });
                    valueAnimator.addListener(createFadeOutListener(bitmap));
                    valueAnimator.start();
                } else {
                    coverImageLayout.setImageBitmap(bitmap);
                    updateCoverState();
                }
                break;
            }
            // Run falls through into the next cases with isAd set, which keeps
            // createFadeInListener from making the cover visible.
            case Run:
                isAd = true;
            case None:
            case FullScreen:
            case SoClip: {
                // Non-album styles fade only when the cover is animating or isFullBg is set. The
                // fragment image fades too unless the current style is Album_SQUARE_BIG. Otherwise
                // the cover is reset in place and its shadow color reapplied.
                if (coverImageLayout.isCoverAnimating() || isFullBg) {
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0.2f);
                    valueAnimator.setDuration(150);
                    valueAnimator.setInterpolator(new LinearInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float alpha = (float) animation.getAnimatedValue();
                            coverImageLayout.setAlpha(alpha);
                            if (PlayerSettings.getCurrentStyle() != BackgroundStyle.Album_SQUARE_BIG) {
                                fragment.imageLayout.setAlpha(alpha);
                            }
                        }
                    });
                    valueAnimator.addListener(createFadeInListener(bitmap, isAd));
                    valueAnimator.start();
                } else {
                    coverImageLayout.setTranslationY(0);
                    coverImageLayout.setImageBitmap(bitmap);
                    updateCoverState();
                    setShadowColor(getResources().getColor(com.zaltatro.common.R.color.player_cover_color));
                }
                break;
            }
        }
    }

    /**
     * Runs the relayout action and then sets the bitmap, on both normal end and cancel. The cover
     * therefore reaches its new layout and image even if the fade is interrupted.
     */
    private class CoverAnimatorListener extends AnimatorListenerAdapter {

        private Bitmap bitmap;
        private Runnable endAction;

        CoverAnimatorListener(Bitmap bitmap, Runnable endAction) {
            this.bitmap = bitmap;
            this.endAction = endAction;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            endAction.run();
            coverImageLayout.setImageBitmap(bitmap);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            endAction.run();
            coverImageLayout.setImageBitmap(bitmap);
        }
    }


    private void cancelCoverAnimation() {
        // Only album styles, outside blurLevel 1, can have a cover fade to cancel. After
        // cancelling, alpha is reset to 1 so the cover is not left partly faded.
        if (isAlbumStyle() && coverImageLayout != null && 1 != PlayerSettings.blurLevel) {
            ViewPropertyAnimator animate = coverImageLayout.animate();
            if (DebugLog.debugEnabled) {
                DebugLog.logDebug("yyb_player|cover.anim", "cancel:" + animate.getDuration() + " PlayerCachePool.lyricType=" + PlayerSettings.blurLevel);
            }

            if (animate.getDuration() > 0) {
                animate.cancel();
                coverImageLayout.setAlpha(1f);
            }

        }
    }

    public boolean isAlbumStyle() {
        return PlayerSettings.isAlbumStyle(backgroundStyle);
    }

    /**
     * Album layout: the square big style fills the parent with no margins and no width limit. The
     * other styles use the cached top margin, the bottom margin from updateBottomMargin and a
     * width limit of the screen width minus 24 dp on each side. For example, at 1080 px and 3 px
     * per dp this gives 1080 - 144 = 936.
     */
    public void updateCoverLayoutParams() {
        updateBottomMargin();
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) coverImageLayout.getLayoutParams();

        coverImageLayout.setIsRoundImage(true);
        PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = layoutParams.getPercentLayoutInfo();

        if (PlayerSettings.getCurrentStyle() == BackgroundStyle.Album_SQUARE_BIG) {
            percentLayoutInfo.topMarginPercent = 0;
            percentLayoutInfo.bottomMarginPercent = 0;
            coverIncludeMarginWidthRatio = -1;
            coverLimitWidth = -1;
        } else {
            percentLayoutInfo.topMarginPercent = topMarginNormal;
            percentLayoutInfo.bottomMarginPercent = currentBottomMargin;
            coverIncludeMarginWidthRatio = 1.f;
            int[] screenSize = DisplayUtil.getScreenSize(getContext());
            coverLimitWidth = screenSize[0] - DisplayUtils.dipToPx(24.0f) * 2;
        }
        layoutParams.width = LayoutParams.MATCH_PARENT;
        coverImageLayout.setLayoutParams(layoutParams);


        // Outside Kuqun mode the stored translation is cleared, so it is not reapplied after
        // returning to that mode.
        if ("KuqunMode".equals(PlayerSettings.channelMode)) {
            coverImageLayout.setTranslationY(kuqunTranslationY);
        } else {
            kuqunTranslationY = 0;
        }

    }

    /**
     * Full-bleed layout: clears rounding, lets PlayerImageAnimator reset the view, zeroes both
     * margin percentages and drops the width limits.
     */
    private void resetCoverLayout() {
        coverImageLayout.setIsRoundImage(false);
        PlayerImageAnimator.resetLayout(coverImageLayout);

        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) coverImageLayout.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = layoutParams.getPercentLayoutInfo();
        percentLayoutInfo.topMarginPercent = 0;
        percentLayoutInfo.bottomMarginPercent = 0;
        coverIncludeMarginWidthRatio = -1;
        coverLimitWidth = -1;

        layoutParams.width = LayoutParams.MATCH_PARENT;
        coverImageLayout.setLayoutParams(layoutParams);
    }

    public void setSpecialRadioSlide(boolean enable) {
        if (lyricViewDelegate != null) {
            lyricViewDelegate.setSlideEnabled(enable);
        }
    }

    private void setSlidingListener(MultipleLineLyricView.OnLyricSlideListener callBack) {
        lyricViewDelegate.setLyricSlideListener(callBack);
    }


    /**
     * When the two positions differ, the gesture area is hidden for position 0 and shown for any
     * other. When they match, it is shown unless blurLevel is 3.
     */
    public void onPageSelected(int position, int currentPagePosition, boolean isScrolling) {
        lyricViewDelegate.applyLyricState(position, currentPagePosition, isScrolling);

        if (position != currentPagePosition) {
            if (position == 0) {
                setAlbumModeEventAreaVisible(false);
            } else {
                setAlbumModeEventAreaVisible(true);
            }
        } else {
            setAlbumModeEventAreaVisible(PlayerSettings.blurLevel != 3);
        }
    }

    public void updateCoverState() {
        // The top and bottom shadows show only when the applied style is not an album style and
        // blurLevel is not 1. The fragment image gets a full cover when refreshStyle() holds, and
        // only Album_SQUARE_BIG uses the gradient mask.
        boolean shadowVisible = PlayerSettings.blurLevel == 1;
        PlayerUtils.setViewsVisible(!isAlbumStyle() && !shadowVisible, new View[]{topShadowView, bottomShadowView});
        refreshMaskCover();
        fragment.imageLayout.setShowImageFullCover(PlayerSettings.refreshStyle());
        coverImageLayout.setUseGradientMask(BackgroundStyle.Album_SQUARE_BIG == PlayerSettings.getCurrentStyle());
    }

    @SuppressLint("RxJava subscribe异常处理")
    public void setShadowColor(int colorKey) {
        // The gradients are built and applied inside map, scheduled on the Android main thread so
        // the view changes happen there. The emitted value is discarded.
        rx.Observable.just(Integer.valueOf(colorKey)).subscribeOn(AndroidSchedulers.mainThread())
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object color) {
                        return createShadow((Integer) color);
                    }

                    public Object createShadow(Integer color) {
                        // Gradient heights are fractions of the screen height. For example, with a
                        // 2000 px screen and a 0.1 fraction, the top gradient spans 200 px.
                        float topMarginPercent = PlayerUtils.getFractionValue(KGApplication.getContext().getResources(), R.fraction.b8);
                        float lyricTopMarginPercent = PlayerUtils.getFractionValue(KGApplication.getContext().getResources(), R.fraction.b2);
                        float screenHeight = DisplayUtils.getScreenSize(KGApplication.getContext())[1];

                        // The top gradient runs from semi-transparent black to transparent
                        // downward. The bottom one runs from transparent to a darker
                        // semi-transparent black, so both darken toward the screen edges.
                        ShapeDrawable topShape = new ShapeDrawable(new RectShape());
                        String topColorDark = "#4d000000";
                        LinearGradient topLinearGradient = new LinearGradient(0,
                                0,
                                0,
                                (int) (topMarginPercent * screenHeight), new int[]{Color.parseColor(topColorDark),
                                Color.TRANSPARENT},
                                new float[]{0, 1},
                                Shader.TileMode.CLAMP);
                        topShape.getPaint().setShader(topLinearGradient);

                        ShapeDrawable bottomShape = new ShapeDrawable(new RectShape());
                        String colorDark = "#66000000";

                        LinearGradient linearGradient = new LinearGradient(0,
                                0,
                                0,
                                (int) (screenHeight * lyricTopMarginPercent), new int[]{Color.TRANSPARENT,
                                Color.parseColor(colorDark)},
                                new float[]{0, 1},
                                Shader.TileMode.CLAMP);
                        bottomShape.getPaint().setShader(linearGradient);
                        applyShadowDrawables(topShape, bottomShape, color);
                        return null;
                    }
                }).subscribe();
    }

    //应用当前的阴影颜色
    private void applyShadowDrawables(Drawable topDrawable, Drawable bottomDrawable, int colorKey) {
        // The color key goes to both the fragment image layout and the cover, keeping their
        // overlays in step with the shadows.
        fragment.imageLayout.setImageCoverColor(colorKey);
        coverImageLayout.setImageCoverColor(colorKey);
        // setBackground only exists from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.topShadowView.setBackground(topDrawable);
            this.bottomShadowView.setBackground(bottomDrawable);
        } else {
            //noinspection deprecation
            this.topShadowView.setBackgroundDrawable(topDrawable);
            //noinspection deprecation
            this.bottomShadowView.setBackgroundDrawable(bottomDrawable);
        }

    }

    //歌词类型为3且当前为专辑样式时返回true
    public boolean isAlbumModeActive() {
        // Combines the shared blurLevel with the style last applied here, not with
        // PlayerSettings.getCurrentStyle().
        return PlayerSettings.blurLevel == 3 && isAlbumStyle();
    }


    //设置专辑模式手势区域是否可见
    public void setAlbumModeEventAreaVisible(boolean visible) {
        // Only the gesture view is toggled; the lyric and cover views keep their visibility.
        PlayerUtils.setViewsVisible(visible, new View[]{gestureView});
    }


    public PlayerMusicLyricViewDelegate getLyricViewDelegate() {
        return lyricViewDelegate;
    }

    /** Whether the page shows its lyric (the scrolling lyric) rather than the cover. */
    public boolean isLyricTabShown() {
        return lyricViewDelegate.isLyricShowing();
    }

    /** Back to the cover with the fixed lyric line, its shadows and mask set again. */
    public void resetTab() {
        lyricViewDelegate.applyLyricState(View.GONE, View.VISIBLE, false);
        updateCoverState();
    }

    /** The lyric state changed: shadows and mask follow it. */
    public void refreshTabs() {
        updateCoverState();
    }

    public View getLyricView() {
        return lyricViewDelegate.getCurrentLyricView();
    }

    public View getSlideLyricView() {
        return lyricViewDelegate.getMultipleLineView();
    }

    public FixLineLyricView getMiniLyricView() {
        return lyricViewDelegate.getFixLineLyricView();
    }

    public int getSlideLyricViewHeight() {
        return lyricViewDelegate.getLyricViewHeight();
    }

    public void setPlayerBlurBg(int color) {
        coverImageLayout.setColor(color);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Each event passes to the lyric delegate until it reports the touch consumed.
        // Interception itself is left to the superclass, so children still receive the touch.
        if (!lyricViewDelegate.isTouchConsumed()) {
            lyricViewDelegate.onLyricTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    public void resetLayoutWidth() {
        // The width is fixed to the window's pixel width while the height follows the parent;
        // requestLayout applies the change.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = getWinWidth();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
        requestLayout();
    }

    private int getWinWidth() {
        // Reads the metrics of the activity's default display, so the fragment must be attached to
        // an activity.
        DisplayMetrics dm = new DisplayMetrics();
        fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public PlayerRunView getRunReadyContainer() {
        return runView;
    }

    public void dismissRunMode() {
        // The first-switch flag is cleared before the close event is posted, so the first-switch
        // flag stays off after the first dismissal.
        AudioEffectPreferences.getInstance().setFirstSwitchRunMode(false);
        EventBus.getDefault().post(new RunControlEvent((short) 10));
    }

    public void enterRunMode() {
        EventBus.getDefault().post(new RunControlEvent((short) 11));
    }

    public PlayerFloatingButtonLayout getPlayerFloatingButtonLayout() {
        return floatingButtonLayout;
    }

    private int getPlayerCcLyricOffsetY() {
        // Screen height times fraction q, computed once and reused. If the product truncates to 0,
        // it is recomputed on every call.
        if (cachedLyricOffsetY == 0) {
            cachedLyricOffsetY = (int) (DisplayUtils.getScreenHeight() * getResources().getFraction(R.fraction.q, 1, 1));
        }
        return cachedLyricOffsetY;
    }

    /**
     * Slides the slide area, bottom title and extra view down by the offset when the lyric is
     * disabled and back to 0 when it is enabled, over 500 ms. A repeated value returns early. A
     * first call with true only records the state, since the views already start at 0.
     */
    public void setLyricOffset(final boolean isLyricEnable) {
        if (lyricOffsetState != null && lyricOffsetState == isLyricEnable) {
            return;
        }
        if (lyricOffsetState == null && isLyricEnable) {
            lyricOffsetState = true;
            return;
        }
        lyricOffsetState = isLyricEnable;
        if (lyricOffsetAnimator != null && lyricOffsetAnimator.isRunning()) {
            lyricOffsetAnimator.cancel();
        }
        float translationY = slideView.getTranslationY();
        if (isLyricEnable) {
            // Enabling starts no lower than the full offset. For example, with an offset of 200 px
            // and a current translation of 300, the animation runs from 200 to 0.
            lyricOffsetAnimator = ValueAnimator.ofFloat(Math.min(getPlayerCcLyricOffsetY(), translationY), 0);
        } else {
            lyricOffsetAnimator = ValueAnimator.ofFloat(translationY, getPlayerCcLyricOffsetY());
        }

        lyricOffsetAnimator.setInterpolator(new DecelerateInterpolator());
        lyricOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                setPageChangeTranslationY(value);
                // The title's top alpha tracks the slide: 1 at 0 px, 0.5 at half the offset and 0
                // at the full offset.
                bottomTitleView.setTopAlpah(1f - value / getPlayerCcLyricOffsetY());
            }
        });
        lyricOffsetAnimator.setDuration(500);
        lyricOffsetAnimator.start();

        // The snap is rescheduled with each call, so only the last state's final values are
        // applied 500 ms later, even if the animator was cancelled midway.
        removeCallbacks(lyricOffsetRunnable);
        postDelayed(lyricOffsetRunnable, 500);
    }

    //动画结束后将偏移和透明度设为最终值
    private Runnable lyricOffsetRunnable = new Runnable() {
        @Override
        public void run() {
            if (lyricOffsetState) {
                setPageChangeTranslationY(0);
                bottomTitleView.setTopAlpah(1f);
            } else {
                setPageChangeTranslationY(getPlayerCcLyricOffsetY());
                bottomTitleView.setTopAlpah(0f);

            }
        }
    };


    /**
     * Callbacks from the round cover view. Fee songs (PlayFeeChecker.isFeeSong) make most of them
     * return without acting.
     */
    private PlayerAdCallback adCallback = new PlayerAdCallback() {
        @Override
        public boolean isAdShowing() {
            // True when the style last applied here is an album style.
            return PlayerSettings.isAlbumStyle(backgroundStyle);
        }

        @Override
        public boolean isAdVisible() {
            return PlayerSettings.blurLevel == 3;
        }

        @Override
        public boolean isAdEnabled() {
            return PlayerSettings.shadowLevel == 3;
        }

        @Override
        public void onPageShow() {
            if (PlayFeeChecker.isFeeSong()) {
                return;
            }
            // Copies blurLevel into shadowLevel when they differ, so isAdEnabled then mirrors
            // isAdVisible.
            if (PlayerSettings.shadowLevel != PlayerSettings.blurLevel) {
                PlayerSettings.shadowLevel = PlayerSettings.blurLevel;
            }
        }

        @Override
        public void onPageHide() {
            if (PlayerSettings.blurLevel == 3) {
                return;
            }
            if (PlayFeeChecker.isFeeSong()) {
                return;
            }
            // Outside blurLevel 3 and for songs that are not fee songs, hiding the page is handled
            // as a long press on the lyric.
            lyricViewDelegate.onLongPressLyric();
        }


        @Override
        public void onAdClick() {
            if (PlayFeeChecker.isFeeSong()) {
                return;
            }
            // A tap goes to the lyric area only when the delegate reports it cannot handle a lyric
            // click.
            if (!lyricClickAllowed()) {
                lyricViewDelegate.onLyricAreaTapped();
            }
        }

        @Override
        public void bindAdData(PlayerAdEntity.ADBean adBean) {
            // The click is reported to three statistics paths before handling. Any exception while
            // handling is logged and the ad cache is cleared, so a failing ad is not served again
            // from the cache.
            PlayerAdHelper.trackAdClick(adBean);
            BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.AD_CLICK,
                    DisplayUtils.getDeviceType(), adBean.getId()));
            AdUnionStatistics.reportAsync(new AdSysUnionEntity(adBean.getId(), "click", "mobile_live"));
            try {
                if (PlayerSettings.blurLevel == 3) {
                    fragment.updateLyricState(true, true, false);
                }
                PlayerAdHelper.handleAdClick(fragment, adBean);
            } catch (Exception e) {
                DebugLog.logError(e);
                PlayerAdHelper.clearAdCache();
            }
        }


        @Override
        public void refreshAd() {
            if (PlayFeeChecker.isFeeSong()) {
                return;
            }
            // blurLevel 2 posts one event, only when the delegate cannot handle a lyric click.
            // blurLevel 1 posts another, and any other level posts nothing.
            if (PlayerSettings.blurLevel == 2) {
                if (!lyricClickAllowed()) {
                    PlayerEventBus.post(new PlayerEvent((short) 49));
                }
            } else if (PlayerSettings.blurLevel == 1) {
                PlayerEventBus.post(new PlayerEvent((short) 48));
            }
        }

        private boolean lyricClickAllowed() {
            return lyricViewDelegate.canHandleLyricClick();
        }

        @Override
        public void onAdLoaded() {
            // Outside blurLevel 3 and for songs that are not fee songs, a loaded ad may trigger a
            // play event through sendPlayEventIfIdle.
            if (PlayerSettings.blurLevel == 3) {
                return;
            }
            if (PlayFeeChecker.isFeeSong()) {
                return;
            }
            sendPlayEventIfIdle();
        }


    };


}
