/*
 * A circle picker row that shows the chosen circle's title, or the "选择圈子" placeholder when nothing
 * is chosen. Candidate names fed to setCircleNames slide in through a FuzzyCircleNameView while
 * the prefix label shrinks away. Picking a candidate calls selectCircle and then the listener.
 * Tapping the row calls onEditClick only while clearable is true. currentCircle and clearable are
 * the state that refreshView turns into visibility.
 */
package com.zaltatro.android.musiccircle.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiczone.view.DynamicSkinLinearLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.List;

public class DynamicCircleSelectorView extends DynamicSkinLinearLayout {

    private TextView prefixView = null;
    private ImageView arrowIcon = null;
    private FuzzyCircleNameView circleNameView = null;
    private FrameLayout placeholderLayout = null;
    private TextView titleView = null;
    /**
     * This animator is created lazily on the first startSlideAnimation call and reused by every
     * later call.
     */
    private ValueAnimator slideAnimator = null;
    private DynamicCircle currentCircle = null;
    private SelectorCallback listener = null;

    private FrameLayout editLayout = null;

    /**
     * This flag is set together with the circle through setCircle. When false, the edit area is
     * hidden and taps on the row are not passed to onEditClick.
     */
    private boolean clearable = true;

    public DynamicCircleSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DynamicCircleSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cnh, this, true);
        prefixView = (TextView) findViewById(R.id.mg1);
        arrowIcon = (ImageView) findViewById(R.id.ay4);
        circleNameView = (FuzzyCircleNameView) findViewById(R.id.mg2);
        placeholderLayout = (FrameLayout) findViewById(R.id.mg0);
        titleView = (TextView) findViewById(R.id.mda);
        editLayout = (FrameLayout) findViewById(R.id.mg3);
        circleNameView.setOnCircleSelectedListener(new FuzzyCircleNameView.CircleSelectListener() {
            @Override
            public void onCircleSelected(DynamicCircle circle) {
                // The view updates itself first, so the listener already sees the new circle
                // through getCurrentCircle.
                selectCircle(circle);
                if (listener != null) {
                    listener.onCircleSelected(circle);
                }
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 统计异常不影响点击
                }
                if (clearable && listener != null) {
                    listener.onEditClick();
                }
            }
        });
    }

    /**
     * A non-null circle hides the placeholder and shows the edit area only if clearable. A null
     * circle shows the placeholder and hides the edit area, whatever the clearable flag holds.
     */
    private void refreshView() {
        if (currentCircle != null) {
            titleView.setText(currentCircle.getTitle());
            placeholderLayout.setVisibility(GONE);
            if (clearable) {
                editLayout.setVisibility(VISIBLE);
            } else {
                editLayout.setVisibility(GONE);
            }
        } else {
            titleView.setText("选择圈子");
            placeholderLayout.setVisibility(VISIBLE);
            editLayout.setVisibility(GONE);
        }
    }

    public void clearSelection() {
        currentCircle = null;
        refreshView();
    }

    public void setCircleNames(List<DynamicCircle> circles) {
        circleNameView.setTitles(circles);
        // The animation is posted to run after the name view's pending layout pass, when the
        // measured widths it reads have been set.
        circleNameView.post(new Runnable() {
            @Override
            public void run() {
                startSlideAnimation();
            }
        });
    }

    public void startSlideAnimation() {
        // These widths are captured by the update listener that the first call creates. Later
        // calls reuse that listener, so they animate with the first call's values.
        final int prefixWidth = prefixView.getMeasuredWidth(), placeHolderWidth = placeholderLayout.getMeasuredWidth();
        circleNameView.setTranslationX(placeHolderWidth);
        circleNameView.setVisibility(VISIBLE);
        circleNameView.scrollToPosition(0);

        ViewGroup.LayoutParams params = circleNameView.getLayoutParams();
        if (params != null) {
            // Example: with a 300px placeholder, a 30px arrow and 5dp equal to 15px, the name list
            // is 255px wide.
            params.width = placeHolderWidth - DisplayUtils.dipToPx(5.0F) - arrowIcon.getMeasuredWidth();
            circleNameView.setLayoutParams(params);
        }
        if (prefixView.getVisibility() == VISIBLE) {
            prefixView.setPivotX(0);
        }

        // The animation runs its factor from 1 down to 0. The prefix shrinks from its left edge,
        // the arrow moves left by the prefix width times (1 - factor), and the names slide in from
        // the placeholder's right edge.
        if (slideAnimator == null) {
            slideAnimator = ValueAnimator.ofFloat(1, 0);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float factor = (float) animation.getAnimatedValue();
                    float delta = -prefixWidth * (1 - factor);
                    if (prefixView.getVisibility() == VISIBLE) {
                        prefixView.setScaleX(factor);
                        arrowIcon.setTranslationX(delta);
                    }

                    // Example: with a 300px placeholder, a 60px prefix and 17dp equal to 51px,
                    // factor 0.5 gives 300 - 25.5 - 30 = 244.5, and factor 0 ends at 189.
                    float deltaX = placeHolderWidth - DisplayUtils.dipToPx(17.0F) * (1 - factor) + delta;

                    circleNameView.setTranslationX(deltaX);
                }
            });

            slideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the shrunken prefix is hidden, the arrow's translation is reset. Later
                    // runs skip the prefix and arrow branch because the prefix stays GONE.
                    prefixView.setVisibility(GONE);
                    arrowIcon.setTranslationX(0);
                }
            });
        }
        // Cancelling a running animator still fires onAnimationEnd, so a restart also hides the
        // prefix before it starts again.
        if (slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
        slideAnimator.start();
    }

    public boolean hasCircle() {
        return currentCircle != null;
    }

    public void selectCircle(DynamicCircle circle) {
        setCircle(circle, true);
    }

    /**
     * Passing null clears the selection just as clearSelection does, but it also stores the given
     * clearable flag.
     */
    public void setCircle(DynamicCircle circle, boolean clearable) {
        currentCircle = circle;
        this.clearable = clearable;
        refreshView();
    }

    public DynamicCircle getCurrentCircle() {
        return currentCircle;
    }

    /**
     * Returns this so the setter can be chained.
     */
    public DynamicCircleSelectorView setSelectorListener(SelectorCallback listener) {
        this.listener = listener;
        return this;
    }

    public interface SelectorCallback {
        void onEditClick();

        void onCircleSelected(DynamicCircle circle);
    }

}
