/*
 * A RelativeLayout that hosts an FAStreamSurfaceView and sizes itself to the video in onMeasure.
 * It picks a portrait or horizontal rule from streamType, then within the horizontal rule from
 * orientation and the known video ratio. It writes the result into its MarginLayoutParams before
 * measuring its children exactly. Screen sides are read once at construction from
 * StreamDataSource, and a ScreenSizeProvider can override the display size. Size and layout
 * changes are passed on to LayoutListeners. A stream given to setStream goes to the main surface
 * view, which binds rendering when its surface changes.
 */
package com.zaltatro.fanxing.allinone.base.fastream.agent.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.zaltatro.fanxing.allinone.base.fastream.agent.stream.LiveStream;
import com.zaltatro.fanxing.allinone.base.fastream.geometry.Region2;
import com.zaltatro.fanxing.allinone.base.fastream.geometry.Viewport;
import com.zaltatro.fanxing.allinone.base.fastream.service.ServiceHub;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.util.AspectLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制的 SurfaceView，会根据视频流的不同，作自适应处理。
 * <p>
 * 1.视频宽高未知时，会按照默认视频比例作调整
 * <p>
 * 2.布局类型，需要根据不同的业务需要设置
 */
public class FAStreamPlayerView extends RelativeLayout {

    /**
     * A value of 2 selects the portrait layout; any other value uses the horizontal layout.
     */
    private int streamType = 1;
    /**
     * Only used in the horizontal, non-landscape, wide-video branch without a landscape room. A
     * value of 0 places the video below the header; any other value centres it vertically.
     */
    private int layoutType;
    private ScreenSizeProvider screenSizeProvider;
    /**
     * A value of 0 means no provider value, and the getters then fall back to screenShortSide and
     * screenLongSide.
     */
    private int displayWidth = 0;
    private int displayHeight = 0;
    private int screenShortSide;
    private int screenLongSide;
    /**
     * The larger of two further display queries; landscape layout uses it as the long side before
     * the navigation bar is subtracted.
     */
    private int screenMaxSide;
    private FAStreamSurfaceView floatSurfaceView;
    private FAStreamSurfaceView defaultSurfaceView;
    /**
     * All calls to getSurface, getHolder and setStream go through this view; the constructor
     * points it at defaultSurfaceView.
     */
    private FAStreamSurfaceView mainSurfaceView;
    protected List<LayoutListener> listeners = new ArrayList<>();//监听该 StreamView 尺寸变化的监听者
    protected StreamDataSource displayHelper = ServiceHub.getInstance().getNetworkModule();

    private int layoutWidth;//宽 px
    private int layoutHeight;//高 px
    private int horizontalTopMargin;
    /**
     * Zero or negative means the size is unknown, and each layout then falls back to a default
     * ratio.
     */
    private float videoWidth;//视频宽 px
    private float videoHeight;//视频高 px
    private boolean landscape;
    private boolean floatMode;
    protected LiveStream stream;


