/*
 * A bubble made of an icon, a text label and an arrow that pops in, stays for a configured time,
 * then shrinks away and hides itself. Inflation, colors and compact sizing are applied once in the
 * constructor. Callers set the text and icon, then call startAnimation. cancelAnimation stops and
 * drops the running set.
 */
package com.zaltatro.android.app.player.toppop.comment_ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zaltatro.android.app.player.comment.data.CommentConfig;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.common.gifcomment.search.VisibilityChangedRelativeLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.view.PopupArrowView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.glide.ColorBorderTransformation;

public class CommentBottomAdView extends VisibilityChangedRelativeLayout {
    /**
     * Gets the same color as the container background so the bubble and its pointer read as one
     * shape.
     */
    PopupArrowView arrowView;
    /**
     * Holds the running show/hide sequence; it is null when nothing is running or after
     * cancelAnimation.
     */
    AnimatorSet animatorSet;
    LinearLayout container;
    ImageView iconView;
    TextView titleText;

    public CommentBottomAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    /**
     * The child views must be looked up before updateColors and applyCompactLayout run, since both
     * use them.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cq7, this, true);
        this.container = (LinearLayout) findViewById(R.id.mlw);
        this.titleText = (TextView) findViewById(R.id.mly);
        this.iconView = (ImageView) findViewById(R.id.mlx);
        this.arrowView = (PopupArrowView) findViewById(R.id.mlz);
        updateColors();
        applyCompactLayout();
    }

    /**
     * Applies only when the player density scale is 2, and then shrinks the bubble to a 32dp
     * height with 8dp side padding, a 22dp icon and 13dp text.
     */
    private void applyCompactLayout() {
        if (PlayerSettings.getDensityScale() == 2) {
            this.container.getLayoutParams().height = DisplayUtils.dpToPx(32.0f);
            this.container.requestLayout();
            LinearLayout linearLayout = this.container;
            linearLayout.setPadding(DisplayUtils.dpToPx(8.0f), this.container.getPaddingTop(), DisplayUtils.dpToPx(8.0f), this.container.getPaddingBottom());
            ViewUtils.setViewSize(this.iconView, DisplayUtils.dpToPx(22.0f), DisplayUtils.dpToPx(22.0f));
            this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        }
    }

    /**
     * Returns early if the container is null. It paints the rounded 6dp background and the arrow
     * in the same color.
     */
    public void updateColors() {
        LinearLayout linearLayout = this.container;
        if (linearLayout == null) {
            return;
        }
        GradientDrawable drawable = DrawableUtils.createGradientDrawable(getResources().getColor(R.color.b3));
        this.arrowView.setColor(getResources().getColor(R.color.b3));
        drawable.setCornerRadius(DisplayUtils.dpToPx(6.0f));
        linearLayout.setBackground(drawable);
    }

    public View getArrow() {
        return this.arrowView;
    }

    /**
     * An empty or null text falls back to a fixed default label.
     */
    public void setupText(String str) {
        if (!TextUtils.isEmpty(str)) {
            this.titleText.setText(str);
        } else {
            this.titleText.setText("歌手现身评论区");
        }
    }

    /**
     * Center-crops the image, then adds a colored border, and shows the placeholder drawable while
     * the load is pending.
     */
    public void setupIcon(String str) {
        Glide.with(getContext()).load(str).bitmapTransform(new BitmapTransformation[]{new CenterCrop(getContext()), new ColorBorderTransformation(getContext())}).placeholder(R.drawable.euk).into(this.iconView);
    }

    /**
     * Listeners are removed after cancel so nothing from the dropped set runs later. Clearing the
     * field makes a second call do nothing.
     */
    public void cancelAnimation() {
        AnimatorSet animatorSet = this.animatorSet;
        if (animatorSet != null) {
            animatorSet.cancel();
            this.animatorSet.removeAllListeners();
            this.animatorSet = null;
        }
    }

    /**
     * Starts at alpha 0 so the view stays invisible through the 300ms set delay, even though it
     * turns VISIBLE when the set starts. With a hold time of 3000ms, the timeline is: grow during
     * 300–600ms, hold, shrink during 3600–3900ms, then GONE.
     */
    public void startAnimation() {
        // No duration is set here, so this grow phase runs for ValueAnimator's default length.
        ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        setAlpha(0.0f);
        ofFloat.setRepeatCount(0);
        ofFloat.setInterpolator(new LinearInterpolator());
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The pivot is recomputed every frame from the measured size, so scaling centers
                // correctly even if measuring finishes after the animation starts.
                CommentBottomAdView.this.setPivotX(CommentBottomAdView.this.getMeasuredWidth() / 2);
                CommentBottomAdView.this.setPivotY(CommentBottomAdView.this.getMeasuredHeight() / 2);
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                CommentBottomAdView.this.setScaleX(floatValue);
                CommentBottomAdView.this.setScaleY(floatValue);
                CommentBottomAdView.this.setAlpha(floatValue);
            }
        });
        // The shrink phase keeps the center pivot set during the grow phase.
        ValueAnimator ofFloat2 = ValueAnimator.ofFloat(1.0f, 0.0f);
        ofFloat2.setDuration(300L);
        // This start delay is the time the bubble stays fully shown before shrinking.
        ofFloat2.setStartDelay(CommentConfig.getQqTimeoutMs());
        ofFloat2.setRepeatCount(0);
        ofFloat2.setInterpolator(new LinearInterpolator());
        ofFloat2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                CommentBottomAdView.this.setScaleX(floatValue);
                CommentBottomAdView.this.setScaleY(floatValue);
                CommentBottomAdView.this.setAlpha(floatValue);
            }
        });
        this.animatorSet = new AnimatorSet();
        // playSequentially makes the shrink phase, including its hold delay, begin only after the
        // grow phase ends.
        this.animatorSet.playSequentially(ofFloat, ofFloat2);
        this.animatorSet.setStartDelay(300L);
        this.animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                CommentBottomAdView.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Runs at the natural end and also when the set is cancelled, leaving the view
                // GONE.
                CommentBottomAdView.this.setVisibility(View.GONE);
            }
        });
        this.animatorSet.start();
    }
}
