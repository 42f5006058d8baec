/*
 * Builds and drives the player page's two lyric views: a scrolling multi-line lyric and a
 * fixed-line lyric, plus the gesture layer, fail layout and mask cover over them. setupViews must
 * run first. It finds the views in root or a fallback container, styles them, creates the fade
 * animators and binds the listener objects kept in the fields near the end, and most other methods
 * use those views without null checks. Taps, long presses and slides become PlayerEventBus or
 * EventBus posts handled elsewhere, and PlayerSettings.blurLevel decides which views show and
 * which events go out. lastSeekPosition is shared: the slide listener writes it during a drag, and
 * doRefreshLyric seeks playback to it and repositions LyricManager.
 */
package com.zaltatro.android.app.player.musicpage;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.player.PlayerEvents;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.domain.func.lbook.PlayerStateUtils;
import com.zaltatro.android.app.player.domain.func.view.MaskCoverView;
import com.zaltatro.android.app.player.domain.lyric.event.LyricChangeEvent;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.font.FontListResult;
import com.zaltatro.android.app.player.sv.PlayModeSwitchHelper;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.FadingMultipleLineLyricView;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.PlayerGestureView;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.musicfees2.MusicFeesLauncher;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.framework.lyric4.BaseLyricView;
import com.zaltatro.framework.lyric4.FixLineLyricView;
import com.zaltatro.framework.lyric4.MultipleLineLyricView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌词视图和交互的 Delegate，责任：
 * <ol>
 *     <li>创建并配置歌词 View（滚动歌词 + 固定行歌词）</li>
 *     <li>处理歌词区域的点击、滑动、长按交互</li>
 *     <li>管理歌词 fadeIn/fadeOut 淡入淡出动画</li>
 *     <li>管理歌词容器和 Fail 布局的布局尺寸</li>
 *     <li>管理蒙层遮罩、歌词状态更新</li>
 *     <li>处理手势相关（上滑/下滑判定）</li>
 *     <li>提供歌词行定位、刷新等工具方法</li>
 * </ol>
 */
public class PlayerMusicLyricViewDelegate {

    /** 固定行歌词在屏幕上的纵向位置监听器 */
    public PlayerMusicTabLayout.PageOffsetListener positionListener;

    /**
     * Receives taps on a lyric-maker line. setupViews forwards the tapped position from the
     * scrolling view together with authorList, the copy that setLyricAuthors last filled.
     */
    public interface LyricMakerClickListener {
        void onLyricMakerClick(ArrayList<LyricAuthorBean> authors, int position);
    }

    /**
     * Supplies context, resources and the instruction handler. The segment-play fee handling in
     * doRefreshLyric only runs when its getContext() is a MediaActivity.
     */
    private PlayerFragment playerFragment;
    /**
     * Set only by setBottomBoundary to screenBottomY minus a dimension resource. onLyricTouchEvent
     * compares the ACTION_DOWN Y against both values with a strict "less than", so a touch exactly
     * on a boundary counts as above it.
     */
    private int touchThresholdY;
    private int screenBottomY;

    // ====== 歌词颜色/尺寸 ======
    private int normalTextColor;
    private int fixLineTextColor;
    private int strokeColor;
    private int cellRowMarginPx;
    private int subLyricMarginTop;
    private int cellLineSpacing;
    private int fixLineRowMargin;

    // ====== 歌词视图 ======
    private MultipleLineLyricView multipleLineLyricView;
    private FixLineLyricView fixLineLyricView;
    private ViewGroup lyricContainer;
    /**
     * Calls globalLayoutListener after layout passes of the fixed-line view, and that listener
     * reports the view's screen Y to positionListener.
     */
    private ViewTreeObserverRegister layoutObserver;
    private PlayerGestureView gestureView;
    private LyricFailLayout lyricFailLayout;
    /**
     * updateMaskCover sets type 1 while the fixed line is visible and type 2 otherwise. It hides
     * the mask when PlayerSettings.refreshStyle() is true.
     */
    private MaskCoverView maskCoverView;

    // ====== 动画 ======
    private ObjectAnimator fadeInAnimator;
    /**
     * Both animators animate only the alpha of the scrolling view. The fixed line's alpha and
     * visibility are changed from inside the fade-out update listener.
     */
    private ObjectAnimator fadeOutAnimator;


    // ====== 触摸追踪 ======
    private float touchDownX = 0;
    private float touchDownY = 0;
    /**
     * Set on ACTION_DOWN from the start point and cleared on ACTION_UP. These fields are
     * package-private and nothing in this class reads them.
     */
    boolean touchPastThreshold = false;
    boolean touchPastBottom = false;
    /**
     * At most one of the pair is true after a move. A move sets them only when vertical travel
     * exceeds horizontal travel, and ACTION_UP clears both.
     */
    boolean swipeUp = false;
    boolean swipeDown = false;

    /** 长按监听器引用，供 onLongPressLyric 使用 */
    private BaseLyricView.OnCellLongClickListener cellLongClickListener;

    /**
     * Only stores the fragment. No view exists until setupViews runs, so calling most other
     * methods first dereferences null view fields.
     */
    public PlayerMusicLyricViewDelegate(PlayerFragment fragment) {
        this.playerFragment = fragment;
    }

    // ==================== 初始化 ====================