    public FAStreamPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int screenWidth = displayHelper.getContextInfo(context);
        int screenHeight = displayHelper.queryIf(context);
        int sHeight = displayHelper.queryFor(context);
        int fullHeight = displayHelper.queryInt(context);
        // min/max makes these values independent of the orientation at construction time.
        screenShortSide = Math.min(screenWidth, screenHeight);
        screenLongSide = Math.max(screenHeight, screenWidth);
        screenMaxSide = Math.max(sHeight, fullHeight);
        defaultSurfaceView = new FAStreamSurfaceView(context);
        defaultSurfaceView.setZOrderMediaOverlay(true);
        mainSurfaceView = defaultSurfaceView;
        // -1 is MATCH_PARENT, so the surface view fills this layout in both directions.
        addView(mainSurfaceView, -1, -1);
    }

    /**
     * 为 FAStreamPlayerView 设置一个屏幕尺寸提供者，非必需方法。
     * <p>
     * 设置后，在计算画面尺寸时，会优先使用其提供的值。
     *
     * @param screenSizeProvider size provider
     */
    public void setScreenSizeProvider(ScreenSizeProvider screenSizeProvider) {
        this.screenSizeProvider = screenSizeProvider;
        displayHeight = 0;
        displayWidth = 0;
    }

    private int getDisplayHeight() {
        // Recomputed on every call, so a provider that returns a new value is picked up on the
        // next measure.
        updateDisplaySize();
        return displayHeight > 0
                ? displayHeight
                : screenLongSide;
    }

    private int getDisplayWidth() {
        updateDisplaySize();
        return displayWidth > 0
                ? displayWidth
                : screenShortSide;
    }

    private void updateDisplaySize() {
        if (screenSizeProvider != null && screenSizeProvider.getScreenWidth() > 0) {
            // The provider value and the context width are sorted into short and long sides. For
            // example, a provider value of 2200 and a context width of 1080 give displayWidth 1080
            // and displayHeight 2200.
            int height = screenSizeProvider.getScreenWidth();
            int width = displayHelper.getContextInfo(getContext());
            displayWidth = Math.min(width, height);
            displayHeight = Math.max(height, width);
        } else {
            // With no provider, or a provider returning 0 or less, both values are reset so the
            // getters use the constructor's screen sides.
            displayWidth = displayHeight = 0;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Assumes the parent supplies MarginLayoutParams; the margins computed below are written
        // into them.
        MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();

        if (streamType == 2) {
            setVerticalSurfaceViewLayout(layoutParams);
        } else {
            setHorizontalSurfaceViewLayout(layoutParams);
        }
        // 按计算出的尺寸精确测量
        super.onMeasure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Listeners hear about layout only when the bounds actually changed.
        if (changed) {
            dispatchLayoutChanged(new Region2(l, t, r, b));
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // landscape is taken from the configuration at construction and updated here on each
        // configuration change.
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The Viewport is built with the old size first and the new size second.
        dispatchSizeChanged(new Viewport(oldw, oldh, w, h));
    }

    /**
     * 负责竖屏直播流的布局调整
     */
    private void setVerticalSurfaceViewLayout(MarginLayoutParams lp) {
        int parentWidth = getDisplayWidth();
        int parentHeight = getDisplayHeight();

        float finalWidth = videoWidth;
        float finalHeight = videoHeight;

        boolean informativeHWRatio = finalHeight > 0 && finalWidth > 0;//视频宽高是否已知
        if (informativeHWRatio) {
            // The result is read as left, top, width and height.
            float[] frame = AspectLayout.computeFitRect(2, parentWidth, parentHeight, finalWidth, finalHeight);
            layoutWidth = (int) frame[2];
            layoutHeight = (int) frame[3];
            lp.leftMargin = (int) frame[0];
            lp.topMargin = (int) frame[1];
        } else {
            // With unknown size the view covers the display at 9:16 and may overflow it. For
            // 1080x2200, the ratio 0.49 is below 0.5625, so the height is filled: height 2200,
            // width 1237 and left margin (1080-1237)/2 = -78, which crops both sides.
            float surfaceRatio = parentWidth * 1.0f / parentHeight;
            float videoSizeRatio = 9.0f / 16.0f;
            if (surfaceRatio > videoSizeRatio) {
                //填充宽
                layoutWidth = parentWidth;
                layoutHeight = (int) (layoutWidth * 16.0f / 9);
            } else {
                //填充高
                layoutHeight = parentHeight;
                layoutWidth = (int) (layoutHeight * 9.0f / 16);
            }
            lp.leftMargin = (parentWidth - layoutWidth) / 2;
            lp.topMargin = (parentHeight - layoutHeight) / 2;
        }

        setMeasuredDimension(layoutWidth, layoutHeight);
        setLayoutParams(lp);
    }

    /**
     * 负责横屏直播流的布局调整
     */
    private void setHorizontalSurfaceViewLayout(MarginLayoutParams lp) {
        Context context = getContext();
        int topMargin = 0;
        int leftMargin = 0;

        boolean landscapeRoom;
        // For a type-1 stream with a positive roomId the per-room check decides. Otherwise the
        // global flag decides. The result matters only in the portrait wide-video branch.
        if (stream != null) {
            landscapeRoom = stream.getStreamType() == 1 && stream.getRoomId() > 0
                    ? displayHelper.checkLimit(stream.getRoomId())
                    : displayHelper.isReturnEnabled();
        } else {
            landscapeRoom = this.displayHelper.isReturnEnabled();
        }

        // Fits into an area screenHeight wide and screenWidth tall. With 2200 and 1080, a
        // 1920x1080 video (scale 0.5625 >= 0.49) gets 1920x1080 with left margin 140. With unknown
        // video size the default 16:9 ratio is assumed.
        if (landscape) {
            int screenHeight = screenMaxSide;

            // 在 Activity 中且有导航栏时，扣除导航栏高度
            if (getContext() instanceof Activity && displayHelper.isTryEnabled(getContext())) {
                screenHeight -= displayHelper.readBytes(getContext());
            }
            final int screenWidth = displayHelper.queryNew(getContext());
            float scale = videoHeight > 0 && videoWidth > 0 ? videoHeight / videoWidth : 9.0f / 16.0f;
            if (scale >= (float) screenWidth / screenHeight) {
                layoutHeight = screenWidth;
                layoutWidth = (int) (screenWidth / scale);
                leftMargin = (screenHeight - layoutWidth) / 2;
            } else {
                layoutWidth = screenHeight;
                layoutHeight = (int) (screenHeight * scale);
                topMargin = (screenWidth - layoutHeight) / 2;
            }
        } else {
            boolean informativeHWRatio = videoHeight > 0 && videoWidth > 0;
            // Wide means a known ratio below 3:4. For example, 1920x1080 gives 0.5625 and counts
            // as wide, while 640x480 gives exactly 0.75 and does not.
            boolean extreme = informativeHWRatio && videoHeight / videoWidth < 0.75f;
            if (extreme) {
                if (landscapeRoom) {
                    //填充宽
                    float width = getDisplayWidth();
                    // The fit box is the display width by three quarters of it; for example, 1080
                    // gives 1080x810.
                    float height = width * 3 / 4;
                    float[] frame = AspectLayout.computeFitRect(5, width, height, videoWidth, videoHeight);
                    layoutWidth = (int) frame[2];
                    layoutHeight = (int) frame[3];
                    // A positive horizontalTopMargin wins. Otherwise the margin is the header
                    // height: a dimension resource, plus adjustContext(context, 10), plus
                    // countCase. The same formula appears in the two branches below.
                    topMargin = horizontalTopMargin > 0 ? horizontalTopMargin : (int) context.getResources().getDimension(displayHelper.getPublicCount()) + displayHelper.adjustContext(context, 10) + displayHelper.countCase(context);
                    leftMargin = (int) frame[0];
                } else {
                    layoutWidth = getDisplayWidth();
                    // Full width, with the height taken from the video ratio; for example, 1080 at
                    // 0.5625 gives 607.
                    layoutHeight = (int) (layoutWidth * (videoHeight / videoWidth));
                    if (layoutType == 0) {
                        topMargin = horizontalTopMargin > 0 ? horizontalTopMargin : (int) getResources().getDimension(displayHelper.getPublicCount()) + displayHelper.adjustContext(context, 10) + displayHelper.countCase(context);
                        if (!displayHelper.isStaticEnabled()) {
                            // Centres the video inside the 3:4 box below the header. For example,
                            // (1080*3/4 - 607)/2 = 101.5, which truncates to 101 extra pixels.
                            topMargin += (int) (((layoutWidth) * 3 / 4.0 - layoutHeight) / 2.0);
                        }
                    } else {
                        // Centres against the height from queryFor using integer division, which
                        // is negative if the video is taller than that height.
                        topMargin = (displayHelper.queryFor(context) - layoutHeight);
                        topMargin /= 2;
                    }
                }
            } else {
                layoutWidth = getDisplayWidth();
                // Also used when the video size is unknown: a 4:3 box at full width, for example
                // 1080x810.
                layoutHeight = layoutWidth * 3 / 4;
                topMargin = horizontalTopMargin;
                if (topMargin <= 0) {
                    //默认值用标题栏判断
                    int headerH = 0;
                    // If the header computation throws, headerH stays 0 and the view sits at the
                    // top.
                    try {
                        headerH = (int) getContext().getResources().getDimension(displayHelper.getPublicCount()) + displayHelper.adjustContext(context, 10) + displayHelper.countCase(context);
                    } catch (Exception ignore) {
                    }
                    topMargin = headerH;
                }
            }
        }

        // leftMargin is non-zero only in the landscape and fit-rect cases; every other path resets
        // it to 0.
        lp.topMargin = topMargin;
        lp.leftMargin = leftMargin;
        setLayoutParams(lp);
        setMeasuredDimension(layoutWidth, layoutHeight);
    }

    /**
     * 视频的高宽比，视频宽高未知时返回 0
     */
    public float getContentScale() {
        // For example, 1920x1080 returns 0.5625.
        if (videoWidth > 0 && videoHeight > 0) {
            return videoHeight / videoWidth;
        } else {
            return 0;
        }
    }


    //———————————————————————————————————————————— property    ————————————————————————————————————————————

    public void setStreamType(int type) {
        // The float view is hidden only on an actual type change, but a new layout is requested
        // every time.
        if (streamType != type) {
            if (floatSurfaceView != null) {
                floatSurfaceView.setVisibility(GONE);//切换类型的时候，隐藏之前的悬浮窗
            }
        }
        this.streamType = type;
        requestLayout();
    }

    public int getStreamType() {
        return streamType;
    }

    public void setLayoutType(int type) {
        layoutType = type;
    }

    /**
     * @param margin top margin. Invalid value won't change
     */
    @SuppressWarnings("WeakerAccess")
    public void setHorizontalTopMargin(int margin) {
        // Values of 0 or less are ignored, so once a margin is set the header-height default no
        // longer applies.
        if (margin > 0) {
            horizontalTopMargin = margin;
            requestLayout();
        }
    }

    //———————————————————————————————————————设置监听    ----------------------------------------

    public interface LayoutListener {

        void onSizeChanged3(Viewport viewport);

        void onLayoutChanged(Region2 region2);
    }

    @SuppressWarnings("WeakerAccess")
    public interface ScreenSizeProvider {
        int getScreenWidth();
    }


    protected void dispatchSizeChanged(Viewport viewport) {
        // Listeners are called in list order, and the count is read once before the loop.
        int listenerCount = listeners.size();
        for (int i = 0; i < listenerCount; i++) {
            listeners.get(i).onSizeChanged3(viewport);
        }
    }

    protected void dispatchLayoutChanged(Region2 region) {
        int listenerCount = listeners.size();
        for (int i = 0; i < listenerCount; i++) {
            listeners.get(i).onLayoutChanged(region);
        }
    }

    public void setScreenOrientation(boolean portrait) {

    }


    //—————————————————————————————————————————————悬浮窗————————————————————————————————————————————

    /**
     * 设置悬浮窗的可见性
     *
     * @param visibility View.VISIBLE/View.GONE
     */
    public void setFloatViewVisibility(int visibility) {
        // Does nothing unless a float view exists and float mode is on.
        if (floatSurfaceView == null || !floatMode) {
            return;
        }
        //任何不是GONE的可见性，都由本View自己的可见性决定
        if (visibility != GONE) {
            // For example, asking for VISIBLE while this view is INVISIBLE makes the float view
            // INVISIBLE.
            visibility = getVisibility();
        }
        floatSurfaceView.setVisibility(visibility);
    }

    //————————————————————————————重载父类控制流程————————————————————————————

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // floatMode decides which single surface view mirrors this view's visibility.
        if (defaultSurfaceView != null && !floatMode) {
            defaultSurfaceView.setVisibility(visibility);
        }
        if (floatSurfaceView != null && floatMode) {
            floatSurfaceView.setVisibility(visibility);
        }
    }

    //———————————————————————————————————————————— APIs    ————————————————————————————————————————————


    public void setStream(LiveStream stream) {
        // Kept here for the room lookup in the horizontal layout, and handed to the surface view,
        // which binds it on its next surfaceChanged.
        this.stream = stream;
        if (mainSurfaceView != null) {
            mainSurfaceView.setStream(stream);
        }
    }

    public Surface getSurface() {
        return mainSurfaceView != null
                ? mainSurfaceView.getSurface()
                : null;
    }

    public LiveStream getStream() {
        return stream;
    }

    public SurfaceHolder getHolder() {
        return mainSurfaceView != null ? mainSurfaceView.getHolder() : null;
    }

    //——————————————————————————————————————overrides———————————————————————————————————————————

    @Override
    public void setBackgroundColor(int color) {
        // Goes to the default surface view instead of to super, so this layout's own background is
        // left unchanged.
        if (defaultSurfaceView != null) {
            defaultSurfaceView.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        if (defaultSurfaceView != null) {
            defaultSurfaceView.setBackgroundResource(resid);
        }
    }

}
