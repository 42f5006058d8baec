/*
 * Player cover layout that adds a square, rounded KGShaderCornerImageView beside the inherited
 * round image and picks between them by the current background style in applyCoverDrawable.
 * EventBus events move the square image: a MarginChangedEvent sets its top margin, and a
 * TopOffsetEvent either animates that margin (big square style) or shrinks the cover views about
 * their bottom edge (small square and album styles). marginTop and imageSize also place the stops
 * of the optional gradient mask painted over the children in dispatchDraw, in the colour given to
 * setColor. The layout subscribes in its constructor and on attach and unsubscribes on detach.
 */
package com.zaltatro.android.app.player.musicpage.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.player.domain.ad.entity.PlayerAdEntity;
import com.zaltatro.android.app.player.musicpage.PlayerAdCallback;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.PlayerCountBroadcaster;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.func.data.MarginChangedEvent;
import com.zaltatro.android.app.player.domain.soclip.SoclipPortraitManager;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.musicpage.event.TopOffsetEvent;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.PlayStateHolder.BackgroundStyle;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

public class PlayerRectImageLayout extends PlayerImageLayout {

    private KGShaderCornerImageView rectImageView;
    private Paint maskPaint;
    private boolean useGradientMask = false;
    private int imageSize;
    private int marginTop;
    private int targetMarginTop;
    /**
     * Reset to 0 by every MarginChangedEvent and added to positive offsets in the big-square
     * animation.
     */
    private int baseOffset;
    private int color;
    private LinearGradient gradient;
    private ValueAnimator marginAnimator;
    private View coverView;
    /**
     * The last play id, offset and style a TopOffsetEvent acted on; an identical repeat is
     * ignored.
     */
    private long lastPlayId = 0;
    private int lastOffset = 0;
    private BackgroundStyle lastImageMode = BackgroundStyle.None;
    private ValueAnimator scaleAnimator;
    /**
     * The colour at alpha 0, used as the first stop of the mask gradient.
     */
    int gradientStartColor;
    private PlayerAdEntity.ADBean cdAdEntity;

    public PlayerRectImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerRectImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rectImageView = new KGShaderCornerImageView(context);
        rectImageView.setRadius(DisplayUtils.dipToPx(20.0f));
        // Index 0 puts the square image beneath every other child, which draw after it.
        addView(rectImageView, 0,
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        // Lets onDraw run for this ViewGroup, which skips drawing by default.
        setWillNotDraw(false);
        initPaint();
        EventBus.getDefault().register(this);
    }