    /**
     * 绑定所有歌词相关视图控件并配置事件监听器。
     */
    @SuppressWarnings("unchecked")
    public void setupViews(View root, View otherContainer) {
        // Colors are ARGB hex values. The scrolling text is white at alpha 0xbf, the fixed line is
        // white at 0xcc, and the stroke outline is black at 0x66.
        normalTextColor = Color.parseColor("#bfFFFFFF");
        fixLineTextColor = Color.parseColor("#ccFFFFFF");
        strokeColor = Color.parseColor("#66000000");

        // Converts dp to pixels once for the current display density. applyTextSizeSettings later
        // sets the row margin and line spacing again from fresh 17 dp and 3 dp conversions, and
        // applyLyricStyle sets them from raw config values.
        cellRowMarginPx = DisplayUtil.dpToPx(playerFragment.getContext(), 17);
        subLyricMarginTop = DisplayUtils.dpToPx(playerFragment.getContext(), 5);
        cellLineSpacing = DisplayUtils.dpToPx(playerFragment.getContext(), 3);
        fixLineRowMargin = DisplayUtil.dpToPx(playerFragment.getContext(), 5);

        // Each lookup tries root first and otherContainer second. If an id is found in neither,
        // the field is null and the first setter call below throws.
        this.multipleLineLyricView = (MultipleLineLyricView) findEitherView(root, otherContainer,
                R.id.cq8);
        this.fixLineLyricView = (FixLineLyricView) findEitherView(root, otherContainer, R.id.cq4);
        this.lyricContainer = (ViewGroup) findEitherView(root, otherContainer, R.id.lh4);

        multipleLineLyricView.setCanSlide(true);
        multipleLineLyricView.setBreakFactor(0.65f);

        // Must come after both view fields are assigned, because applyHighlightStyle configures
        // the scrolling view and the fixed-line view.
        applyHighlightStyle(AudioEffectPreferences.getInstance().isLyricAnimationEnable());

        multipleLineLyricView.setTextColor(normalTextColor);
        // Translation lines use the same semi-transparent white as the main text, at 12 dp.
        multipleLineLyricView.setTranslationTextStyle(normalTextColor, DisplayUtil.dpToPx(playerFragment.getContext(), 12));
        multipleLineLyricView.setCellRowMargin(cellRowMarginPx);
        multipleLineLyricView.setCellLineSpacing(cellLineSpacing);
        multipleLineLyricView.setSubLyricMarginTop(subLyricMarginTop);
        multipleLineLyricView.setLyricMakerLineSpacing(DisplayUtil.dpToPx(playerFragment.getContext(), 20));
        multipleLineLyricView.setLyricMakerTextStyle(Color.parseColor("#B2FFFFFF"), DisplayUtil.dpToPx(playerFragment.getContext(), 12));

        fixLineLyricView.setTextColor(fixLineTextColor);
        // The fixed line gets a constant opaque highlight color here. The scrolling view's
        // highlight color is set only through setMultipleHighlightColor.
        fixLineLyricView.setTextHighLightColor(0xFF5DC8FF);
        fixLineLyricView.setCellAlignMode(1);
        fixLineLyricView.setCellRowMargin(fixLineRowMargin);

        gestureView = (PlayerGestureView) findEitherView(root, otherContainer, R.id.cpv);
        lyricFailLayout = (LyricFailLayout) findEitherView(root, otherContainer,
                R.id.lh2);

        // ObjectAnimator.ofFloat binds to the scrolling view object present at this moment, so the
        // view must already be found. The fade-out listener also uses fixLineLyricView.
        initAlphaAnimators();

        // Accessibility services skip the gesture overlay, so a screen reader focuses the
        // fixed-line view and reads its content description.
        gestureView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        fixLineLyricView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        fixLineLyricView.setContentDescription("进入歌词界面");

        // 描边
        multipleLineLyricView.setStroke(true);
        fixLineLyricView.setStroke(true);
        multipleLineLyricView.setStrokePenSize(DisplayUtil.dpToPx(playerFragment.getContext(), 0.5f));
        multipleLineLyricView.setStrokeStyle(strokeColor);
        fixLineLyricView.setStrokePenSize(DisplayUtil.dpToPx(playerFragment.getContext(), 0.5f));
        fixLineLyricView.setStrokeStyle(strokeColor);

        // bindGestureListeners touches gestureView and fixLineLyricView, so it must run after both
        // lookups. refreshListeners runs it again later with the same listener instances.
        bindGestureListeners();

        multipleLineLyricView.setPressColor(playerFragment.getResources().getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));
        // Cell clicks start off on both views. setSlideEnabled forces them off again on the
        // scrolling view each time slide state changes.
        multipleLineLyricView.setCellClickEnable(false);
        fixLineLyricView.setPressColor(playerFragment.getResources().getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));
        fixLineLyricView.setCellClickEnable(false);
        multipleLineLyricView.setDefaultMsg(playerFragment.getResources().getString(com.zaltatro.common.R.string
                .kg_playingbar_default_loading_lrc));
        fixLineLyricView.setDefaultMsg(playerFragment.getResources().getString(com.zaltatro.common.R.string
                .kg_playingbar_default_loading_lrc));
        multipleLineLyricView.setDefaultMessageStyle(Color.WHITE);
        fixLineLyricView.setDefaultMessageStyle(Color.WHITE);

        // From here on, layout passes of the fixed-line view report its screen Y to
        // positionListener, and nothing is reported while positionListener is null.
        layoutObserver = new ViewTreeObserverRegister();
        layoutObserver.observe(fixLineLyricView, globalLayoutListener);

        // 滑动监听
        setLyricSlideListener(lyricSlideListener);

        // A blank-area tap on the scrolling view first offers the tap to dispatchLyricTap. Only if
        // that does not consume it, and the style is None with blurLevel 1, is event 48 posted.
        // Every other case does nothing.
        multipleLineLyricView.setOnLyricViewBlankAreaClickListener(new BaseLyricView.OnBlankAreaClickListener() {
            @Override
            public void onBlankAreaClick() {
                if (!canHandleLyricClick()) {
                    if (PlayStateHolder.BackgroundStyle.None == PlayerSettings.getCurrentStyle() &&
                            PlayerSettings.blurLevel == 1) {
                        PlayerEventBus.post(new PlayerEvent((short) 48));
                    }
                }
            }
        });

        // A blank-area tap on the fixed line posts event 49 without checking blurLevel. It is
        // skipped only for long audio that has no lyric.
        fixLineLyricView.setOnLyricViewBlankAreaClickListener(new BaseLyricView.OnBlankAreaClickListener() {
            @Override
            public void onBlankAreaClick() {
                if (PlayerStateUtils.isLongAudioWithoutLyric()) {
                    return;
                }
                PlayerEventBus.post(new PlayerEvent((short) 49));
            }
        });

        // Looked up after the listeners are bound. updateMaskCover checks this field for null, so
        // a layout without the mask still works.
        maskCoverView = (MaskCoverView) findEitherView(root, otherContainer,
                R.id.lld);

        // makerListener is used without a null check. setLyricMakerClickListener must be called
        // before the first tap on a maker line.
        multipleLineLyricView.setOnLyricMakerClickListener(new MultipleLineLyricView.OnLyricMakerClickListener() {
            @Override
            public void onLyricMakerClick(int x) {
                makerListener.onLyricMakerClick(authorList, x);
            }
        });
    }

    /** 从 root 中优先查找，没有则从 fallback 查找 */
    public <T extends View> T findEitherView(View root, View fallback, int id) {
        // The generic return is an unchecked cast, so a view of another type fails with
        // ClassCastException at the caller's assignment. For example, if root lacks the id and
        // fallback is null, the result is null.
        View view = root.findViewById(id);
        if (view != null) {
            return (T) view;
        }

        if (fallback != null) {
            view = fallback.findViewById(id);
        }

        return (T) view;
    }

    // ---------- 初始化 Alpha 动画 ----------
    private void initAlphaAnimators() {
        // Fades in from 0 to 1 over 500 ms. Every frame posts LyricViewEvent 25 carrying the
        // current alpha, so listeners elsewhere can follow the fade.
        fadeInAnimator = ObjectAnimator.ofFloat(multipleLineLyricView, "alpha", 0f, 1f);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                EventBus.getDefault().post(new PlayerEvents.LyricViewEvent((short) 25, value));
            }
        });
        fadeInAnimator.setDuration(500);
        // The five keyframes 1, 0.5, 0.3, 0.1 and 0 sit at even fractions of the 500 ms run, at 0,
        // 0.25, 0.5, 0.75 and 1. The update listener below reacts to the falling value.
        fadeOutAnimator = ObjectAnimator.ofFloat(multipleLineLyricView, "alpha", 1f, 0.5f, 0.3f, 0.1f, 0f);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (DebugLog.enabled)
                    DebugLog.log("PlayerMusicLricViewDelegate",
                            "onAnimationUpdate: animatedValue=" + value + " alpha=" +
                            multipleLineLyricView.getAlpha() + " lyricType=" + PlayerSettings.blurLevel);
                // At the final value 0 the scrolling view is hidden. The fixed line is shown at
                // full alpha only in blurLevel 2, and only when the audio is not long audio or a
                // lyric is available; otherwise the fixed line is hidden.
                if (value == 0) {
                    multipleLineLyricView.setVisibility(View.GONE);
                    if (PlayerSettings.blurLevel == 2 &&
                            (!LongAudioUtils.isLongAudioPlaying() || PlayerStateUtils.isLyricAvailable())) {
                        fixLineLyricView.setVisibility(View.VISIBLE);
                        fixLineLyricView.setAlpha(1f);
                    } else {
                        fixLineLyricView.setVisibility(View.GONE);
                    }
                } else if (value < 0.2) {
                    // Below 0.2 the fixed line fades in as the scrolling value falls, using alpha
                    // = 1 - 5 × value. For example, 0.15 gives 0.25, 0.1 gives 0.5, and values
                    // near 0 approach 1. blurLevel 3 leaves the fixed line untouched.
                    if (PlayerSettings.blurLevel == 3) {
                        // 模式 3 时不显示固定行歌词
                    } else {
                        fixLineLyricView.setAlpha(1 - value * 5);
                        fixLineLyricView.setVisibility(View.VISIBLE);
                    }
                } else if (value < 0.8f) {
                    // Values from 0.2 up to 0.8 hide the scrolling view. Values of 0.8 and above
                    // change no visibility.
                    multipleLineLyricView.setVisibility(View.GONE);
                }
                // Only blurLevel 2 forwards the fade-out progress, as LyricViewEvent 24 on every
                // frame.
                if (PlayerSettings.blurLevel == 2) {
                    EventBus.getDefault().post(new PlayerEvents.LyricViewEvent((short) 24, value));
                }
            }
        });
        fadeOutAnimator.setDuration(500);
    }

    /**
     * 按当前背景样式尝试切换播放模式，已处理时返回 true。
     */
    public boolean canHandleLyricClick() {
        // Returns true only when dispatchLyricTap posted a play-mode change for the current
        // background style.
        return dispatchLyricTap(PlayerSettings.getCurrentStyle());
    }

    /**
     * 根据当前状态更新蒙层。
     */
    public void updateMaskCover() {
        // Reads the fixed line's current visibility to choose the mask type. applyLyricState calls
        // it last, after the fixed line's visibility has been set.
        if (maskCoverView != null) {
            if (PlayerSettings.refreshStyle()) {
                maskCoverView.setVisibility(View.GONE);
            } else {
                if (fixLineLyricView != null && fixLineLyricView.getVisibility() == View.VISIBLE) {
                    maskCoverView.setType(1);
                } else {
                    maskCoverView.setType(2);
                }
                maskCoverView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 开启滚动歌词手指抬起后是否自动定位到当前歌词位置
     */
    public void setAutoScrollBackToCurrent(boolean autoScroll) {
        // The fixed-line view is not affected. setFullLyricEnabled and setPlayingState both route
        // through here.
        multipleLineLyricView.setIsAutoScrollBackToCurrentPosition(autoScroll);
    }

    /**
     * 定位到当前播放歌词行
     */
    public void scrollToCurrentLine() {
        // The scroll runs on the view's UI thread 100 ms later, not at once. Two calls inside that
        // window queue two scrolls.
        multipleLineLyricView.postDelayed(new Runnable() {
            @Override
            public void run() {
                multipleLineLyricView.scrollToCurrentRow();
            }
        }, 100L);
    }

    /**
     * 开启歌词外层手势穿透到歌词 View 上
     */
    public void enableTouch() {
        // Applies to both views together. setLyricEnabled and setLyricSwitching choose between
        // this and disableTouch.
        multipleLineLyricView.setDisableTouchEvent(false);
        fixLineLyricView.setDisableTouchEvent(false);
    }

    /**
     * 屏蔽歌词外层手势穿透到歌词 View 上
     */
    public void disableTouch() {
        multipleLineLyricView.setDisableTouchEvent(true);
        fixLineLyricView.setDisableTouchEvent(true);
    }

    // ==================== 手势监听 ====================

    /** 绑定歌词点击、长按等手势监听器到 GestureView */
    public void bindGestureListeners() {
        // Binds three listeners: the fixed-line click listener and the gesture view's click and
        // long-press listeners. The scrolling view's click listener is added separately, by
        // enableMultipleLineClick.
        fixLineLyricView.setOnLyricViewClickListener(fixLineClickListener);
        gestureView.setLyricViewClickListener(gestureClickListener);
        gestureView.setCustomLongClickListener(longPressListener);
    }

    /** 刷新所有手势监听器 */
    public void refreshListeners() {
        // Re-attaches the same listener objects held in the fields. Nothing is recreated.
        bindGestureListeners();
        setLyricSlideListener(lyricSlideListener);
    }

    /** 设置滚动歌词视图的点击监听器 */
    public void enableMultipleLineClick() {
        // Called through setFullLyricEnabled(true). clearLyricClickListener removes the listener
        // again.
        multipleLineLyricView.setOnLyricViewClickListener(multipleLineClickListener);
    }

    /** 清除滚动歌词视图的点击监听器 */
    public void clearLyricClickListener() {
        multipleLineLyricView.setOnLyricViewClickListener(null);
    }

    public void onLyricAreaTapped() {
        // Guards run in this order: tap or slide blocked by the playback service, then long audio
        // without a lyric. Only when both pass is event 50 posted. The scrolling and fixed-line
        // onLyricClick handlers and the gesture double-tap all end here.
        if (PlaybackServiceUtil.isLyricTapBlocked() || PlaybackServiceUtil.isLyricSlideBlocked()) {
            return;
        }

        if (PlayerStateUtils.isLongAudioWithoutLyric()) {
            return;
        }

        PlayerEventBus.post(new PlayerEvent((short) 50));
    }

    /** 处理歌词的长按事件 */
    public void onLongPressLyric() {
        // Replays a long press with a null view, row 0 and offset 0. Nothing happens until
        // setCellLongClickListener has stored a listener.
        if (cellLongClickListener != null) {
            cellLongClickListener.onCellLongClick(null, 0, 0.0F);
        }
    }

    private boolean dispatchLyricTap(PlayStateHolder.BackgroundStyle backgroundStyle) {
        // blurLevel 3 never consumes a tap. Otherwise the tap is consumed, with a play-mode change
        // posted for the given style, when refreshStyle() is true or the style is FullScreen.
        // canHandleLyricClick and the gesture bottom-area check both use this method.
        if (PlayerSettings.blurLevel == 3) {
            return false;
        }
        if (PlayerSettings.refreshStyle() || PlayStateHolder.BackgroundStyle.FullScreen == backgroundStyle) {
            PlayModeSwitchHelper.postPlayModeChange(backgroundStyle);
            return true;
        }
        return false;
    }

    // ==================== 歌词控制面板状态 ====================

    /**
     * 设置歌词缺失展现的布局类型（无歌词和纯音乐）。
     *
     * @param type 类型
     */
    public void setLyricFailMode(int type) {
        lyricFailLayout.setLyricFailMode(type);
    }

    /**
     * 设置歌词缺失展现的布局类型（UGC）
     * @param type 类型
     */
    public void setUgcLyricMode(int type) {
        lyricFailLayout.setUgcLyricMode(type);
    }

    /**
     * 歌词缩放
     */
    public void setScaleHighLight(Boolean scale) {
        // Fading edges are turned on exactly when word scaling is off. This only applies when the
        // scrolling view is the FadingMultipleLineLyricView subclass.
        multipleLineLyricView.setScaleHighLightWord(scale);
        fixLineLyricView.setScaleHighLightWord(scale);
        if (multipleLineLyricView instanceof FadingMultipleLineLyricView) {
            FadingMultipleLineLyricView multipleLineView = (FadingMultipleLineLyricView) multipleLineLyricView;
            multipleLineView.setEnableFadingEdge(!scale);
        }
    }

    /**
     * 设置字体
     *
     * @param typeface
     */
    public void setTypeface(Typeface typeface) {
        multipleLineLyricView.setTypeface(typeface);
        fixLineLyricView.setTypeface(typeface);
        // After both views take the typeface, LyricViewEvent 28 carries it to other listeners.
        EventBus.getDefault().post(new PlayerEvents.LyricViewEvent((short) 28, typeface));
    }

    /**
     * 设置歌词缺失布局的操作点击监听
     */
    public void setLyricFailActionListener(LyricFailLayout.OnLyricFailActionClickListener listener) {
        lyricFailLayout.setOnLyricFailActionClickListener(listener);
    }

    /**
     * 更新 FailLayout 的底边距
     */
    public void updateFailLayoutMargin() {
        // The fail layout's params must be PercentRelativeLayout params, or this cast throws.
        // Fraction u is the default and stays in use for any blurLevel outside 1 to 3.
        PercentRelativeLayout.LayoutParams baseParams =
                (PercentRelativeLayout.LayoutParams) lyricFailLayout.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = baseParams.getPercentLayoutInfo();
        float bottomMarginPercent = PlayerUtils.getFractionValue(playerFragment.getResources(),
                R.fraction.u);
        switch (PlayerSettings.blurLevel) {
            case 1:
                bottomMarginPercent = PlayerUtils.getFractionValue(playerFragment.getResources(),
                        R.fraction.t);
                lyricFailLayout.setFullMode();
                break;
            case 2:
                bottomMarginPercent = PlayerUtils.getFractionValue(playerFragment.getResources(),
                        R.fraction.u);
                lyricFailLayout.setCompactMode();
                break;
            case 3:
                bottomMarginPercent = PlayerUtils.getFractionValue(playerFragment.getResources(),
                        R.fraction.v);
                lyricFailLayout.setFullMode();
                break;
        }
        // When the computed percent equals the current one, the method returns without calling
        // setLayoutParams and no relayout is requested. Otherwise the percent info is changed in
        // place, and setLayoutParams makes the change take effect.
        if (info.bottomMarginPercent == bottomMarginPercent) {
            return;
        }
        info.bottomMarginPercent = bottomMarginPercent;
        lyricFailLayout.setLayoutParams(baseParams);
    }

    /**
     * 设置固定行歌词是否单行显示
     */
    public void setSingleLine(boolean singleLine) {
        fixLineLyricView.setSingleLine(singleLine);
    }

    // ==================== Lyric 滚动视图和固定行视图的控制 ====================

    /**
     * 设置滚动歌词视图的滑动监听器
     */
    public void setLyricSlideListener(MultipleLineLyricView.OnLyricSlideListener listener) {
        // Takes a local copy with a null check, so this can be called before the scrolling view
        // exists. In that case nothing is bound.
        final MultipleLineLyricView multipleView = multipleLineLyricView;
        if (multipleView != null) {
            multipleView.setOnLyricSlideListener(listener);
        }
    }

    /**
     * 根据目标显示状态切换滚动歌词，带淡入淡出动画；仅在目标状态与当前不一致时生效。
     *
     * @param visibility 目标显示状态
     */
    public void animateLyricVisibility(int visibility) {
        // Acts only on a change of state. For example, asking for VISIBLE while the view is GONE
        // shows it, cancels any running fade-out and starts the fade-in, which sets alpha from 0.
        // Asking for VISIBLE while it is already visible does nothing.
        boolean isMultipleLineVisibility = multipleLineLyricView.getVisibility() == View.VISIBLE;
        if ((visibility == View.VISIBLE && !isMultipleLineVisibility)
            || (visibility != View.VISIBLE && isMultipleLineVisibility)) {
            if (visibility == View.VISIBLE) {
                multipleLineLyricView.setVisibility(View.VISIBLE);
                if (fadeOutAnimator.isRunning()) {
                    fadeOutAnimator.cancel();
                }
                if (!fadeInAnimator.isRunning()) {
                    fadeInAnimator.start();
                }
            } else {
                // The view becomes GONE at once. The fade-out that follows works mainly through
                // its update listener, which brings in the fixed line and posts progress events.
                multipleLineLyricView.setVisibility(View.GONE);
                if (fadeInAnimator.isRunning()) {
                    fadeInAnimator.cancel();
                }
                if (!fadeOutAnimator.isRunning()) {
                    fadeOutAnimator.start();
                }
            }

        }
    }

    /**
     * 更新固定行歌词的显示状态
     *
     * @param visibility 显示状态
     */
    public void updateFixLineVisibility(int visibility) {
        // When the scrolling lyric is visible and the fixed line is asked to be VISIBLE, the fixed
        // line is forced GONE. So this path never shows both. Any state other than VISIBLE counts
        // as hidden.
        boolean visible = visibility == View.VISIBLE;
        if (multipleLineLyricView.getVisibility() == View.VISIBLE && visibility == View.VISIBLE) {
            fixLineLyricView.setVisibility(View.GONE);
        } else {
            PlayerUtils.setViewsVisible(visible,
                                        new View[]{fixLineLyricView});
        }
    }

    /**
     * 应用歌词区域的显示状态。
     *
     * @param multipleLineState 滚动歌词的显示状态
     * @param fixLineState      固定行歌词的显示状态
     * @param slideUp           是否使用底部对齐的容器布局
     */
    public void applyLyricState(int multipleLineState, int fixLineState, boolean slideUp) {
        // The order matters. The container layout comes first. The scrolling view's visibility is
        // set before the fixed line, because updateFixLineVisibility reads it. The mask goes last,
        // because it reads the fixed line's visibility.
        updateContainerLayout(multipleLineState, fixLineState, slideUp);
        animateLyricVisibility(multipleLineState);
        updateFixLineVisibility(fixLineState);
        updateMaskCover();
    }

    public void setSlideEnabled(boolean slideEnable) {
        // A slide block from the playback service overrides a request to enable sliding. Cell
        // clicks are forced off in every case.
        if (slideEnable && PlaybackServiceUtil.isLyricSlideBlocked()) {
            slideEnable = false;
        }
        final MultipleLineLyricView multipleView = multipleLineLyricView;
        if (multipleView != null) {
            multipleView.setCellLongClickEnable(slideEnable);
            multipleView.setCanSlide(slideEnable);
            multipleView.setCellClickEnable(false);
        }
    }

    /**
     * 应用歌词容器的布局
     *
     * @param isBottomExpanded true 时容器贴底并禁用滑动，反之使用默认布局
     */
    public void updateContainerLayout(int multipleLineState, int fixLineState, boolean isBottomExpanded) {
        PercentRelativeLayout.LayoutParams lyricContainerParams = (PercentRelativeLayout.LayoutParams)
                lyricContainer.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = lyricContainerParams.getPercentLayoutInfo();
        // When bottom-expanded, the container takes height fraction cb and a bottom margin of cc
        // in segment play or ca otherwise. It is aligned to the parent's bottom, and sliding is
        // turned off.
        if (isBottomExpanded) {
            info.heightPercent = PlayerUtils.getFractionValue(playerFragment.getResources(),
                                                                                              R.fraction.cb);
            if (PlaybackServiceUtil.isSegmentPlay()) {
                info.bottomMarginPercent = PlayerUtils.getFractionValue(playerFragment.getResources(),
                        R.fraction.cc);
            } else {
                info.bottomMarginPercent = PlayerUtils.getFractionValue(playerFragment.getResources(),
                        R.fraction.ca);
            }
            lyricContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            setSlideEnabled(false);
        } else {
            info.heightPercent = PlayerUtils.getFractionValue(playerFragment.getResources(),
                                                                                              R.fraction.w);
            // The "KuqunMode" channel uses margin bt no matter whether segment play is on. Only
            // other channels choose between c2 and c1.
            if ("KuqunMode".equals(PlayerSettings.channelMode)) {
                info.bottomMarginPercent = PlayerUtils.getFractionValue(playerFragment.getResources(),
                        R.fraction.bt);
            } else {
                if (PlaybackServiceUtil.isSegmentPlay()) {
                    info.bottomMarginPercent = PlayerUtils.getFractionValue(playerFragment.getResources(),
                        R.fraction.c2);
                } else {
                    info.bottomMarginPercent = PlayerUtils.getFractionValue(playerFragment.getResources(),
                        R.fraction.c1);
                }
            }
            setSlideEnabled(true);
        }
        // The percent info was changed in place. Passing the params back is what requests the new
        // layout.
        lyricContainer.setLayoutParams(lyricContainerParams);
    }

    // ==================== 高亮色 & 字号设置 ====================

    /** 设置滚动歌词的高亮色 */
    public void setMultipleHighlightColor(int color) {
        multipleLineLyricView.setTextHighLightColor(color);
        // invalidate redraws the view with the new color without waiting for the next lyric tick.
        multipleLineLyricView.invalidate();
    }

    /** 设置固定行歌词的高亮色 */
    public void setFixLineHighlightColor(int color) {
        fixLineLyricView.setTextHighLightColor(color);
        fixLineLyricView.invalidate();
    }

    /** 设置歌词字号 */
    public void setLyricTextSizes(float mainSize, float subSize) {
        // Sizes are truncated to whole pixels. Translation and transliteration lines both use
        // subSize.
        multipleLineLyricView.setTextSize((int) mainSize);
        multipleLineLyricView.setTranslationTextSize((int) subSize);
        multipleLineLyricView.setTransliterationTextSize((int) subSize);
    }

    /** 设置固定行歌词字号 */
    public void setFixLineTextSize(float px) {
        if (fixLineLyricView != null) {
            fixLineLyricView.setTextSize((int) px);
        }
    }

    // ==================== 准备状态查询 ====================

    /** 滚动歌词视图是否已经加载完成 */
    public boolean isMultipleLineReady() {
        // Both readiness checks go straight to the views' isLoaded. areBothLyricViewsReady needs
        // both to be true.
        return multipleLineLyricView.isLoaded();
    }

    /** 固定行歌词视图是否已经加载完成 */
    public boolean isFixLineReady() {
        return fixLineLyricView.isLoaded();
    }

    /** 注册歌词视图到 LyricManager 并发送事件 */
    public void registerLyricViews() {
        // Adds the fixed line first, then the scrolling view, to the LyricManager singleton. After
        // that, LyricViewEvent 30 is posted.
        LyricManager.getInstance().addLyricView(fixLineLyricView);
        LyricManager.getInstance().addLyricView(multipleLineLyricView);
        EventBus.getDefault().post(new PlayerEvents.LyricViewEvent((short) 30));
    }


    // ==================== Getter 方法 ====================

    public void showFailLayout() {
        lyricFailLayout.setVisibility(View.VISIBLE);
    }

    public void hideFailLayout() {
        lyricFailLayout.setVisibility(View.GONE);
    }

    /** 获取当前实际显示中的歌词视图 */
    public View getCurrentLyricView() {
        // isShown also requires every ancestor to be visible. When neither view is shown, the
        // scrolling view is still returned.
        if (multipleLineLyricView.isShown()) {
            return multipleLineLyricView;
        } else if (fixLineLyricView.isShown()) {
            return fixLineLyricView;
        }
        return multipleLineLyricView;
    }

    /** 返回滚动歌词视图在窗口中的位置 [top, height] */
    public int[] getLyricViewLocation() {
        // getLocationInWindow fills {x, y}. Only y is kept, paired with the height. For example, a
        // view at window y 300 with height 800 returns {300, 800}.
        int[] location = new int[2];
        multipleLineLyricView.getLocationInWindow(location);
        int height = multipleLineLyricView.getHeight();
        return new int[]{location[1], height};
    }

    /** 获取滚动歌词视图 */
    public View getMultipleLineView() {
        return multipleLineLyricView;
    }

    /** 获取固定行歌词视图 */
    public FixLineLyricView getFixLineLyricView() {
        return fixLineLyricView;
    }

    // ==================== 滚动歌词操作 ====================

    /** 设置歌词解析数据加载监听器 */
    public void setLyricDataLoadListener(BaseLyricView.OnLyricDataLoadListener listener) {
        multipleLineLyricView.setOnLyricDataLoadListener(listener);
    }

    /** 设置歌词头部是否可见 */
    public void setHeaderVisible(boolean visible) {
        multipleLineLyricView.setHeaderVisible(visible);
    }

    /** 获取歌词视图高度 */
    public int getLyricViewHeight() {
        return multipleLineLyricView.getHeight();
    }

    /** 获取可用的歌词文本类型列表 */
    public List<LyricTextType> getCanUseTypes() {
        return multipleLineLyricView.getCanUseType();
    }

    /** 设置歌词显示语言 */
    public void setLyricLanguage(LyricTextType type) {
        multipleLineLyricView.setLanguage(type);
    }

    /** The lyric the scrolling view shows; null before one is bound. */
    public LyricData getLyricData() {
        return multipleLineLyricView == null ? null : multipleLineLyricView.getLyricData();
    }

    /** True while the scrolling lyric is on screen. */
    public boolean isLyricShowing() {
        return multipleLineLyricView != null && multipleLineLyricView.getVisibility() == View.VISIBLE;
    }

    /** 设置歌词长按监听器 */
    public void setCellLongClickListener(BaseLyricView.OnCellLongClickListener listener) {
        // Stores the listener so that onLongPressLyric can replay it, and attaches it to both
        // views. A single intercept listener is then shared by the two views.
        this.cellLongClickListener = listener;
        multipleLineLyricView.setOnCellLongClickListener(listener);
        fixLineLyricView.setOnCellLongClickListener(listener);

        BaseLyricView.OnClickInterceptListener interceptListener = new BaseLyricView.OnClickInterceptListener() {
            @Override
            public boolean shouldIntercept() {
                // 模式为 3 时总是拦截
                if (PlayerSettings.blurLevel == 3) {
                    return true;
                }

                // 歌词不超过一行时进行拦截
                // 否则可以长按
                LyricData lyricData = LyricManager.getInstance().getCurrentLyricData();
                // Outside blurLevel 3, clicks are intercepted only when the current lyric has a
                // words array of length 0 or 1. A null lyric, null words, or more than one word
                // lets them through. For example, length 1 is intercepted and length 5 passes.
                if (lyricData == null || lyricData.getWords() == null ||
                        lyricData.getWords().length > 1) {
                    return false;
                }
                return true;
            }
        };

        multipleLineLyricView.setOnClickInterceptListener(interceptListener);
        fixLineLyricView.setOnClickInterceptListener(interceptListener);
    }

    // ==================== 歌词刷新 ====================

    /** 获取最后的定位位置 */
    public long getLastSeekPosition() {
        // Written by the slide listener, syncPositionAndRefresh and prepareSyncData.
        // doRefreshLyric may clamp it to the playable segment or to near the end of the track.
        return lastSeekPosition;
    }

    /**
     * 同步当前播放位置并刷新歌词视图
     */
    public void syncPositionAndRefresh() {
        // Takes the live playback position. refreshLyric instead keeps whatever value the last
        // slide left.
        lastSeekPosition = PlaybackServiceUtil.getCurrentPosition();
        doRefreshLyric();
    }

    /**
     * 按最后定位位置刷新歌词视图
     */
    public void refreshLyric() {
        doRefreshLyric();
    }

    /** 实际执行歌词刷新的逻辑 */
    private void doRefreshLyric() {
        // isStopping records that a fee flow took over. When it is set, the play and seek steps
        // below are skipped.
        boolean isStopping = false;
        // Segment clamping runs only when the playback service reports segment play, the context
        // is a MediaActivity, and a HashOffset exists. The current wrapper is then used without a
        // null check.
        if (PlaybackServiceUtil.isSegmentPlay() && playerFragment.getContext() instanceof MediaActivity) {
            HashOffset hashOffset = PlaybackServiceUtil.getHashOffset();
            if (hashOffset != null) {
                // 定位超出可播放片段范围时交由付费流程处理并暂停
                if (this.lastSeekPosition < hashOffset.start) {
                    KGMusicWrapper curWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                    curWrapper.setPlayPos(PlaybackServiceUtil.getPlayPos());
                    MusicFeesLauncher.startFeesWithDuration(curWrapper,
                            ((MediaActivity) playerFragment.getContext()).getMusicFeesDelegate(),
                            0, lastSeekPosition);
                    this.lastSeekPosition = hashOffset.start;
                    isStopping = true;
                } else if (this.lastSeekPosition > hashOffset.end) {
                    KGMusicWrapper curWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                    curWrapper.setPlayPos(PlaybackServiceUtil.getPlayPos());
                    MusicFeesLauncher.startFeesWithDuration(curWrapper,
                            ((MediaActivity) playerFragment.getContext()).getMusicFeesDelegate(),
                            1, lastSeekPosition);
                    this.lastSeekPosition = hashOffset.end - 2000L;
                    isStopping = true;
                }

                if (isStopping) {
                    PlaybackServiceUtil.pause();
                }
            }
        }

        // Playback is moved only when it is initialized and no fee flow took over. Every seek adds
        // 100 ms to lastSeekPosition.
        if (PlaybackServiceUtil.isInitialized() && !isStopping) {
            if (!PlaybackServiceUtil.isPlaying()) {
                // When paused at or past the end, the position backs off 5000 ms and playback
                // stays paused. For example, with duration 200000 and a position of 200000, it
                // seeks to 195100 without playing. When paused earlier than the end, it seeks and
                // resumes.
                if (this.lastSeekPosition >= PlaybackServiceUtil.getDuration()) {
                    this.lastSeekPosition = (int)PlaybackServiceUtil.getDuration() - 5000;
                    PlaybackServiceUtil.seek((int) lastSeekPosition + 100);
                } else {
                    PlaybackServiceUtil.seek((int) lastSeekPosition + 100);
                    PlaybackServiceUtil.play();
                }
            } else {
                PlaybackServiceUtil.seek((int) lastSeekPosition + 100);
            }
        }

        // LyricManager and the service's row index are reset before a new position is set. Without
        // the reset, both views would keep the previous row state.
        LyricManager.getInstance().reset();
        PlaybackServiceUtil.resetLyricRowIndex();

        long avatarTime = AvatarIpcFacade.getAvatarTime();
        long avatarDelay = AvatarIpcFacade.getAvatarLength();

        // Sums four avatar-facade values with the live playback position read again here, not
        // lastSeekPosition, and hands the sum to LyricManager.
        long lyricPosition = avatarTime + PlaybackServiceUtil.getCurrentPosition() + avatarDelay
                + AvatarIpcFacade.getAvatarId();
        LyricManager.getInstance().setPosition(lyricPosition);
        LyricManager.getInstance().refresh();
        LyricRefreshHandle.getInstance().refresh();
        // Removing pending instruction 4 before sending a new one keeps at most one queued, even
        // across rapid refreshes.
        playerFragment.getInstructionHandler().removeInstructions(4);
        playerFragment.getInstructionHandler().sendEmptyInstruction(4);
    }

    // ==================== 触摸控制管理 ====================

    public void setBottomBoundary(int boundary) {
        // For example, with a boundary of 1600 and a dimension of 120 px, the threshold is 1480. A
        // touch down at y 1500 then sets touchPastThreshold true and touchPastBottom false.
        screenBottomY = boundary;
        touchThresholdY = boundary - playerFragment.getResources()
                .getDimensionPixelSize(com.zaltatro.common.R.dimen
                        .player_lyric_mode_touch_distance);
    }

    public void setTouchConsumed(boolean consumed) {
        // Only stored and returned here. The code that sets and reads the flag lives outside this
        // class.
        this.touchConsumed = consumed;
    }

    public boolean isTouchConsumed() {
        return touchConsumed;
    }

    /**
     * 歌词区域触摸事件处理，记录按下位置并判定纵向滑动方向。
     */
    public void onLyricTouchEvent(MotionEvent event) {
        SettingPreferences.getInstance().getAppPlayLyricType();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                final float dx = event.getX();
                final float dy = event.getY();
                float distance = 0f;
                // distance is the horizontal travel since ACTION_DOWN. A direction is set only
                // when vertical travel is greater. For example, from (100,500) a move to (110,560)
                // has a vertical travel of 60, greater than 10, and a positive dy, so swipeUp
                // becomes true. A move to (140,520) changes nothing.
                distance += Math.abs(dx - touchDownX);
                if (!(Math.abs(dy - touchDownY) > distance)) {
                    // 横向滑动距离不小于纵向时不判定方向
                } else if (dy - touchDownY > 0) {
                    swipeUp = true;
                    swipeDown = false;
                } else if (dy - touchDownY < 0) {
                    swipeUp = false;
                    swipeDown = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Records the start point that later moves are measured from. The two region flags
                // are set from this point alone.
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchPastBottom = screenBottomY < touchDownY;
                touchPastThreshold = touchThresholdY < touchDownY;
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger resets all four tracking flags for the next gesture.
                swipeUp = false;
                swipeDown = false;
                touchPastThreshold = false;
                touchPastBottom = false;
                break;
            default:
                break;
        }
    }

    /**
     * 判断歌词视图是否已经完全准备好（滚动歌词和固定歌词都需要就绪）。
     */
    public boolean areBothLyricViewsReady() {
        // True only when both views report loaded, through isMultipleLineReady and isFixLineReady.
        return isMultipleLineReady() && isFixLineReady();
    }

    /**
     * This class keeps its own copy, which setLyricAuthors refills. The same list instance is
     * passed to makerListener on every maker tap.
     */
    private ArrayList<LyricAuthorBean> authorList = new ArrayList<>();
    private LyricMakerClickListener makerListener;

    private boolean touchConsumed = false;

    /** 最后一次定位的位置 */
    private long lastSeekPosition = 0;
    /**
     * True outside a drag. Because onSlideStart clears it only in blurLevel 1, onSlidePosition
     * ignores positions in every other level.
     */
    private boolean notSliding = true;

    void sendLyricClickAction() {
        // Uses the same mapping as a gesture single tap: blurLevel 2 posts 49, blurLevel 1 posts
        // 48, and other levels post nothing.
        if (PlayerSettings.blurLevel == 2) {
            PlayerEventBus.post(new PlayerEvent((short) 49));
        } else if (PlayerSettings.blurLevel == 1) {
            PlayerEventBus.post(new PlayerEvent((short) 48));
        }
    }

    /**
     * 设置版权文字
     */
    public void setCopyRightText(String string) {
        // The text goes to the scrolling view's footer only.
        multipleLineLyricView.setFooterText(string);
    }

    /** 更新歌词贡献者信息 */
    public void setLyricAuthors(ArrayList<LyricAuthorBean> list) {
        // The list is copied rather than kept, and a null list throws at addAll.
        authorList.clear();
        authorList.addAll(list);
        String edit = null;
        String collect = null;
        String push = null;
        // Types 0, 1 and 4 count as edit, 2 as collect and 3 as push; any other type is ignored. A
        // later entry of the same kind overwrites an earlier one. For example, [1:"A", 4:"B",
        // 2:"C"] gives edit "B", collect "C" and push null.
        for (LyricAuthorBean bean : list) {
            if (bean.getAuthorType() == 0
                    || bean.getAuthorType() == 1
                    || bean.getAuthorType() == 4) {
                edit = bean.getAuthorName();
            } else if (bean.getAuthorType() == 2) {
                collect = bean.getAuthorName();
            } else if (bean.getAuthorType() == 3) {
                push = bean.getAuthorName();
            }
        }
        multipleLineLyricView.setLyricMakers(edit, collect, push, R.drawable.b1b);
    }

    /**
     * 根据设置重新配置歌词动画效果（缩放/高亮两种模式）。
     */
    public void applyHighlightStyle(boolean enabled) {
        // There are three setups. "scale" uses zoom 1.0, type 2, no fading edge and fixed-line
        // scaling. Any other type uses the stored zoom rate, type 3 and a fading edge. When
        // disabled, it uses zoom 1.0, type 1 and a fading edge.
        if (enabled) {
            String currentAnimationType = AudioEffectPreferences.getInstance().getLyricAnimationType();
            if (currentAnimationType.equals("scale")) {
                multipleLineLyricView.setTextHighLightZoom(1.0f);
                multipleLineLyricView.setAnimationType(2);
                if (multipleLineLyricView instanceof FadingMultipleLineLyricView) {
                    // This local variable shadows the field and refers to the same object, cast to
                    // the fading subclass.
                    FadingMultipleLineLyricView multipleLineLyricView = (FadingMultipleLineLyricView) this
                            .multipleLineLyricView;
                    multipleLineLyricView.setEnableFadingEdge(false);
                }
                fixLineLyricView.setScaleHighLightWord(true);
            } else {
                multipleLineLyricView.setTextHighLightZoom(AudioEffectPreferences.getInstance().getSlideLyricViewZoomRate());
                multipleLineLyricView.setAnimationType(3);
                if (multipleLineLyricView instanceof FadingMultipleLineLyricView) {
                    FadingMultipleLineLyricView multipleLineLyricView = (FadingMultipleLineLyricView) this
                            .multipleLineLyricView;
                    multipleLineLyricView.setEnableFadingEdge(true);
                }
                fixLineLyricView.setScaleHighLightWord(false);
            }
        } else {
            // 禁用缩放：恢复默认样式
            multipleLineLyricView.setTextHighLightZoom(1.0f);
            multipleLineLyricView.setAnimationType(1);
            if (multipleLineLyricView instanceof FadingMultipleLineLyricView) {
                FadingMultipleLineLyricView multipleLineLyricView = (FadingMultipleLineLyricView) this
                        .multipleLineLyricView;
                multipleLineLyricView.setEnableFadingEdge(true);
            }
            fixLineLyricView.setScaleHighLightWord(false);
        }
    }

    /**
     * 设置歌词动画类型（缩放或高亮）。
     */
    public void applyHighlightType(String type) {
        // Only "scale" and "highlight" change anything. Any other string leaves both views as they
        // are. Unlike applyHighlightStyle, the animation-enabled preference is not checked.
        if (type.equals("scale")) {
            if (multipleLineLyricView instanceof FadingMultipleLineLyricView) {
                FadingMultipleLineLyricView multipleLineLyricView = (FadingMultipleLineLyricView) this.multipleLineLyricView;
                multipleLineLyricView.setEnableFadingEdge(false);
            }
            multipleLineLyricView.setTextHighLightZoom(1.0f);
            multipleLineLyricView.setAnimationType(2);
            fixLineLyricView.setScaleHighLightWord(true);

        } else if(type.equals("highlight")) {
            if (multipleLineLyricView instanceof FadingMultipleLineLyricView) {
                FadingMultipleLineLyricView multipleLineLyricView = (FadingMultipleLineLyricView) this.multipleLineLyricView;
                multipleLineLyricView.setEnableFadingEdge(true);
            }
            multipleLineLyricView.setTextHighLightZoom(AudioEffectPreferences.getInstance().getSlideLyricViewZoomRate());
            multipleLineLyricView.setAnimationType(3);
            fixLineLyricView.setScaleHighLightWord(false);

        }
    }

    /**
     * 应用歌词字体大小设置
     */
    public void applyTextSizeSettings() {
        // Falls back to 16 dp. Translation size is 2 dp smaller, so 18 dp text gives 16 dp
        // translations. Both sizes are saved in dp to preferences, then converted to pixels for
        // the view.
        final float sizeDpLyric = AudioEffectPreferences.getInstance().getLyricTextSize(16.0F);
        AudioEffectPreferences.getInstance().setSlideLyricViewTextSize(sizeDpLyric);
        AudioEffectPreferences.getInstance().setSlideLyricViewTransSize(sizeDpLyric - 2);
        setLyricTextSizes(PlayerUtils.dipToPixels(playerFragment.getContext(), sizeDpLyric),
                PlayerUtils.dipToPixels(playerFragment.getContext(), sizeDpLyric - 2));
        if (AudioEffectPreferences.getInstance().isLyricAnimationEnable() &&
                AudioEffectPreferences.getInstance().getLyricAnimationType()
                        .equals("highlight")) {
            // A zoom of 1.15 is applied to the view only in enabled highlight mode, but it is
            // saved as the zoom rate in every case.
            multipleLineLyricView.setTextHighLightZoom(1.15f);
            multipleLineLyricView.setAnimationType(3);
        }
        AudioEffectPreferences.getInstance().setSlideLyricViewZoomRate(1.15f);
        // Row margin and line spacing are reset to 17 dp and 3 dp, and saved as pixel values.
        multipleLineLyricView.setCellRowMargin(DisplayUtil.dpToPx(playerFragment.getContext(), 17));
        AudioEffectPreferences.getInstance().setSlideLyricViewRowMargin(DisplayUtil.dpToPx(playerFragment.getContext(), 17));
        multipleLineLyricView.setCellLineSpacing(DisplayUtil.dpToPx(playerFragment.getContext(), 3));
        AudioEffectPreferences.getInstance().setSlideLyricViewLineSpace(DisplayUtil.dpToPx(playerFragment.getContext(), 3));
    }

    /**
     * 应用歌词样式配置（取第一项），保存到设置并更新滚动歌词视图。
     */
    public void applyLyricStyle(FontListResult result) {
        // Only the first item is used, so an empty data list throws IndexOutOfBoundsException.
        FontListResult.FontDataItem item = result.getData().get(0);
        int textSize = item.getFontConf().getFontNormalSize();
        float textSizeDp = textSize;
        AudioEffectPreferences.getInstance().setSlideLyricViewTextSize(textSizeDp);
        // Float division of the zoom size by the normal size. For example, 23 / 20 gives 1.15. A
        // normal size of 0 gives Infinity or NaN instead of throwing.
        float zoomRate = item.getFontConf().getZoomSize() * 1.0F / item.getFontConf().getFontNormalSize();
        AudioEffectPreferences.getInstance().setSlideLyricViewZoomRate(zoomRate);
        int translationSize = item.getFontConf().getTransSize();
        float translationSizeDp = translationSize;
        AudioEffectPreferences.getInstance().setSlideLyricViewTransSize(translationSizeDp);
        int rowMargin = item.getFontConf().getRowMargin();
        AudioEffectPreferences.getInstance().setSlideLyricViewRowMargin(rowMargin);
        int lineSpacing = item.getFontConf().getLineMargin();
        AudioEffectPreferences.getInstance().setSlideLyricViewLineSpace(lineSpacing);
        // Text and translation sizes are converted from dp to pixels. Row margin and line spacing
        // are passed on as raw config values.
        multipleLineLyricView.setTextSize((int) PlayerUtils.dipToPixels(playerFragment.getContext(), textSizeDp));
        if (AudioEffectPreferences.getInstance().isLyricAnimationEnable() &&
                AudioEffectPreferences.getInstance().getLyricAnimationType()
                        .equals("highlight")) {
            multipleLineLyricView.setTextHighLightZoom(zoomRate);
            multipleLineLyricView.setAnimationType(3);
        }
        multipleLineLyricView.setTranslationTextSize((int) PlayerUtils.dipToPixels(playerFragment.getContext(), translationSizeDp));
        multipleLineLyricView.setTransliterationTextSize((int) PlayerUtils.dipToPixels(playerFragment.getContext(), translationSizeDp));
        multipleLineLyricView.setCellLineSpacing(lineSpacing);
        multipleLineLyricView.setCellRowMargin(rowMargin);
    }

    /** 设置歌词贡献者点击监听器 */
    public void setLyricMakerClickListener(LyricMakerClickListener listener) {
        this.makerListener = listener;
    }

    // ==================== Fields ====================

    /** 滚动歌词视图主体监听器 */
    private BaseLyricView.OnLyricViewClickListener multipleLineClickListener = new BaseLyricView.OnLyricViewClickListener() {

        @Override
        public void onLyricClick() {
            // blurLevel 3 ignores plain lyric clicks on the scrolling view. Other levels go
            // through the same guards as the other tap sources.
            if (PlayerSettings.blurLevel == 3) {
                return;
            }

            onLyricAreaTapped();
        }

        // This is not an override. onLyricViewClick calls it, and it posts 48 and then 129 unless
        // blurLevel is 3.
        public void sendTapEvents(View view) {
            if (PlayerSettings.blurLevel == 3) {
                return;
            }

            PlayerEventBus.post(new PlayerEvent((short) 48));

            PlayerEventBus.post(new PlayerEvent((short) 129));
        }

        @Override
        public void onLyricViewClick(View view) {
            // Data-collection failures are swallowed so the tap events are still sent.
            try {
                DataCollector.getInstance().collect(view);
            } catch (Throwable ignored) {
            }
            sendTapEvents(view);
        }

    };

    /** 全局布局监听器，用于追踪固定行歌词视图的位置 */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver
            .OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Only the Y value on screen is reported. After a layout pass with no listener set,
            // nothing is reported.
            final int[] location = new int[2];
            fixLineLyricView.getLocationOnScreen(location);
            if (positionListener != null)
                positionListener.onPositionChanged(location[1]);
        }
    };

    /** 固定行歌词视图监听器 */
    private BaseLyricView.OnLyricViewClickListener fixLineClickListener = new BaseLyricView.OnLyricViewClickListener() {
        @Override
        public void onLyricClick() {
            onLyricAreaTapped();
        }

        public void sendTapEvent(View view) {
            // The fixed line posts 49 and then 129 with no blurLevel check, unlike the scrolling
            // listener.
            PlayerEventBus.post(new PlayerEvent((short) 49));

            PlayerEventBus.post(new PlayerEvent((short) 129));
        }

        @Override
        public void onLyricViewClick(View view) {
            try {
                DataCollector.getInstance().collect(view);
            } catch (Throwable ignored) {
            }
            sendTapEvent(view);
        }

    };

    /** 长按监听器 */
    private PlayerGestureView.OnCustomLongClickListener longPressListener = new PlayerGestureView
            .OnCustomLongClickListener() {
        @Override
        public void onLongPress2(MotionEvent event) {
            // The gesture view's long press replays the stored cell long-click listener with
            // placeholder arguments.
            onLongPressLyric();
        }
    };

    /** 手势区域点击监听器 */
    private PlayerGestureView.OnLyricViewClickListener gestureClickListener = new PlayerGestureView
            .OnLyricViewClickListener() {
        @Override
        public void onDoubleTap2() {
            // A double tap on the gesture layer goes through the same guards as a lyric click.
            onLyricAreaTapped();
        }

        @Override
        public void onSingleTap(View view, android.view.MotionEvent event) {
            // Reacts only for the gesture view's own id. A tap in the bottom area that changes
            // play mode ends handling here. After that, the long-audio check applies, then the
            // per-level event.
            if (view.getId() == R.id.cpv) {
                if (handleAreaTap(event)) {
                    return;
                }
                if (PlayerStateUtils.isLongAudioWithoutLyric()) {
                    return;
                }
                if (PlayerSettings.blurLevel == 2) {
                    PlayerEventBus.post(new PlayerEvent((short) 49));
                } else if (PlayerSettings.blurLevel == 1) {
                    PlayerEventBus.post(new PlayerEvent((short) 48));
                }
            }
        }

        private boolean handleAreaTap(android.view.MotionEvent event) {
            PlayStateHolder.BackgroundStyle backgroundStyle = PlayerSettings.getCurrentStyle();
            if (isInBottomArea(event)) {
                return dispatchLyricTap(backgroundStyle);
            }
            return false;
        }

        private boolean isInBottomArea(MotionEvent event) {
            // For example, with a screen height of 2000 and a fraction of 0.20, the margin becomes
            // 0.18, so the threshold is 0.82 × 2000 = 1640. A tap at Y 1700 counts as bottom and
            // one at 1600 does not.
            int posY = (int) event.getY();
            int[] screenSize = DisplayUtils.getScreenSize(KGApplication.getContext());
            int screenHeight = screenSize[1];
            float bottomMarginPercent = 0;
            if (PlaybackServiceUtil.isSegmentPlay()) {
                bottomMarginPercent = PlayerUtils.getFractionValue(playerFragment.getResources(),
                        R.fraction.c2);
            } else {
                bottomMarginPercent = PlayerUtils.getFractionValue(playerFragment.getResources(),
                        R.fraction.c1);
            }
            bottomMarginPercent = (float) (bottomMarginPercent - 0.02);
            if (DebugLog.enabled) {
                DebugLog.log("dev_playmode",
                        "isAvailableArea: Y=" + posY + " (1 - bottomMarginPercent) * screenHeight)="
                                + ((1 - bottomMarginPercent) * screenHeight));
            }
            return posY >= (1 - bottomMarginPercent) * screenHeight;
        }
    };

    // ==================== 滑动监听 ====================

    /** 滚动歌词的滑动监听器（slide/seek/stop） */
    private MultipleLineLyricView.OnLyricSlideListener lyricSlideListener = new MultipleLineLyricView.OnLyricSlideListener() {
        @Override
        public void onSlideStart() {
            // Drags start only in blurLevel 1. Each start posts LyricChangeEvent 17 and a
            // lyric-slide trace.
            if (PlayerSettings.blurLevel != 1) {
                return;
            }
            notSliding = false;
            PlayerEventBus.post(new LyricChangeEvent((short) 17));
            BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.LYRIC_SLIDE));
        }

        @Override
        public void onSlidePosition(long position) {
            // Forwards a position only during an active drag and only when it differs from the
            // last one. Saving it to lastSeekPosition is what lets refreshLyric seek there
            // afterwards.
            if (lastSeekPosition != position && !notSliding) {
                lastSeekPosition = position;
                PlayerEventBus.post(new LyricChangeEvent(
                        (short) 16, position));
            }
        }

        @Override
        public void onSlideEnd() {
            // Ends the drag and posts event 18 in every blurLevel, even when no drag started.
            notSliding = true;
            PlayerEventBus.post(new LyricChangeEvent((short) 18));
        }
    };

    // ==================== 播放页状态回调 ====================

    /** The last page offset the tab layout reported. */
    private int pageOffset;

    /**
     * The fixed line's screen Y, as reported through positionListener: touches below it count as
     * the lyric-mode area (see setBottomBoundary).
     */
    public void setTabPosition(int position) {
        setBottomBoundary(position);
    }

    /** Keeps the page offset the tab layout reported. */
    public void updatePageOffset(int offset) {
        this.pageOffset = offset;
    }

    /** Radio mode shows no lyric: the lyric area is hidden and takes no touches until enabled again. */
    public void setLyricEnabled(boolean enabled) {
        if (lyricContainer != null) {
            // The container is checked for null, but enableTouch and disableTouch use both lyric
            // views directly.
            lyricContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        if (enabled) {
            enableTouch();
        } else {
            disableTouch();
        }
    }

    /** A lyric is loading: both views drop the old one and show the loading message. */
    public void showLoading() {
        String loading = playerFragment.getResources().getString(com.zaltatro.common.R.string
                .kg_playingbar_default_loading_lrc);
        // The loading text is set before reset, so both views show it after dropping the old
        // lyric. Any fail layout is hidden as well.
        multipleLineLyricView.setDefaultMsg(loading);
        fixLineLyricView.setDefaultMsg(loading);
        multipleLineLyricView.reset();
        fixLineLyricView.reset();
        hideFailLayout();
    }

    /** The lyric has loaded: both views draw it. */
    public void hideLoading() {
        multipleLineLyricView.refresh();
        fixLineLyricView.refresh();
    }

    /** Lyric zoom applies on local playback only; DLNA playback turns it off. */
    public void setEnlargeEnabled(boolean enabled) {
        setScaleHighLight(enabled);
    }

    /** Leaving long-audio mode: the lyric area and its loading message come back. */
    public void restoreLyric() {
        // The lyric area is re-enabled first, so the loading state that follows is visible and
        // accepts touches.
        setLyricEnabled(true);
        showLoading();
    }

    /** Full lyric mode lets taps on the scrolling lyric through; other modes drop that listener. */
    public void setFullLyricEnabled(boolean enabled) {
        if (enabled) {
            enableMultipleLineClick();
        } else {
            clearLyricClickListener();
        }
        // Auto-scroll back to the playing line follows the same flag as the click listener.
        setAutoScrollBackToCurrent(enabled);
    }

    /** The xfull lyric is shown: listeners are bound again and the view jumps to the playing line. */
    public void onEnterXFullMode() {
        refreshListeners();
        scrollToCurrentLine();
    }

    /** The full lyric is shown: the view jumps to the playing line. */
    public void onEnterFullMode() {
        scrollToCurrentLine();
    }

    /** While a lyric switch runs, touches do not reach the lyric views. */
    public void setLyricSwitching(boolean switching) {
        if (switching) {
            disableTouch();
        } else {
            enableTouch();
        }
    }

    /** Before the lyric page is synced, the current playback position becomes the lyric position. */
    public void prepareSyncData() {
        lastSeekPosition = PlaybackServiceUtil.getCurrentPosition();
        // The same position is stored here and given to LyricManager, so a following refreshLyric
        // seeks to it.
        LyricManager.getInstance().setPosition(lastSeekPosition);
    }

    /** Only while playing does the scrolling lyric return to the playing line after a drag. */
    public void setPlayingState(boolean playing) {
        setAutoScrollBackToCurrent(playing);
    }

}
