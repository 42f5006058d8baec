/*
 * A floating create button that opens a small menu. Tapping the animated create view hides it,
 * fades in a mask, spins and fades in the plus icon, and flies two menu items out from the plus
 * icon's position; it then asks AlbumDraftHelper for a draft count to fill a badge. Tapping the
 * mask, the plus icon or either item collapses the menu, and item taps reach the listener first.
 * Every click passes through onClick, which reports it to DataCollector before handleClick
 * dispatches on the view id. A separate path, setCollapsed and setButtonVisibleAnimated, slides
 * the create view off the bottom and back, guarded by the isVisibleState and isAnimating flags.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.square.content.inter.OnCountLoadListener;
import com.zaltatro.android.albumsquare.square.util.AlbumDraftHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;

public class AlbumCreateNewView extends RelativeLayout implements View.OnClickListener {

    private ImageView plusIcon;
    private RelativeLayout maskLayout;
    private RelativeLayout topLeftLayout;
    private ImageView leftIcon;
    private RelativeLayout bottomLeftLayout;
    private ImageView rightIcon;
    private FrameLayout countBadgeLayout;
    private TextView countText;
    private CreateAnimationView createAnimationView;
    private OnFunctionClickListener functionClickListener;
    /**
     * Base duration in milliseconds for the plus icon, the menu items and the slide; the mask fade
     * uses half of it, 200 ms.
     */
    private int animationDuration = 400;   // 动画时长
    /**
     * Set by showMenu and cleared by hideMenu; onCreateButtonClick does nothing while it is true,
     * so a second tap cannot restart the menu.
     */
    private boolean isExpanded = false;    // 是否展开
    /**
     * Starts true, so an initial setButtonVisibleAnimated(true) returns without animating.
     */
    private boolean isVisibleState = true; // 按钮可见状态
    /**
     * Changed only by the slide animation's listener; while it is true, further show or hide
     * requests are dropped, not queued.
     */
    private boolean isAnimating = false;   // 动画是否进行中

    /**
     * Each callback fires before the menu starts collapsing, so listeners still see the expanded
     * state.
     */
    public interface OnFunctionClickListener {
        void onCreateClick();

        void onCloseClick();

        void onAlbumClick();
    }

    public AlbumCreateNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AlbumCreateNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout is inflated with attachToRoot true, so its children become children of this view
     * and the findViewById calls below can find them; the layout must contain every id used here.
     */
    private void initView(Context context) {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.c0, this, true);
        // 初始化所有子view
        maskLayout = findViewById(R.id.eu1);
        maskLayout.setOnClickListener(this);

        createAnimationView = findViewById(R.id.eu0);
        createAnimationView.startAnimation();
        createAnimationView.setOnClickListener(this);

        plusIcon = findViewById(R.id.eu_);
        plusIcon.setOnClickListener(this);

        topLeftLayout = findViewById(R.id.eu2);
        leftIcon = findViewById(R.id.eu3);
        topLeftLayout.setOnClickListener(this);

        bottomLeftLayout = findViewById(R.id.eu6);
        rightIcon = findViewById(R.id.eu7);
        bottomLeftLayout.setOnClickListener(this);

        countBadgeLayout = findViewById(R.id.eu8);
        countText = findViewById(R.id.eu9);
    }

    /**
     * The create view opens the menu; the mask and plus icon only collapse it; each item notifies
     * the listener and then collapses. Clicks from any other id are ignored.
     */
    public void handleClick(View v) {
        int id = v.getId();
        if (id == R.id.eu0) {
            onCreateButtonClick();
        } else if (id == R.id.eu1 || id == R.id.eu_) {
            hideMenu();
        } else if (id == R.id.eu2) {
            if (functionClickListener != null) functionClickListener.onAlbumClick();
            hideMenu();
        } else if (id == R.id.eu6) {
            if (functionClickListener != null) functionClickListener.onCloseClick();
            hideMenu();
        }
    }

    /**
     * The steps run in this order: notify the listener, start the open animations, then request
     * the draft count, whose callback updates the badge.
     */
    public void onCreateButtonClick() {
        if (!isExpanded) {
            if (functionClickListener != null) functionClickListener.onCreateClick();

            showMenu();

            AlbumDraftHelper.getInstance().countDrafts(new OnCountLoadListener() {
                @Override
                public void onCountLoaded(int count) {
                    // 显示草稿数量
                    if (count > 0) {
                        // A positive count is shown as text, for example 3 becomes "3"; a count of
                        // zero or less hides the badge entirely.
                        countBadgeLayout.setVisibility(View.VISIBLE);
                        countText.setText("" + count);
                    } else {
                        countBadgeLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * The create view is hidden at once, and the plus icon takes its place, turning from 45 to 90
     * degrees as it fades in.
     */
    private void showMenu() {
        isExpanded = true;
        // 1. 显示遮罩
        fadeView(maskLayout, true);
        // The fade's start callback also makes the mask visible; this line sets it as soon as the
        // animation is posted.
        maskLayout.setVisibility(View.VISIBLE);
        // 2. 显示其他菜单项
        createAnimationView.setVisibility(View.GONE);
        rotateAndFadeView(plusIcon, 45, 90, true);
        animateItemMove(topLeftLayout, leftIcon, true, animationDuration);
        animateItemMove(bottomLeftLayout, rightIcon, true, animationDuration);
    }

    /**
     * The plus icon turns back from 0 to 45 degrees while fading out. The create view reappears
     * only when the 200 ms mask fade ends, while the items still take 400 ms to fly back.
     */
    private void hideMenu() {
        isExpanded = false;
        rotateAndFadeView(plusIcon, 0, 45, false);
        animateItemMove(topLeftLayout, leftIcon, false, animationDuration);
        animateItemMove(bottomLeftLayout, rightIcon, false, animationDuration);
        // 隐藏遮罩
        fadeView(maskLayout, false);
    }

    /**
     * The fade-out branch of the end callback hides maskLayout and restores createAnimationView,
     * whatever view was passed in, so this method only suits the mask.
     */
    private void fadeView(View view, final boolean visible) {
        AlphaAnimation anim = new AlphaAnimation(visible ? 0 : 1, visible ? 1 : 0);
        anim.setDuration(animationDuration / 2);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (visible) view.setVisibility(View.VISIBLE);
                else {
                    maskLayout.setVisibility(View.GONE);
                    createAnimationView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        view.startAnimation(anim);
    }

    /**
     * Rotation is about the view's centre. Both parts run for the full duration and share one
     * overshoot interpolator, because the set is built with sharing enabled. Only a fade-out
     * changes visibility at the end, leaving the view INVISIBLE.
     */
    private void rotateAndFadeView(final View view, float from, float to, final boolean fadeIn) {
        RotateAnimation rotate = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(animationDuration);
        AlphaAnimation fade = fadeIn ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
        fade.setDuration(animationDuration);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(rotate);
        set.addAnimation(fade);
        set.setInterpolator(new OvershootInterpolator());
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!fadeIn) view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        view.startAnimation(set);
    }

    // 动画移动方法
    private void animateItemMove(final View target, View root, final boolean visible, long duration) {
        // 计算从加号到菜单项的距离
        int[] location1 = new int[2];
        int[] location2 = new int[2];
        plusIcon.getLocationOnScreen(location1);
        root.getLocationOnScreen(location2);
        // This is the vertical screen offset from the item's icon to the plus icon, less half the
        // plus icon's height. For example, plus top 1800, icon top 1500 and plus height 120 give
        // 1800 - 1500 - 60 = 240, so the item starts 240 px lower and rises to its resting place.
        // Before layout, both locations and the height are 0, so deltaY is 0.
        float deltaY = location1[1] - location2[1] - plusIcon.getHeight() / 2f;
        if (DebugLog.isEnabled()) {
            DebugLog.log("albumdev", "setVisibilityAnimation: deltaY = " + deltaY);
        }
        // 动画集合（位移+缩放+透明度）
        TranslateAnimation translate = new TranslateAnimation(0, 0, visible ? deltaY : 0, visible ? 0 : deltaY);
        AlphaAnimation alpha = visible ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
        ScaleAnimation scale = visible
                        ? new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                        : new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        translate.setDuration(duration);
        alpha.setDuration(duration);
        scale.setDuration(duration);

        // The shared interpolator makes fade, scale from the centre and move overshoot together.
        // The set ends INVISIBLE when hiding, so the item takes no clicks afterwards.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alpha);   // 先透明度
        set.addAnimation(scale);   // 再缩放
        set.addAnimation(translate);  // 最后位移
        set.setInterpolator(new OvershootInterpolator());
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (visible) target.setVisibility(View.VISIBLE);
                else target.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // 确保动画在图标之上
        set.setZAdjustment(Animation.ZORDER_TOP);
        target.startAnimation(set);

        // The inner icon also spins, from -90 to 0 degrees on show and back on hide, with no
        // listener; its visibility follows the target it sits in.
        RotateAnimation rotateAnimation = new RotateAnimation(visible ? -90 : 0, visible ? 0 : -90, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setInterpolator(new OvershootInterpolator());
        root.startAnimation(rotateAnimation);
    }

    /**
     * A null listener is allowed, because each callback is null-checked before it is called.
     */
    public void setOnFunctionClick(OnFunctionClickListener onFunctionClickListener) {
        functionClickListener = onFunctionClickListener;
    }

    /** Collapsed, the button slides out at the bottom while the list scrolls on; expanded, it slides back. */
    public void setCollapsed(boolean collapsed) {
        // Collapsed maps to hidden and expanded to shown.
        setButtonVisibleAnimated(!collapsed);
    }

    /**
     * 动画控制按钮的显示/隐藏
     * 
     * @param visible true:显示（从底部滑入），false:隐藏（滑出到底部）
     */
    public void setButtonVisibleAnimated(final boolean visible) {
        // A request that matches the current state, or arrives during a slide, is ignored, so the
        // state ends as the first accepted request left it.
        if (isVisibleState == visible || isAnimating) {
            return;
        }
        isVisibleState = visible;
        // Slide distance from the create view's top to its parent's bottom. For example, bottom
        // 2000 and top 1700 give 300 px, which is how far the view drops to hide.
        int parentHeight = ((RelativeLayout) createAnimationView.getParent()).getBottom() - createAnimationView.getTop();
        // 设置动画（从底部滑入/滑出）
        TranslateAnimation translate = new TranslateAnimation(0, 0, visible ? parentHeight : 0, visible ? 0 : parentHeight);
        AlphaAnimation alpha = visible ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
        ScaleAnimation scale = visible
                        ? new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                        : new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        translate.setDuration(animationDuration);
        alpha.setDuration(animationDuration);
        scale.setDuration(animationDuration);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alpha);   // 1. 透明度变化
        set.addAnimation(scale);   // 2. 缩放变化
        set.addAnimation(translate);  // 3. 位移变化
        set.setInterpolator(new OvershootInterpolator()); // 带回弹效果
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                createAnimationView.setVisibility(View.VISIBLE);
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding leaves the view INVISIBLE rather than GONE, so it keeps its layout space
                // while off screen.
                if (visible) {
                    createAnimationView.setVisibility(View.VISIBLE);
                } else {
                    createAnimationView.setVisibility(View.INVISIBLE);
                }
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // 确保动画在图标之上
        set.setZAdjustment(Animation.ZORDER_TOP);
        createAnimationView.startAnimation(set);
    }

    /**
     * Click tracking runs inside a catch of Throwable, so any failure there is swallowed and the
     * click is still dispatched.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }
        handleClick(v);
    }
}
