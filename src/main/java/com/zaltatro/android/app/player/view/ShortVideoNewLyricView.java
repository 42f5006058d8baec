/*
 * Hosts two lyric renderers in one percent-based layout: a scrolling multi-line view and a compact
 * single-line view, along with their titles, a mask, a fake top frame and a failure layout. All of
 * these come from the layout inflated in the constructor. initViews styles both renderers once,
 * and later setters forward font, size, color, scale and listener changes to one or both of them.
 * updateLyricStatus chooses which renderer and title are visible and fades newly shown renderers
 * in. While the view is attached, a global layout listener reports the single-line view's screen
 * top, and when enabled, taps are turned into events posted on two event buses.
 */
package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.domain.func.equalizer.PlayerScrollableController;
import com.zaltatro.android.app.player.shortvideo.event.AdClickEvent;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import android.support.percent.PercentRelativeLayout;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.framework.lyric4.BaseLyricView;
import com.zaltatro.framework.lyric4.MultipleLineLyricView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ShortVideoNewLyricView extends PercentRelativeLayout {

    /**
     * Multi-line renderer that scrolls. It alone gets translation styling, fading edge, header,
     * footer and slide settings.
     */
    private FadingMultipleLineLyricView slideLyricView;
    /**
     * Single-line renderer. initViews turns its touch handling off, and its screen position feeds
     * positionListener.
     */
    private SvFixLineLyricView miniLyricView;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    private View slideLyricTitle;
    private View miniLyricTitle;

    /**
     * Pixel sizes converted from dp in initViews. These four apply only to the multi-line
     * renderer.
     */
    private int cellLineSpacing;
    private int cellRowMargin;
    private int subLyricMarginTop;
    private int slideLyricColor;

    /**
     * Row margin for the single-line renderer: 5dp, converted to pixels in initViews.
     */
    private int miniCellRowMargin;
    private int miniLyricColor;

    private ViewTreeObserverRegister viewTreeObserverRegister;
    private View lyricMaskView;
    private FakeTopFrameLayout fakeTopFrameLayout;
    
    private boolean hasPendingUpdate = false;
    
    private float fadeStartAlpha = 0.0f;
    private float fadeEndAlpha = 0.0f;
	private LyricFailLayout lyricFailLayout;
	private int defaultLyricTextSize = 18;

	/**
	 * Read once in initViews and passed to both renderers' setStrokeStyle.
	 */
	private int strokeStyle;

	/**
	 * Set through setOnGlobalLayoutListener. It may be null, which globalLayoutListener checks
	 * before calling it.
	 */
	public LyricPositionListener positionListener;

	/**
	 * Receives the single-line lyric's top edge in screen pixels after each global layout pass, so
	 * it can fire repeatedly with the same value.
	 */
	public static interface LyricPositionListener{
		void onPositionChanged(int top);
	}

	// Reports the on-screen top of the single-line lyric to the position listener
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// getLocationOnScreen fills x then y. Only y is reported, so a view laid out 300px
			// below the screen top reports 300.
			int[] location = new int[2];
			miniLyricView.getLocationOnScreen(location);
			if (positionListener != null) {
				positionListener.onPositionChanged(location[1]);
			}
		}
	};

	// Shows the scrolling lyric and hides the single-line lyric
	private BaseLyricView.OnCellClickListener showSlideLyricClickListener = new BaseLyricView.OnCellClickListener() {
		// Goes through updateLyricStatus so the top-margin sync and the onLyricStatusUpdated hook
		// run as well.
		public void handleClick(View view) {
			updateLyricStatus(VISIBLE, VISIBLE, GONE, GONE);
		}

		@Override
		public void onCellLongClick() {
		}

		@Override
		public void onCellClick(View view) {
			// Any failure while collecting the click is swallowed, so the visibility switch below
			// still happens.
			try {
				DataCollector.getInstance().collectClick(view);
			} catch (Throwable ignored) {
			}
			handleClick(view);
		}
	};

	// Shows the single-line lyric and hides the scrolling lyric
	private BaseLyricView.OnCellClickListener showMiniLyricClickListener = new BaseLyricView.OnCellClickListener() {
		// Mirror of the listener above, passing the opposite four visibilities to
		// updateLyricStatus.
		public void handleClick(View view) {
			updateLyricStatus(GONE, GONE, VISIBLE, VISIBLE);
		}

		@Override
		public void onCellLongClick() {
		}

		@Override
		public void onCellClick(View view) {
			try {
				DataCollector.getInstance().collectClick(view);
			} catch (Throwable ignored) {
			}
			handleClick(view);
		}
	};

	private PlayStateHolder.DisplayMode displayMode = PlayStateHolder.DisplayMode.FullScreen;
	private int previousMode = -1;
	int smallLyricMargin = DisplayUtil.dipToPx(KGApplication.getContext(), 20.0f);
	int largeLyricMargin = DisplayUtil.dipToPx(KGApplication.getContext(), 23.0f);

    public ShortVideoNewLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortVideoNewLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before initViews, because initViews looks up the children by id and
        // dereferences them right away.
        inflate(getContext(), R.layout.c8d, this);
        initViews();
    }

    public FakeTopFrameLayout getFakeTopFrameLayout() {
        return fakeTopFrameLayout;
    }

    /**
     * Must run after inflation. It styles both renderers, sets their outline stroke, press colors
     * and default loading message, then builds the gesture detector that onTouchEvent uses.
     */
    private void initViews() {
        // ARGB hex, where the leading byte is alpha. Multi-line text is slightly more transparent
        // than single-line text (0xbf = 191 against 0xcc = 204).
        slideLyricColor = Color.parseColor("#bfFFFFFF");
        miniLyricColor = Color.parseColor("#ccFFFFFF");

        // dp values become pixels for the current screen density. At density 2.0, for example,
        // 17dp becomes 34px.
        cellRowMargin = DisplayUtils.dipToPixel(17.0f);
        subLyricMarginTop = DisplayUtils.dipToPixel(5.0f);
        cellLineSpacing = DisplayUtils.dipToPixel(3.0f);
        miniCellRowMargin = DisplayUtils.dipToPixel(5.0f);


        slideLyricTitle = findViewById(R.id.ll8);
        slideLyricView = (FadingMultipleLineLyricView) findViewById(R.id.ll9);
        miniLyricView = (SvFixLineLyricView) findViewById(R.id.ll6);
        miniLyricTitle = findViewById(R.id.ll5);

        fakeTopFrameLayout = (FakeTopFrameLayout) findViewById(R.id.ll3);
        lyricMaskView = findViewById(R.id.ll4);

        slideLyricView.setBreakFactor(0.65f);
		// Highlight zoom turns on only when the config value is exactly 1. Any other value,
		// including the default 0, leaves it off.
		if (ConfigManager.getInstance().getInt(AppConstants.LYRIC_HIGHLIGHT_ZOOM, 0) == 1) {
            slideLyricView.setHighLightZoomEnable(true);
            slideLyricView.setTextHighLightZoom(1.15f);
        }
        slideLyricView.setTextColor(slideLyricColor);
        slideLyricView.setTranslationTextStyle(slideLyricColor, DisplayUtil.dipToPx(getContext(), 12));
        slideLyricView.setCellRowMargin(cellRowMargin);
        slideLyricView.setCellAlignMode(0);
        slideLyricView.setCellLineSpacing(cellLineSpacing);
        slideLyricView.setSubLyricMarginTop(subLyricMarginTop);
        slideLyricView.setLyricMakerLineSpacing(DisplayUtil.dipToPx(getContext(), 20));
        slideLyricView.setScaleHighLightWord(AudioEffectPreferences.getInstance().isSetLyricScale());
        slideLyricView.setLyricMakerTextStyle(Color.parseColor("#B2FFFFFF"),DisplayUtil.dipToPx(getContext(), 12));
		slideLyricView.setCellLongClickEnable(false);

		miniLyricView.setDisableTouchEvent(true);
		miniLyricView.setCellLongClickEnable(false);
        miniLyricView.setTextColor(miniLyricColor);
        miniLyricView.setCellAlignMode(1);
        miniLyricView.setCellRowMargin(miniCellRowMargin);

		lyricFailLayout = (LyricFailLayout)findViewById(R.id.ll7);

        miniLyricView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        miniLyricView.setContentDescription("进入歌词界面");


		// Both renderers draw outlined text with a 0.5dp pen.
		slideLyricView.setStroke(true);
		miniLyricView.setStroke(true);
		slideLyricView.setStrokePenSize(DisplayUtil.dipToPx(getContext(), 0.5f));
		slideLyricView.setStrokeStyle(strokeStyle);
		miniLyricView.setStrokePenSize(DisplayUtil.dipToPx(getContext(), 0.5f));
		miniLyricView.setStrokeStyle(strokeStyle);
		
		initAnimations();

		slideLyricView.setPressColor(getResources().getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));
		slideLyricView.setCellClickEnable(false);
		miniLyricView.setPressColor(getResources().getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));
		miniLyricView.setCellClickEnable(false);
		slideLyricView.setDefaultMsg(getResources().getString(com.zaltatro.common.R.string.kg_playingbar_default_loading_lrc));
		miniLyricView.setDefaultMsg(getResources().getString(com.zaltatro.common.R.string.kg_playingbar_default_loading_lrc));
		slideLyricView.setDefaultMessageStyle(-1);
		miniLyricView.setDefaultMessageStyle(-1);
		// Applies the base colors again through the public method that callers can also use later
		// to restore them.
		refreshTextColors();

		// Fading edge and highlight-word scaling exclude each other: when the lyric scale
		// preference is on, the fading edge is off. setLyricScale keeps the same rule later.
		if(slideLyricView != null){
			boolean lyricScale = AudioEffectPreferences.getInstance().isSetLyricScale();
			slideLyricView.setEnableFadingEdge(!lyricScale);
		}


		// Consulted only by onTouchEvent, and only while gestureDetectorEnabled is true and
		// PlayerSettings.isCcEnabled() is false.
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (DebugLog.isDebug()) {
					DebugLog.log("ShortVideoNewLyricView", "single click: ");
				}

				// A confirmed single tap fires only once no second tap follows. It posts an
				// AdClickEvent with no view on the default EventBus and a PlayerEvent on
				// PlayerEventBus.
				EventBus.getDefault().post(new AdClickEvent(null,e));
				PlayerEventBus.post(new PlayerEvent((short) 135));
				return super.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (DebugLog.isDebug()) {
					DebugLog.log("ShortVideoNewLyricView", "double click: ");
				}
				return super.onDoubleTap(e);
			}
		});
    }


    
    /**
     * Restores the base colors from initViews. The highlight color set by setTextHighLightColor is
     * a separate setting and stays as it is.
     */
    public void refreshTextColors(){
		if (slideLyricView != null) {
			slideLyricView.setTextColor(slideLyricColor);
			slideLyricView.setTranslationTextStyle(slideLyricColor, DisplayUtils.dipToPixel(12.0f));
		}

		if (miniLyricView != null) {
			miniLyricView.setTextColor(miniLyricColor);
		}
    }

    @Override
    protected void onAttachedToWindow() {
        // A new register is created on each attach, so a view that is re-attached starts observing
        // layout again. onDetachedFromWindow destroys it.
        super.onAttachedToWindow();
        attachedToWindow = true;
        viewTreeObserverRegister = new ViewTreeObserverRegister();
        viewTreeObserverRegister.observe(this, globalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the register on detach means globalLayoutListener no longer reports positions
        // while the view is off-window.
        attachedToWindow = false;
        if (viewTreeObserverRegister != null) {
            viewTreeObserverRegister.destroy();
            viewTreeObserverRegister = null;
        }
    }

    public void setAutoScrollBackEnable(boolean enable) {
        slideLyricView.setIsAutoScrollBackToCurrentPosition(enable);
    }

	public void setLyricFailMode(int mode){

		lyricFailLayout.setLyricFailMode(mode);
	}

    public void setUgcLyricMode(int mode){

        lyricFailLayout.setUgcLyricMode(mode);
    }

	/**
	 * lyricScale must not be null, because the negation in the fading-edge call unboxes it.
	 */
	public void setLyricScale(Boolean lyricScale) {
		slideLyricView.setScaleHighLightWord(lyricScale);
		miniLyricView.setScaleHighLightWord(lyricScale);
		slideLyricView.setEnableFadingEdge(!lyricScale);
	}

	public void setLyricFont(Typeface typeface) {
		slideLyricView.setTypeface(typeface);
		miniLyricView.setTypeface(typeface);
	}

	/**
	 * Stores the listener that globalLayoutListener calls with the single-line view's screen top.
	 */
	public void setOnGlobalLayoutListener(LyricPositionListener listener){
		positionListener = listener;
	}
	public void setOnLyricFailActionClickListener(LyricFailLayout.OnLyricFailActionClickListener listener){
		lyricFailLayout.setOnLyricFailActionClickListener(listener);
	}

    /**
     * Both fades are forced to 300 ms, overriding the durations in the animation resources. Only
     * fadeInAnimation is started, by the visibility setters.
     */
    private void initAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), com.zaltatro.common.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), com.zaltatro.common.R.anim.fade_out);
        fadeInAnimation.setDuration(300);
        fadeOutAnimation.setDuration(300);
    }

    public void setMiniLyricLineMode(boolean singleLine) {
        miniLyricView.setSingleLine(singleLine);
    }

    public void setSlidingListener(MultipleLineLyricView.OnLyricSlideListener listener) {
        if (slideLyricView != null) {
            slideLyricView.setOnLyricSlideListener(listener);
        }
    }

    /**
     * Requesting VISIBLE always resets the language to Translation, even when the view is already
     * visible. The fade-in runs only on an actual change to VISIBLE, and hiding happens at once
     * with no animation.
     */
    public void setSlideLyricVisibility(int visibility) {
        boolean visibilityChanged = slideLyricView.getVisibility() != visibility;
        if (visibility == VISIBLE) {
            setLanguage(LyricTextType.Translation);
        }
        if (visibilityChanged) {
            slideLyricView.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                // clearAnimation first, so a fade still running restarts from the beginning.
                slideLyricView.clearAnimation();
                slideLyricView.startAnimation(fadeInAnimation);
            }
        }
    }
    
    public void setSlideLyricTitle(int visibility) {
        if (slideLyricTitle != null) {
            slideLyricTitle.setVisibility(visibility);
        }
    }

    /**
     * Any value other than VISIBLE is passed to PlayerUtils as false, so INVISIBLE and GONE are
     * not told apart here. As with the multi-line view, only a real change to VISIBLE fades in.
     */
    public void setMiniLyricVisibility(int visibility) {
        boolean visibilityChanged = miniLyricView.getVisibility() != visibility;
        if (visibilityChanged) {
            PlayerUtils.setViewsVisible(visibility == View.VISIBLE, new View[]{miniLyricView});
            if (visibility == View.VISIBLE) {
                miniLyricView.clearAnimation();
                miniLyricView.startAnimation(fadeInAnimation);
            }
        }
    }
    
    public void setMiniLyricTitle(int visibility) {
        if (miniLyricTitle != null) {
            miniLyricTitle.setVisibility(visibility);
        }
    }


    /**
     * True between onAttachedToWindow and onDetachedFromWindow.
     */
    boolean attachedToWindow = false;

	/**
	 * Takes View visibility constants for the multi-line view, its title, the single-line view and
	 * its title. First it copies PlayerScrollableController.lyricTopMargin, truncated to int, into
	 * the multi-line view's top margin when its params support margins; a value of 123.7 becomes
	 * 123. The params object is edited in place.
	 */
	public void updateLyricStatus(int slideLyricVis, int slideLyricTitleVis, int miniLyricVis, int miniLyricTitleVis) {

		if(slideLyricView.getLayoutParams() instanceof MarginLayoutParams){
			if(((MarginLayoutParams)slideLyricView.getLayoutParams()).topMargin != (int)PlayerScrollableController.lyricTopMargin){
				((MarginLayoutParams)slideLyricView.getLayoutParams()).topMargin = (int)PlayerScrollableController.lyricTopMargin;
			}
		}
		
		FxLog.d("updateLyrStatus "+" slideVisibility= " + slideLyricVis + "  miniVisibility = " + miniLyricVis);
		setSlideLyricVisibility(slideLyricVis);
		setMiniLyricVisibility(miniLyricVis);
		setSlideLyricTitle(slideLyricTitleVis);
		setMiniLyricTitle(miniLyricTitleVis);
		
		// Runs after every switch. The body is empty, so a subclass can override it to react.
		onLyricStatusUpdated();
	}

    public void onLyricStatusUpdated() {
    }
    
    /**
     * Applies one highlight color to both renderers. Each setter invalidates its renderer so the
     * new color is drawn.
     */
    public void setTextHighLightColor(int color) {
    	setSlideLyricFontColor(color);
    	setSlideMiniLyricFontColor(color);
    }
    
    public void setSlideLyricFontColor(int color) {
        slideLyricView.setTextHighLightColor(color);
        slideLyricView.invalidate();
    }
    
    public void setSlideMiniLyricFontColor(int color) {
        miniLyricView.setTextHighLightColor(color);
        miniLyricView.invalidate();
    }
    
    public void setTextSize(float size) {
    	setSlideLyricTextSize(size);
    	setSlideMiniLyricTextSize(size);
    }
    
    /**
     * size is truncated to whole pixels. Translation and transliteration lines are 2dp smaller, so
     * at density 2.0 a size of 48.9 gives 48 for the main line and 44 for the others.
     */
    public void setSlideLyricTextSize(float size) {
        slideLyricView.setTextSize((int) size);
        slideLyricView.setTranslationTextSize((int) size - DisplayUtil.dipToPx(getContext(), 2));
        slideLyricView.setTransliterationTextSize((int) size - DisplayUtil.dipToPx(getContext(), 2));
    }
    
    public void setSlideLyricRowMargin(float size) {
    }
    
    public void setSlideMiniLyricRowMargin(float size) {
    }
    
    /**
     * Null-checked, unlike the multi-line setter above, which assumes initViews has run.
     */
    public void setSlideMiniLyricTextSize(float size) {
        if (miniLyricView != null) {
            miniLyricView.setTextSize((int) size);
        }
    }

	public View getLyricFailView(){
		return lyricFailLayout;
	}

	/**
	 * Returns whichever renderer is really on screen, checking the multi-line view first. isShown
	 * also checks ancestors, so if this layout is hidden or detached the multi-line view is
	 * returned as a fallback.
	 */
	public View getLyricView(){
		if(slideLyricView.isShown()){
			return slideLyricView;
		}
		if(miniLyricView.isShown()){
			return miniLyricView;
		}
		return slideLyricView;
	}
    

    
    /**
     * Returns {top y in window coordinates, height} of the multi-line view. The height is 0 until
     * the first layout pass.
     */
    public int[] getSlideLyricViewPos() {
        int[] location = new int[2];
        slideLyricView.getLocationInWindow(location);
        int height = slideLyricView.getHeight();
        return new int[] {
                location[1], height
        };
    }
    
    
    
    public BaseLyricView getSlideLyricView() {
        return slideLyricView;
    }
    
    public BaseLyricView getMiniLyricView() {
        return miniLyricView;
    }

	public void setLyricDataLoadListener(BaseLyricView.OnLyricDataLoadListener musicListener) {
		slideLyricView.setOnLyricDataLoadListener(musicListener);
	}

	public void setLyricHeaderMessage(String text) {
		slideLyricView.setHeaderText(text);
	}

	public void setLyricHeaderClickListener(MultipleLineLyricView.OnHeaderItemClickListener listener) {
		slideLyricView.setOnHeaderItemClickListener(listener);
	}


	public void setLyricHeaderMessageVisible(boolean isVisible) {
		slideLyricView.setHeaderVisible(isVisible);
	}
	
	public void setLyricFooterMessage(String text) {
		slideLyricView.setFooterText(text);
	}

    
    public int getSlideLyricViewHeight() {
    	return slideLyricView.getHeight();
    }
    
    public List<LyricTextType> getLyricCanUseType() {
    	return slideLyricView.getCanUseType();
    }
    
    public void setLanguage(LyricTextType lyricTextType){
    	slideLyricView.setLanguage(lyricTextType);
    }


	private GestureDetector gestureDetector;
	private boolean gestureDetectorEnabled;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Tap detection takes over only when enabled and CC mode is off; otherwise the plain
		// RelativeLayout handling applies.
		if (gestureDetectorEnabled && !PlayerSettings.isCcEnabled()) {
			boolean ret = false;
			if (gestureDetector != null) {
				ret = gestureDetector.onTouchEvent(event);
			}
			if (ret) {
				return true;
			}
			// Claim the gesture on ACTION_DOWN so the following events reach the detector
			return (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN;
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Off by default, so until this is called with true, touches never reach the gesture detector.
	 */
	public void setGestureDetectorEnable(boolean enable) {
		gestureDetectorEnabled = enable;
	}

}
