/*
 * A tappable subscribe pill. The outer horizontal LinearLayout holds one 30dp-high container with
 * an icon, a label, and a subscriber name wrapped in two bracket views. The subscribed flag picks
 * the icon, the label, the container background and whether the name shows. While unsubscribed,
 * onDraw paints a halo behind the container that grows and fades. scheduleAnimation resets
 * playCount and posts a delayed message, RestartHandler answers each message with startAnimation,
 * and each pulse's end posts the next message, so one schedule gives at most maxPlayCount pulses,
 * 3 s apart. stopAnimation while subscribed, and detaching from the window, cancel the animator
 * and clear queued messages.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.interpolator.EaseInterpolator;
import com.zaltatro.common.font.FontManager;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.lang.ref.WeakReference;

public class NewProgramSubscibeCornerTextView extends LinearLayout {
    /**
     * Paint for the halo; onDraw overwrites its alpha from animState on every animated frame.
     */
    private Paint bgPaint;
    /**
     * Resting halo corner radius, half of the container's 30dp height, so at offset 0 the halo
     * lines up with the pill's rounded ends.
     */
    private int radius = DisplayUtils.dp2px(15);
    /**
     * Largest growth of the halo above and below at the peak of each pass; the next field is the
     * same for left and right.
     */
    private int maxOffsetY = DisplayUtils.dp2px(6);
    private int maxOffsetX = DisplayUtils.dp2px(9);
    /**
     * Halo alpha on Paint's 0 to 255 scale, fading from startAlpha to endAlpha over each pass.
     */
    private int startAlpha = 102;
    private int endAlpha = 12;
    /**
     * True from the AnimatorSet's start until its end; onDraw paints the halo only while this is
     * set.
     */
    private boolean animating = false;
    private ValueAnimator offsetYAnimator;
    private ValueAnimator offsetXAnimator;
    private ValueAnimator alphaAnimator;
    private AnimatorSet animatorSet;
    /**
     * Pulses started since the last scheduleAnimation; RestartHandler stops starting new ones once
     * this equals maxPlayCount.
     */
    public int playCount = 0;
    public int maxPlayCount = 3;
    /**
     * Set to true the first time updateText sees the subscribed state. It then blocks
     * scheduleAnimation until onDetachedFromWindow clears it, even if setSubscibed(false) is
     * called in between.
     */
    private boolean textSubscribed = false;

    /**
     * Current halo values, written by the three animator listeners and read by onDraw.
     */
    class AnimState {
        public int offsetY;
        public int offsetX;
        public int alpha;
    }

    AnimState animState = new AnimState();
    /**
     * Delivers the delayed restart messages; init creates it last, and every use is null-checked.
     */
    RestartHandler restartHandler = null;
    /**
     * Scratch params reused while init adds each child. After init it holds the last child's
     * params and this class does not read it again.
     */
    LinearLayout.LayoutParams layoutParams = null;

    /**
     * Runs one halo pulse and counts it. Each call builds fresh animators and plays them together
     * through a new AnimatorSet.
     */
    public void startAnimation() {
        playCount += 1;
        // Each listener stores its int value in animState and invalidates, so onDraw repaints the
        // halo every frame.
        offsetYAnimator = ValueAnimator.ofInt(0, maxOffsetY);
        offsetYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animState.offsetY = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        offsetXAnimator = ValueAnimator.ofInt(0, maxOffsetX);
        offsetXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animState.offsetX = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        alphaAnimator = ValueAnimator.ofInt(startAlpha, endAlpha);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animState.alpha = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the flag stops onDraw painting the halo, and invalidate erases the last
                // frame.
                animating = false;
                invalidate();
                if (restartHandler != null) {
                    // Queues the next pulse 3 s after this one ends; RestartHandler decides
                    // whether it actually runs.
                    restartHandler.sendEmptyMessageDelayed(0, 3000);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
            }
        });
        // The duration applies to each child. A repeat count of 1 makes each child play twice, so
        // one pulse lasts 2 s. For example, offsetY goes from 0 to 6dp, jumps back to 0 and grows
        // again, while alpha fades from 102 to 12 twice.
        animatorSet.setDuration(1000);
        offsetYAnimator.setRepeatCount(1);
        offsetXAnimator.setRepeatCount(1);
        alphaAnimator.setRepeatCount(1);
        animatorSet.play(offsetYAnimator).with(offsetXAnimator).with(alphaAnimator);
        // One interpolator set on the AnimatorSet covers all three children, so the offsets and
        // the alpha stay in step.
        animatorSet.setInterpolator(new EaseInterpolator());
        animatorSet.start();
    }

    public NewProgramSubscibeCornerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewProgramSubscibeCornerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The halo exists only during a pulse; otherwise only the children and the container
        // background show.
        if (animating) {
            canvas.save();
            // Shifting up and left by the offsets, then widening and heightening by twice them,
            // grows the halo evenly on every side. At the peak, x runs from -9dp to the container
            // width plus 9dp, y runs from -6dp to 36dp, and the corner radius is 21dp.
            canvas.translate(-animState.offsetX, -animState.offsetY);
            bgPaint.setAlpha(animState.alpha);
            canvas.drawRoundRect(new RectF(0, 0, container.getMeasuredWidth() + animState.offsetX * 2, (radius + animState.offsetY) * 2), (radius + animState.offsetY), radius + animState.offsetY, bgPaint);
            canvas.restore();
        }
        // View.draw calls onDraw before dispatchDraw, so the halo ends up beneath the container
        // and its children.
        super.onDraw(canvas);

    }

    private void init(Context context, AttributeSet attrs) {
        // A LinearLayout skips onDraw by default; clearing this flag lets the halo be painted.
        setWillNotDraw(false);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.WHITE);
        // Equals startAlpha; onDraw resets the alpha on every animated frame anyway.
        bgPaint.setAlpha(102);
        // The container is fixed at 30dp high, which the radius field and both pill backgrounds
        // assume.
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(30));
        container = new LinearLayout(getContext());
        container.setOrientation(HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        // Side padding keeps the content clear of the rounded ends.
        container.setPadding(DisplayUtils.dp2px(10), 0, DisplayUtils.dp2px(10), 0);
        addView(container, layoutParams);
        icon = new ImageView(getContext());
        subscribeText = new TextView(getContext());
        openParenView = new TextView(getContext());
        subscriberNameView = new TextView(getContext());
        closeParenView = new TextView(getContext());

        layoutParams = new LayoutParams(DisplayUtil.dip2px(getContext(), 10), DisplayUtil.dip2px(getContext(), 10));
        container.addView(icon, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DisplayUtil.dip2px(getContext(), 2);
        container.addView(subscribeText, layoutParams);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DisplayUtil.dip2px(getContext(), 3);
        container.addView(openParenView, layoutParams);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        container.addView(subscriberNameView, layoutParams);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        container.addView(closeParenView, layoutParams);

        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        styleTextView(subscribeText, 13, R.color.skin_primary_text);
        styleTextView(openParenView, 11, R.color.skin_secondary_text);
        styleTextView(subscriberNameView, 12, R.color.skin_secondary_text);
        styleTextView(closeParenView, 11, R.color.skin_secondary_text);
        // Sets the unsubscribed icon. updateIcon, called just after, sets the same image again and
        // also fixes its 10dp size.
        icon.setImageDrawable(getTintedDrawable(R.drawable.cjl, getResources().getColor(R.color.skin_primary_text)));
        updateIcon();
        updateText();
        restartHandler = new RestartHandler(this);
    }

    /**
     * The text size is in dp rather than sp, so the system font scale does not change it.
     */
    private void styleTextView(TextView textView, int textSize, int color) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(color));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBackground();
    }

    private boolean subscribed = false;
    private String subscriberText = "";

    /**
     * Does nothing when the state is unchanged, so a first call with false changes nothing because
     * init already shows the unsubscribed look. It does not start or stop the halo itself.
     */
    public void setSubscibed(boolean subscribed) {
        if (this.subscribed == subscribed) {
            return;
        }
        this.subscribed = subscribed;
        updateIcon();
        updateText();
        updateBackground();
        updateSubscriberView();
    }

    /** Shows the subscribed pill at rest: its halo stops. */
    public void showSubscribedState() {
        // This has an effect only after setSubscibed(true) has been applied, because stopAnimation
        // checks that flag.
        stopAnimation();
    }

    /** Shows the unsubscribed pill with its halo inviting a tap. */
    public void showUnsubscribedState() {
        // Starts a new pulse cycle only if the label has not shown the subscribed state since the
        // view was attached.
        scheduleAnimation();
    }

    /**
     * Stored even while subscribed and shown once the unsubscribed state is drawn. An empty or
     * null value shows the name views with empty brackets.
     */
    public void setSubscriberText(String subscriberText) {
        this.subscriberText = subscriberText;
        updateSubscriberView();
    }

    /**
     * Changes only the container height and switches to a compact look: an 11dp label and hidden
     * brackets. A later updateSubscriberView call with subscribed false makes the brackets visible
     * again.
     */
    public void setLayoutParams(int height) {
        // The cast holds because init added the container to this LinearLayout with LinearLayout
        // params.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
        params.height = height;
        container.setLayoutParams(params);
        subscribeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        openParenView.setVisibility(GONE);
        closeParenView.setVisibility(GONE);
    }

    private int subscribedBgColor = Color.parseColor("#19FFFFFF");
    private int unsubscribedBgColor = Color.parseColor("#ffffff");

    /**
     * The radius is half of the fixed 30dp container height, so the ends are fully round whatever
     * the width.
     */
    private void setSubscribedBackground() {
        GradientDrawable normal = new GradientDrawable();
        float radius = DisplayUtils.dp2px(30) / 2.0F;
        normal.setColor(subscribedBgColor);
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setCornerRadius(radius);
        container.setBackgroundDrawable(normal);
    }

    private void setUnsubscribedBackground() {
        GradientDrawable gd = new GradientDrawable();
        float radius = DisplayUtils.dp2px(30) / 2.0F;
        gd.setColor(unsubscribedBgColor);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(radius);
        container.setBackgroundDrawable(gd);
    }

    private Drawable getTintedDrawable(int resId, int color) {
        // mutate() gives this drawable its own state, so the color filter does not tint other uses
        // of the same resource.
        Drawable tinted = KGApplication.getContext().getResources().getDrawable(resId).mutate();
        tinted.setColorFilter(SkinManager2.getInstance().getColorFilter(color));
        return tinted;
    }


    /**
     * 最左侧的icon
     */
    private ImageView icon;
    /**
     * 订阅文字
     * 未订阅 订阅
     * 订阅 已订阅
     */
    private TextView subscribeText;

    private TextView openParenView;

    private TextView subscriberNameView;

    private TextView closeParenView;

    private LinearLayout container;


    /**
     * The icon stays visible in both states; only the image, the tint and the size differ (13dp
     * when subscribed, 10dp otherwise).
     */
    private void updateIcon() {
        if (subscribed) {
            icon.setVisibility(VISIBLE);
            icon.setImageDrawable(getTintedDrawable(R.drawable.ffp, getResources().getColor(R.color.a63)));
            // The cast holds because init added the icon to the container, which is a
            // LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();
            params.width = DisplayUtil.dip2px(getContext(), 13);
            params.height = DisplayUtil.dip2px(getContext(), 13);
            icon.setLayoutParams(params);
        } else {
            icon.setVisibility(VISIBLE);
            icon.setImageDrawable(getTintedDrawable(R.drawable.cjl, getResources().getColor(R.color.skin_primary_text)));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();
            params.width = DisplayUtil.dip2px(getContext(), 10);
            params.height = DisplayUtil.dip2px(getContext(), 10);
            icon.setLayoutParams(params);
        }
    }

    /**
     * Sets the label text and color for each state; the subscribed branch also sets
     * textSubscribed.
     */
    private void updateText() {
        if (subscribed) {
            textSubscribed = true;
            subscribeText.setText("已订阅");
            subscribeText.setTextColor(Color.WHITE);
        } else {
            subscribeText.setText("订阅");
            subscribeText.setTextColor(getResources().getColor(R.color.skin_primary_text));

        }
    }

    /**
     * The name and both brackets are hidden while subscribed. Otherwise they are shown, and the
     * brackets get text only when a name is set, so an empty name leaves no bare pair of brackets.
     */
    private void updateSubscriberView() {
        if (subscribed) {
            subscriberNameView.setVisibility(GONE);
            openParenView.setVisibility(GONE);
            closeParenView.setVisibility(GONE);
        } else {
            subscriberNameView.setVisibility(VISIBLE);
            openParenView.setVisibility(VISIBLE);
            closeParenView.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(subscriberText)) {
                openParenView.setText("(");
                closeParenView.setText(")");
            } else {
                openParenView.setText("");
                closeParenView.setText("");
            }
            // The typeface is fetched from FontManager again on each update.
            subscriberNameView.setTypeface(FontManager.getInstance().getTypeface());
            subscriberNameView.setText(TextUtils.isEmpty(subscriberText) ? "" : subscriberText);
        }
    }

    public void stopAnimation() {
        if (subscribed) {//订阅就不需要动画了
            // Order matters: cancel runs onAnimationEnd, which posts a restart message, so the
            // queue is cleared after the cancel.
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            if (restartHandler != null) {
                restartHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    private void updateBackground() {
        if (subscribed) {
            setSubscribedBackground();
        } else {
            setUnsubscribedBackground();
        }
    }

    /**
     * Static with a weak reference, so delayed messages still queued do not keep a detached view
     * alive.
     */
    private static class RestartHandler extends SafeHandler {
        WeakReference<NewProgramSubscibeCornerTextView> viewRef;

        public RestartHandler(NewProgramSubscibeCornerTextView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The view has already been collected, so the message is dropped.
            if (viewRef.get() == null) {
                return;
            }
            NewProgramSubscibeCornerTextView view = viewRef.get();
            // With maxPlayCount 3: schedule sets 0, and the pulses raise it to 1, 2 and 3. The
            // message posted at the end of the third pulse then stops here. The test is equality,
            // so playCount must not pass maxPlayCount.
            if (view.playCount == view.maxPlayCount) {
                return;
            }
            view.startAnimation();
        }
    }

    /**
     * Starts a fresh cycle: it cancels any pulse, clears queued messages, resets playCount to 0
     * and posts the first pulse 3 s later. Ignored once textSubscribed is set.
     */
    public void scheduleAnimation() {
        if (textSubscribed) {
            return;
        }
        // stopAnimation does nothing unless subscribed, so the unsubscribed branch repeats the
        // cancel-then-clear steps itself.
        stopAnimation();
        if (!subscribed) {
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            if (restartHandler != null) {
                restartHandler.removeCallbacksAndMessages(null);
            }
            // The reset gives the new cycle its full maxPlayCount pulses.
            playCount = 0;
            if (restartHandler != null) {
                restartHandler.sendEmptyMessageDelayed(0, 3000);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops pulses and pending messages once the view leaves the window. Clearing
        // textSubscribed lets a reattached view schedule pulses again.
        super.onDetachedFromWindow();
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (restartHandler != null) {
            restartHandler.removeCallbacksAndMessages(null);
        }
        textSubscribed = false;
    }
}
