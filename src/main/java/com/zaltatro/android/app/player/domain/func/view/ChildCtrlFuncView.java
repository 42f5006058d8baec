/*
 * Builds the player page's control strip. The constructor inflates the layout, and findViews binds
 * and styles the seek bar, play, previous/next, loop, shuffle and mask views; callers then attach
 * listeners and switch button modes through the public setters. Previous/next exist as two pairs,
 * repeating buttons and plain image buttons, and setPrevAndNextBtnVisible shows one pair while
 * hiding the other. The entry, appear and disappear animations are built together on first request
 * and then reused. Each measure pass posts the strip and play-button heights on the EventBus, and
 * a weakly held handler removes a floating tip view when it receives message 1.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.android.app.player.comment.views.TransableFrameLayout;
import com.zaltatro.android.app.player.comment.views.TransableLinearLayout;
import com.zaltatro.android.app.player.domain.func.data.PlayerCtrlHeightEvent;
import com.zaltatro.android.app.player.domain.func.view.shadowview.ShadowViewUtils;
import com.zaltatro.android.app.player.widget.PlayerCircleButton;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.common.widget.CtrlRepeatingBtn;
import com.zaltatro.android.netmusic.radio.runner.GpsHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.utils.BackgroundDrawableBuilder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGSeekBar;
import android.support.percent.PercentRelativeLayout;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildCtrlFuncView extends PercentRelativeLayout {
    public View topView;
    public View loopButton;
    public View shuffleButton;
    public View extraView;
    public View bottomView;
    public KGSeekBar seekBar;
    public ImageView albumImage;
    public TextView titleText;
    public TextView durationText;
    public PlayerCircleButton playButton;
    /**
     * The repeating pair is the one shown by setPrevAndNextBtnStatus; the plain
     * prevButton/nextButton pair is the one shown by setRadioPrevBtnStatus.
     */
    public CtrlRepeatingBtn nextRepeatButton, prevRepeatButton;
    public PlayerImageButton prevButton, nextButton, optionButton, modeButton;

    public TransableLinearLayout controlLayout = null;
    public TransableFrameLayout maskFrame = null;
    public ImageView logoImage = null;
    private ShapeDrawable roundRectDrawable;
    private int btnColor;
    /**
     * Held until setRadioPrevBtnStatus(true) attaches it to prevButton; setting it afterwards does
     * not reach a button that is already in trash mode.
     */
    private View.OnLongClickListener trashCanLongClickListener;
    private TextView floatTipView = null;
    private WindowManager windowManager;
    /**
     * Cleared by removeFloatView before it tries to remove the tip view.
     */
    private boolean isShowing;
    private ViewHandler handler;
    private TextView playingSpeedText = null;
    private LinearLayout bottomLayout = null;
    private View containerView;
    /**
     * Set to true at the end of findViews, which the constructor calls, so it is true once
     * construction finishes.
     */
    private boolean isInitialized;
    private AnimationSet entryAnimSet;
    private AnimationSet appearAnimSet, disappearAnimSet;

    public ChildCtrlFuncView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads a JSON config string and picks the icon from its "WhichGarbage" field. A value of 0
     * selects e1p; 1, any other number or a missing field (the optInt default is 1) selects e1q. A
     * string that fails to parse is logged and also yields e1q.
     */
    public static int getIconUnlikeResId() {
        int resId = R.drawable.e1q;
        String iconSwichKey = ConfigManager.getInstance().getString(ConfigKeys.UNLIKE_ICON_CONFIG);

        try {
            JSONObject jo = new JSONObject(iconSwichKey);
            int icon_switch = jo.optInt("WhichGarbage", 1);
            switch (icon_switch) {
                case 0:
                    resId = R.drawable.e1p;
                    break;
                case 1:
                default:
                    resId = R.drawable.e1q;
                    break;
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

        return resId;
    }

    /**
     * Applies the same shadow flag to the title, duration, logo, mode, option, album and seek bar
     * views; the play and previous/next buttons are not included.
     */
    public void setShadowView(boolean needShadow) {
        ShadowViewUtils.setShadow(titleText, needShadow);
        ShadowViewUtils.setShadow(durationText, needShadow);
        ShadowViewUtils.setShadow(logoImage, needShadow);
        ShadowViewUtils.setShadow(modeButton, needShadow);
        ShadowViewUtils.setShadow(optionButton, needShadow);
        ShadowViewUtils.setShadow(albumImage, needShadow);
        ShadowViewUtils.setShadow(seekBar, needShadow);
    }


    public ChildCtrlFuncView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attachToRoot is true, so the layout's children become children of this view; this must
        // happen before findViews, whose lookups search this view.
        LayoutInflater.from(getContext()).inflate(R.layout.fq, this, true);

        findViews();

        // Draws this view in a software layer instead of a hardware one.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void findViews() {

        topView = findViewById(R.id.csz);

        loopButton = findViewById(R.id.cr7);

        seekBar = (KGSeekBar) findViewById(R.id.csy);

        albumImage = (ImageView) findViewById(R.id.cr8);
        bottomView = findViewById(R.id.cra);
        optionButton = (PlayerImageButton) findViewById(R.id.f63);

        durationText = (TextView) findViewById(R.id.cti);
        playButton = (PlayerCircleButton) findViewById(R.id.crd);

        // 播放按钮背景：圆角 + 皮肤控件色
        BackgroundDrawableBuilder.create().setCornerRadiusDp(60)
                .setSolidColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET))
                .applyTo(playButton);

        titleText = (TextView) findViewById(R.id.coo);
        prevRepeatButton = (CtrlRepeatingBtn) findViewById(R.id.crc);
        prevRepeatButton.setContentDescription("上一首");

        nextRepeatButton = (CtrlRepeatingBtn) findViewById(R.id.crb);
        nextRepeatButton.setContentDescription("下一首");

        prevButton = (PlayerImageButton) findViewById(R.id.csl);
        prevButton.setContentDescription("上一首");

        nextButton = (PlayerImageButton) findViewById(R.id.csk);
        nextButton.setContentDescription("下一首");
        extraView = findViewById(R.id.crm);
        shuffleButton = findViewById(R.id.cob);
        modeButton = (PlayerImageButton) findViewById(R.id.f64);

        // Seek bar setup: the base style is applied first, then the thumb colour is corrected, and
        // the climax point is placed at 0 percent.
        seekBar.initStyle();
        seekBar.correctThumbColor();
        seekBar.setClimaxPointPosPercentage(0);

        seekBar.setFocusable(true);
        // The custom point radius is 2 dp converted to pixels for the current screen density.
        seekBar.setCustomPointRadius(DisplayUtils.dpToPx(2f));

        controlLayout = (TransableLinearLayout) findViewById(R.id.f68);
        playingSpeedText = (TextView) findViewById(R.id.e2u);
        containerView = findViewById(R.id.f69);
        bottomLayout = (LinearLayout) findViewById(R.id.f67);
        maskFrame = (TransableFrameLayout) findViewById(R.id.f65);
        logoImage = (ImageView) findViewById(R.id.f66);
        isInitialized = true;
        // Created last, after every child lookup has finished.
        handler = new ViewHandler(this);
    }

    /**
     * One listener serves every control, so it has to tell the sources apart itself, for example
     * by view id.
     */
    public void setFuncViewClickListener(OnClickListener listener) {

        if (DebugLog.DEBUG) {
            DebugLog.debug("zlx_dev8", "Ctrl Func View setOnClickListener");
        }

        loopButton.setOnClickListener(listener);
        shuffleButton.setOnClickListener(listener);
        bottomView.setOnClickListener(listener);
        playButton.setOnClickListener(listener);

        prevRepeatButton.setOnClickListener(listener);
        nextRepeatButton.setOnClickListener(listener);

        prevButton.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);

        // The mask frame shares the listener, so taps on the mask reach the same handler as taps
        // on the buttons.
        maskFrame.setOnClickListener(listener);
    }

    /**
     * Stores the colour in btnColor. The rounded drawable is recoloured only while isInitialized
     * is false, and findViews sets it to true during construction.
     */
    public void setBtnColor(int color) {
        if (!isInitialized) {
            setRoundRectColor(color);
        }
        btnColor = color;
    }

    public void setSeekBarPoints(float qualityPoint, float beatPoint) {
        seekBar.setPointPositions(qualityPoint, beatPoint, true);
    }

    public void setPlayingSpeedText(String text) {
        if (playingSpeedText != null) {
            playingSpeedText.setText(text);
        }
    }

    public void setDisEnableDragSeekBar(boolean disable) {
        seekBar.setDisableTapAndDrag(disable);
    }

    public void setOnUnableTapCallback(Runnable r) {
        seekBar.setOnUnableTapCallback(r);
    }


    /**
     * 设置上一首和下一首按钮的图标，并显示这两个按钮
     *
     * @param isTrash 为true时使用垃圾桶样式的图标
     */
    public void setPrevAndNextBtnStatus(boolean isTrash) {
        // isTrash only selects the icons (trash icons e1n/e1o or the plain previous/next icons);
        // it does not affect which pair is shown.
        prevRepeatButton.setImageResource(isTrash ? R.drawable.e1n : R.drawable.d8e);
        nextRepeatButton.setImageResource(isTrash ? R.drawable.e1o : R.drawable.d8c);
        // Passing false shows the repeating pair and hides the plain pair, whatever isTrash was.
        setPrevAndNextBtnVisible(false);
    }

    /**
     * 设置播放按钮长按监听器
     */
    public void setOnPlayBtnLongClickListener(OnLongClickListener longClickListener) {
        if (playButton != null) {
            playButton.setOnLongClickListener(longClickListener);

        }
    }

    /**
     * 设置电台上一首按钮为垃圾桶或上一首。
     *
     * @param isTrash 为true时显示为垃圾桶
     */
    public void setRadioPrevBtnStatus(boolean isTrash) {
        // In trash mode the icon comes from getIconUnlikeResId, so the config decides which trash
        // image appears.
        prevButton.setImageResource(isTrash ? getIconUnlikeResId() : R.drawable.d8e);
        // Passing true swaps to the plain prevButton/nextButton pair and hides the repeating pair.
        setPrevAndNextBtnVisible(true);
        // Resets alpha and drawable state so the button looks active, whatever an earlier state
        // left behind.
        prevButton.setAlpha(1f);
        prevButton.setDrawableState(true);
        // Long press is wired only in trash mode, using whatever setRadioTrashCanOnLongClick
        // stored before this call; otherwise it is cleared with null.
        prevButton.setOnLongClickListener(isTrash ? trashCanLongClickListener : null);
        prevButton.setContentDescription(isTrash
                ? getContext().getString(com.zaltatro.common.R.string.accessibility_unrec_anymore)
                : getContext().getString(com.zaltatro.common.R.string.accessibility_play_prev));

    }

    public void setRadioTrashCanOnLongClick(OnLongClickListener onLongClickListener) {
        trashCanLongClickListener = onLongClickListener;
    }

    /**
     * true shows the plain pair and hides the repeating pair; false does the reverse. The
     * parameter name does not describe this.
     */
    public void setPrevAndNextBtnVisible(boolean isTrash) {
        prevButton.setVisibility(isTrash ? VISIBLE : GONE);
        nextButton.setVisibility(isTrash ? VISIBLE : GONE);
        prevRepeatButton.setVisibility(isTrash ? GONE : VISIBLE);
        nextRepeatButton.setVisibility(isTrash ? GONE : VISIBLE);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        seekBar.setOnSeekBarChangeListener(l);
    }

    public void setAudioClimaxPointClickListener(KGSeekBar.onAudioClimaxPointClickListener listener) {
        seekBar.setAudioClimaxPointClickListener(listener);
    }

    /**
     * Builds a filled rounded rectangle. All eight outer radii (an x and a y value for each of the
     * four corners) are 2 dp, and there is no inner cut-out.
     */
    private ShapeDrawable getRoundRectShapDrawable() {
        int offset = DisplayUtils.dip2px(getContext(), 2f);
        float[] roundRect = {offset, offset, offset, offset, offset, offset, offset, offset};
        RoundRectShape roundRectShape = new RoundRectShape(roundRect, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    private void setRoundRectColor(int color) {
        // Dereferences roundRectDrawable, so it needs a drawable assigned before it is called.
        roundRectDrawable.getPaint().setColor(color);
    }

    /**
     * Keeps only a WeakReference to the view, so queued messages do not keep a detached view
     * alive.
     */
    static class ViewHandler extends SafeHandler {
        WeakReference<ChildCtrlFuncView> viewRef;

        public ViewHandler(ChildCtrlFuncView view) {
            viewRef = new WeakReference<ChildCtrlFuncView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ChildCtrlFuncView view = viewRef.get();
            // The view has already been collected, so the message is dropped.
            if (view == null) return;

            switch (msg.what) {
                // Message 1 removes the floating tip view; other codes are ignored.
                case 1:
                    view.removeFloatView();
                    break;
            }
        }
    }

    public void removeFloatView() {
        try {
            // The flag is cleared before the call, so it reads false even when the removal throws.
            isShowing = false;
            windowManager.removeViewImmediate(floatTipView);
        } catch (Throwable t) {
            GpsHelper.logThrowable("torahlog fatal", t);
        }
    }

    private void initAnimations() {
        // All three sets are built together, so one check on entryAnimSet stands for all of them.
        if (entryAnimSet != null) return;

        entryAnimSet = new AnimationSet(true);
        // Three wobble cycles of 400 ms each. In cycle i the view tilts 0 to -15° during 400i to
        // 400i+100 ms, swings -15° to 15° during 400i+100 to 400i+300, and returns to 0° during
        // 400i+300 to 400i+400. For i=2 that is 800, 900 and 1100 to 1200 ms. Every rotation
        // pivots at the horizontal centre and 10% down from the top.
        for (int i = 0; i < 3; i++) {
            RotateAnimation rotateAnimation1 = new RotateAnimation(
                    0f, -15f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.1f);
            rotateAnimation1.setDuration(100);
            rotateAnimation1.setStartOffset(100 * i * 4);

            RotateAnimation rotateAnimation2 = new RotateAnimation(
                    -15f, 15f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.1f);
            rotateAnimation2.setDuration(200);
            rotateAnimation2.setStartOffset(100 * (i * 4 + 1));

            RotateAnimation rotateAnimation3 = new RotateAnimation(
                    15f, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.1f);
            rotateAnimation3.setDuration(100);
            rotateAnimation3.setStartOffset(100 * (i * 4 + 3));

            entryAnimSet.addAnimation(rotateAnimation1);
            entryAnimSet.addAnimation(rotateAnimation2);
            entryAnimSet.addAnimation(rotateAnimation3);
        }
        // The set was created with shareInterpolator true, so this linear interpolator drives
        // every rotation in it.
        entryAnimSet.setInterpolator(new LinearInterpolator());


        appearAnimSet = new AnimationSet(true);
        AlphaAnimation alphaIn = new AlphaAnimation(0f, 1.0f);
        // Moves from 30 px below the final position up to it while fading in.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 30, 0);
        appearAnimSet.addAnimation(alphaIn);
        appearAnimSet.addAnimation(translateAnimation);
        appearAnimSet.setDuration(200);

        // 4 × 300 = 1200 ms, the moment the third wobble ends (start offset 1100 + duration 100),
        // so the appear motion begins right after the wobble.
        appearAnimSet.setStartOffset(4 * 300);
        // fillAfter keeps the final opaque, in-place state when the animation ends instead of
        // snapping back.
        appearAnimSet.setFillAfter(true);
        appearAnimSet.setInterpolator(new LinearInterpolator());

        disappearAnimSet = new AnimationSet(true);
        AlphaAnimation entryAlphaOutAnimation = new AlphaAnimation(1.0f, 0f);
        // Moves 30 px upward while fading out. This set has no start offset, so it runs as soon as
        // it is started.
        TranslateAnimation translateAnimation5 = new TranslateAnimation(0, 0, 0, -30);
        disappearAnimSet.addAnimation(entryAlphaOutAnimation);
        disappearAnimSet.addAnimation(translateAnimation5);
        disappearAnimSet.setDuration(200);
        disappearAnimSet.setInterpolator(new LinearInterpolator());
    }

    /**
     * The three getters each build the animations on first use and hand back the same instances on
     * later calls.
     */
    public AnimationSet getEntryAnim() {
        if (entryAnimSet == null) {
            initAnimations();
        }
        return entryAnimSet;
    }

    public AnimationSet getApearAnim() {
        if (appearAnimSet == null) {
            initAnimations();
        }
        return appearAnimSet;
    }

    public AnimationSet getDisapearAnim() {
        if (disappearAnimSet == null) {
            initAnimations();
        }
        return disappearAnimSet;
    }

    public View getSpeedEntryView() {
        return playingSpeedText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(playButton!=null){
            // getHeight reports the size from the previous layout, so early passes can see 0;
            // postHeightEvent drops those.
            postHeightEvent(getHeight(),playButton.getHeight());
        }
    }

    public static void postHeightEvent(int containerHeight, int playerHeight){
        // A zero height means a value that is not known yet, so nothing is posted.
        if (containerHeight == 0 || playerHeight == 0) return;
        EventBus.getDefault().post(new PlayerCtrlHeightEvent(containerHeight, playerHeight));
    }
}