    /**
     * A tap on the cover goes to the callback: to bindAdData while a disc ad is set and ads are
     * enabled, else to onAdClick.
     */
    public void setRoundAlbumViewClickListener(final PlayerAdCallback callback) {
        // A null callback removes the click listener; the ad is read at tap time, so later
        // setCDADEntity or stopCdAdIfShowing calls change what a tap does.
        setOnClickListener(callback == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cdAdEntity != null && callback.isAdEnabled()) {
                    callback.bindAdData(cdAdEntity);
                } else {
                    callback.onAdClick();
                }
            }
        });
    }

    /** The ad the disc cover carries; null for none. */
    public void setCDADEntity(PlayerAdEntity.ADBean adEntity) {
        this.cdAdEntity = adEntity;
    }

    public void stopCdAdIfShowing() {
        // Only drops the stored ad, so later taps go to onAdClick.
        cdAdEntity = null;
    }

    public void setRectImageCoverView(View view) {
        this.coverView = view;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped while still registered from the constructor, since detach is the only place that
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void applyCoverDrawable(Drawable drawable, boolean formCache) {
        if (DebugLog.isDebug) {
            DebugLog.debug("PlayerRectImageLayout", "judgeShowImageView: isRoundImage=" + roundImageView.isRound());
        }

        // Big square: the cover becomes a bitmap fading toward the bottom at screen width, with
        // the image drawable cleared so only a later setColor gradient fills it.
        if (BackgroundStyle.Album_SQUARE_BIG == PlayerSettings.getCurrentStyle()) {
            rectImageView.setVisibility(VISIBLE);
            roundImageView.setVisibility(GONE);
            rectImageView.setImageDrawable(null);
            rectImageView.setBitmap(BitmapUtil.drawableToBitmap(drawable));
            roundImageView.setImageDrawable(null);
            rectImageView.setCornerType(1);
        } else if (BackgroundStyle.Album_SQUARE_SMALL == PlayerSettings.getCurrentStyle()) {
            // Small square: long audio gets the full-size fading bitmap, anything else the plain
            // drawable; the margin goes back to 0.
            rectImageView.setVisibility(VISIBLE);
            roundImageView.setVisibility(GONE);
            rectImageView.setBitmap(null);
            rectImageView.setImageDrawable(null);
            roundImageView.setImageDrawable(null);
            if (LongAudioUtils.isLongAudioPlaying()) {
                rectImageView.updateBitmap(BitmapUtil.drawableToBitmap(drawable), true);
            } else {
                rectImageView.setImageDrawable(drawable);
            }
            rectImageView.setBackground(null);
            rectImageView.setCornerType(0);
            setMarginTop(0);
        } else {
            // Other styles use the inherited round image; the layout is only forced visible when
            // the style was not refreshed and the SoclipPortraitManager render has not started.
            if(!PlayerSettings.refreshStyle() && !SoclipPortraitManager.getInstance().isRenderStarted()){
                setVisibility(VISIBLE);
            }
            super.applyCoverDrawable(drawable, formCache);
            rectImageView.setVisibility(GONE);
            roundImageView.setVisibility(VISIBLE);
            rectImageView.setBitmap(null);
            rectImageView.setBackground(null);
            rectImageView.setImageBitmap(null);
        }
        // When the style was refreshed, the max-count sticky event is posted and scales reset to 1
        // only for big square; otherwise both images reset to 1, undoing any TopOffsetEvent
        // shrink.
        if(PlayerSettings.refreshStyle()){
            PlayerCountBroadcaster.postMaxCountSticky();
            if(PlayerSettings.getCurrentStyle() == BackgroundStyle.Album_SQUARE_BIG) {
                setViewScale(rectImageView,1.0f);
                setViewScale(roundImageView,1.0f);
            }
        }else{
            setViewScale(rectImageView, 1.0f);
            setViewScale(roundImageView, 1.0f);
        }

    }

    private void createGradientBackground() {
        // 生成渐变背景
        int[] colors = {SkinColorUtils.applyAlpha(color, 0.0f), SkinColorUtils.applyAlpha(color, 0f), SkinColorUtils.applyAlpha(color, 0f), SkinColorUtils.applyAlpha(color, 0.5f), SkinColorUtils.applyAlpha(color, 1f)};
        final GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                colors);
        gd.setCornerRadius(DisplayUtils.dipToPx(20.0f));
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        rectImageView.setImageDrawable(gd);
    }

    public void setMarginTop(int marginTop) {
        // The same value returns early; a fresh view starts at 0, so setMarginTop(0) does nothing
        // there.
        if (marginTop == this.marginTop) {
            return;
        }
        this.marginTop = marginTop;
        if (marginTop != 0) {
            ((ViewGroup.MarginLayoutParams) rectImageView.getLayoutParams()).topMargin = marginTop;
            int[] screenSize = DisplayUtils.getScreenSize(KGApplication.getContext());
            // The image becomes a square of the screen's shorter side, e.g. 1080 on a 1080x2340
            // screen, and imageSize keeps it for the mask stops.
            int size = Math.min(screenSize[0], screenSize[1]);
            if (DebugLog.isDebug) {
                DebugLog.debug("PlayerRectImageLayout", "run: size=" + size);
            }
            rectImageView.getLayoutParams().height = size;
            rectImageView.getLayoutParams().width = size;
            imageSize = size;
            rectImageView.requestLayout();
        } else {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rectImageView.getLayoutParams();
            layoutParams.topMargin = marginTop;
            // Height copies width: after a non-zero margin both stay at the shorter side; while
            // width is still MATCH_PARENT the height becomes MATCH_PARENT too.
            layoutParams.height = layoutParams.width;
            rectImageView.requestLayout();
        }
    }

    private void initPaint() {
        maskPaint = new Paint();
    }

    public void setColor(int color) {
        // Only the big square style keeps the colour and rebuilds the gradient drawable; other
        // styles zero it.
        if (BackgroundStyle.Album_SQUARE_BIG == PlayerSettings.getCurrentStyle()) {
            this.color = color;
            gradientStartColor = SkinColorUtils.applyAlpha(color, 0.0f);
            createGradientBackground();
        } else {
            this.color = 0;
        }
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (DebugLog.isDebug) {
            DebugLog.debug("PlayerRectImageLayout", "onDraw: ");
        }
    }

    public void setUseGradientMask(boolean useGradientMask) {
        this.useGradientMask = useGradientMask;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the mask lies over them.
        super.dispatchDraw(canvas);
        if (useGradientMask) {
            float startGradientPreY = getStartGradientPreY();
            float middleGradientPreY = getMiddleGradientPreY();
            // From gradientStartColor at the start stop to color at the middle stop, then solid
            // colour to the bottom.
            gradient = new LinearGradient(0.0f, 0.0f, 0, getHeight(),
                    new int[]{gradientStartColor, color, color},
                    new float[]{startGradientPreY, middleGradientPreY, 1f},
                    Shader.TileMode.CLAMP);
            canvas.save();
            maskPaint.setShader(gradient);
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            canvas.restore();
            if (DebugLog.isDebug) {
                DebugLog.debug("PlayerRectImageLayout", "dispatchDraw: color=" + color + " startGradientPreY=" + startGradientPreY + " middleGradientPreY=" + middleGradientPreY);
            }
        }
    }

    private float getStartGradientPreY() {
        // Image centre over screen height: marginTop 200 and imageSize 1080 on a 2340 px screen
        // give (200 + 540) / 2340 ≈ 0.316.
        float v = ((marginTop + imageSize / 2) * 1.0f) / (DisplayUtil.getScreenHeight(getContext()));
        if (DebugLog.isDebug) {
            DebugLog.debug("PlayerRectImageLayout", "getStartGradientPreY: v=" + v);
        }
        return v;
    }

    private float getMiddleGradientPreY() {
        // Image bottom plus 21% of its size over screen height: the same numbers give (200 + 1080
        // + 226.8) / 2340 ≈ 0.644. Both stops match image positions only when this layout is as
        // tall as the screen.
        float v = (marginTop + imageSize + imageSize * 0.21f) / (DisplayUtil.getScreenHeight(getContext()));
        if (DebugLog.isDebug) {
            DebugLog.debug("PlayerRectImageLayout", "getMiddleGradientPreY: v=" + v);
        }
        return v;
    }

    /**
     * Delivered on the main thread; targetMarginTop becomes the event margin and is the base a
     * TopOffsetEvent adds its offset to.
     */
    public void onEventMainThread(MarginChangedEvent event) {
        int margin = event.getMarginTop();
        baseOffset = 0;
        targetMarginTop = margin - baseOffset;
        setMarginTop(targetMarginTop);
    }

    public void onEventMainThread(TopOffsetEvent event) {
        if (event == null) {
            return;
        }
        // Clears the sticky copy so the same offset is not delivered again to a later subscriber.
        EventBus.getDefault().removeStickyEvent(event);
        final int offset = event.offset;
        final long duration = event.duration;

        if (lastPlayId == PlaybackServiceUtil.getCurrentPlayId() && lastOffset == offset && lastImageMode == PlayStateHolder.getBackgroundStyle()) {
            return;
        }
        lastImageMode = PlayStateHolder.getBackgroundStyle();
        lastOffset = offset;
        lastPlayId = PlaybackServiceUtil.getCurrentPlayId();

        // Big square: animates the margin from its current value to targetMarginTop + offset, e.g.
        // 200 with offset -80 ends at 120; a request arriving while an animation runs is dropped.
        if (PlayStateHolder.getBackgroundStyle() == BackgroundStyle.Album_SQUARE_BIG) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (marginAnimator != null && marginAnimator.isRunning()) {
                        return;
                    }
                    int targetMarginTops = targetMarginTop + offset;
                    if (offset > 0) {
                        targetMarginTops += baseOffset;
                    }
                    marginAnimator = ValueAnimator.ofInt(marginTop, targetMarginTops).setDuration(duration);
                    marginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            setMarginTop(value);
                        }
                    });
                    marginAnimator.start();
                }
            });
        } else if (PlayStateHolder.getBackgroundStyle() == BackgroundStyle.Album_SQUARE_SMALL || PlayStateHolder.getBackgroundStyle() == BackgroundStyle.Album) {
            post(new Runnable() {
                @Override
                public void run() {
                    // No measured height yet means nothing to scale against, so the request is
                    // dropped.
                    if (rectImageView.getMeasuredHeight() == 0) {
                        return;
                    }
                    if (scaleAnimator != null && scaleAnimator.isRunning()) {
                        return;
                    }
                    // Shrinks by the offset's share of the height, always starting from 1: offset
                    // 100 on a 1000 px image gives 0.9.
                    final float toScale = 1.0f - (((float) offset) / rectImageView.getMeasuredHeight());
                    scaleAnimator = ValueAnimator.ofFloat(1.0f, toScale).setDuration(duration);
                    scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float scale = (float) animation.getAnimatedValue();
                            setViewScale(rectImageView, scale);
                            setViewScale(roundImageView, scale);
                            setViewScale(coverView, scale);
                        }
                    });
                    scaleAnimator.start();
                }
            });
        } else {
            // Any other style drops scaling at once.
            setViewScale(rectImageView, 1.0f);
            setViewScale(roundImageView, 1.0f);
            setViewScale(coverView, 1.0f);
        }
    }

    private void setViewScale(View view, float scale) {
        if (view == null) {
            return;
        }
        // A bottom-centre pivot keeps the bottom edge in place while the view shrinks; null views
        // such as an unset cover are skipped.
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight());
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
