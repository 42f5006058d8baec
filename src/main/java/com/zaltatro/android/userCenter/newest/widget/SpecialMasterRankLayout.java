/*
 * Shows a rank badge for a user: a rank icon, tip text and an action button tinted by rank level,
 * plus a bubble view that is animated across the layout. setUserInfo drives setIcon and then
 * setTips. setTips takes one of two paths: for the logged-in user it shows the tag text and plays
 * a text-switch animation once per new rank version stored in prefs. For anyone else it shows the
 * alias and sweeps the bubble. The host feeds setAnimState and setLayoutScrollY to gate later
 * bubble sweeps. Both animations share one AnimatorSet field, and cancelAnimations stops it.
 */
package com.zaltatro.android.userCenter.newest.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.LogUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.pressedLayout.KGPressedTransLinearLayout;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class SpecialMasterRankLayout extends KGPressedTransLinearLayout {
    private GuestUserInfoEntity userInfo;
    private View container;
    private TextView tipView;
    private ImageView rankIcon;
    private SkinBasicTransIconBtn actionButton;
    private View bubbleView;
    /**
     * Makes sure the show statistic is sent at most once per view instance.
     */
    private boolean reported;
    private String fo;
    /**
     * Shared by both animations. While it is running, a newly posted animation drops itself
     * instead of starting.
     */
    private AnimatorSet animatorSet;
    /**
     * Starts at -2. shouldShowTips allows a bubble only for -1, or for a positive state with
     * animEnded true, so the initial value blocks it.
     */
    private int animState = -2;
    private boolean animEnded;
    /**
     * Limits the scroll-triggered bubble to one showing. It is also set when another user's alias
     * is shown while animState is -1.
     */
    private boolean scrollTipShown;
    private int likeLayoutWidth;

    public SpecialMasterRankLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SpecialMasterRankLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        container = LayoutInflater.from(getContext()).inflate(R.layout.bhf, this, true);
        tipView = (TextView) container.findViewById(R.id.jpj);
        bubbleView = container.findViewById(R.id.jpk);
        rankIcon = (ImageView) container.findViewById(R.id.fju);
        actionButton = (SkinBasicTransIconBtn) container.findViewById(R.id.ay4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 如果是显示用户排名，则需要手动修改宽度
        if (isShowingRank()) {
            // The default measured width is replaced by the content width, but only when another
            // user's rank is shown.
            setMeasuredDimension((int) getRealWidth(), getMeasuredHeight());
        }
    }

    /**
     * 内容的真实宽度
     */
    public float getRealWidth() {
        // Sums the measured widths of the button and icon, the drawn width of the alias, and 26dp
        // of fixed spacing (5+5+16). userInfo must be set first; onMeasure calls this only after
        // isShowingRank confirmed it is non-null.
        return actionButton.getMeasuredWidth() + rankIcon.getMeasuredWidth()
                + tipView.getPaint().measureText(userInfo.getAlias()) + DisplayUtils.dip2px(5 + 5 + 16);
    }

    public void setUserInfo(GuestUserInfoEntity userInfo) {
        this.userInfo = userInfo;
        // Both setters change visibility. setTips runs last, so its decisions win, for example
        // hiding the view when the tip text is empty.
        setIcon(userInfo);
        setTips(userInfo);
    }

    private void setIcon(GuestUserInfoEntity userInfo) {
        if (userInfo != null) {
            int icon = 0;
            // Rank 0 hides the view. Ranks 1 to 3 get their own icons, and any other value,
            // negative ones included, gets the generic icon. icon stays 0 only for rank 0, so the
            // image is left untouched in that case.
            switch (userInfo.getRankLevel()) {
                case 0:
                    setVisibility(GONE);
                    break;
                case 1:
                    icon = com.zaltatro.common.R.drawable.ic_user_center_special_master_top1;
                    setVisibility(VISIBLE);
                    break;
                case 2:
                    icon = com.zaltatro.common.R.drawable.ic_user_center_special_master_top2;
                    setVisibility(VISIBLE);
                    break;
                case 3:
                    icon = com.zaltatro.common.R.drawable.ic_user_center_special_master_top3;
                    setVisibility(VISIBLE);
                    break;
                default:
                    icon = com.zaltatro.common.R.drawable.ic_user_center_special_master_top;
                    setVisibility(VISIBLE);
                    break;
            }

            if (icon > 0) {
                rankIcon.setImageDrawable(getResources().getDrawable(icon));
            }
        }
    }

    private void setTips(GuestUserInfoEntity userInfo) {
        if (userInfo != null) {
            int color = 0;
            // Uses the same rank mapping as setIcon. Rank 0 keeps color 0, which is transparent,
            // but the view is hidden anyway.
            switch (userInfo.getRankLevel()) {
                case 0:
                    setVisibility(GONE);
                    break;
                case 1:
                    color = Color.parseColor("#FFE5A2");
                    setVisibility(VISIBLE);
                    break;
                case 2:
                    color = Color.parseColor("#B3C4E9");
                    setVisibility(VISIBLE);
                    break;
                case 3:
                    color = Color.parseColor("#E8BDB6");
                    setVisibility(VISIBLE);
                    break;
                default:
                    color = Color.parseColor("#EAD4BE");
                    setVisibility(VISIBLE);
                    break;
            }

            tipView.setTextColor(color);
            actionButton.setSkinColor(color);

            if (isSelf(userInfo)) {
                String tip = userInfo.getTagText();
                if (TextUtils.isEmpty(tip)) {
                    setVisibility(GONE);
                    return;
                }
                tipView.setText(tip);

                // 记录版本号，新版本或者第一次显示则进行一次动画
                int prevVersion = CloudPlaylistPrefs.getInstance().readInt("key_special_master_rank_version_" + UserPrefs.getValidUserId(), 0);
                if (prevVersion < userInfo.getRankVersion()) {

                    // Written before the animation starts, so repeated setUserInfo calls do not
                    // replay it for the same version.
                    CloudPlaylistPrefs.getInstance().putIntAsync("key_special_master_rank_version_" + UserPrefs.getValidUserId(), userInfo.getRankVersion());
                    // 动画
                    playTextSwitchAnimation();
                } else {
                    // For the logged-in user, shouldShowTips is true only while isAllListFetched
                    // reports false for that user.
                    if (!shouldShowTips()) {
                        return;
                    }
                    // Passing needReport true makes the bubble's start call addFlaggedUid for the
                    // current user.
                    playBubbleAnimation(2000, 1, true);
                }
            } else {
                // 其他人的
                String tip = userInfo.getAlias();
                if (TextUtils.isEmpty(tip)) {
                    setVisibility(GONE);
                    return;
                }
                tipView.setText(tip);

                // An animState of -1 means a bubble is about to play here, so the scroll-triggered
                // one is marked as already shown. Unlike the self path, this bubble does not check
                // shouldShowTips.
                if (animState == -1) {
                    scrollTipShown = true;
                }
                // 展现气泡
                playBubbleAnimation(2000, 1, false);
            }


            // 上报
            if (!reported) {
                // fo is read at this moment, so setFo has to be called before setUserInfo for the
                // report to carry it.
                reported = true;
                StatisticsReporter.report(
                        new EasyTraceTask(TraceEvents.SPECIAL_MASTER_RANK_SHOW).setFo(fo));
            }
        }
    }

    public void setAnimState(int state, boolean animEnded) {
        this.animState = state;
        this.animEnded = animEnded;
    }

    private boolean shouldShowTips() {
        if (LogUtil.isDebug) LogUtil.debug("zhpu_y", "just ："
                + animState
                + "，" + " animationEnd："
                + animEnded
                + "，" + " isSlef："
                + isSelf(userInfo));
        if (isSelf(userInfo)) {
            return !CloudPlaylistPrefs.getInstance().isAllListFetched(UserPrefs.getValidUserId());
        } else {
            // For example, state 2 with animEnded true gives true, state 2 with animEnded false
            // gives false, -1 gives true, and the initial -2 gives false. The self case ignores
            // these fields.
            return (animState > 0 && animEnded) || animState == -1;
        }
    }


    public boolean isShowingRank() {
        // Only a visible view with a user other than the current one counts as showing a rank.
        return userInfo != null && !isSelf(userInfo) && getVisibility() == VISIBLE;
    }

    private boolean isSelf(GuestUserInfoEntity userInfo) {
        // Compares the entry's getCreateTime() value with the logged-in user id. A null entry
        // never counts as self.
        return userInfo != null && userInfo.getCreateTime() == UserPrefs.getValidUserId();
    }

    /**
     * 播放气泡
     *
     * @param duration    动画时长
     * @param repeatCount 重复次数
     */
    private void playBubbleAnimation(final int duration, final int repeatCount, final boolean needReport) {
        // The 300ms delay gives layout time to run, so the measured sizes and the screen location
        // read below are set.
        bubbleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] containerLocation = new int[2];
                container.getLocationOnScreen(containerLocation);
                // For example, a container at screen x 100, a 40px bubble and a 200px container
                // give start 60 and end 240. The bubble then moves from 0 to 300, which equals the
                // container's x plus its width.
                int start = containerLocation[0] - bubbleView.getMeasuredWidth();
                int end = bubbleView.getMeasuredWidth() + container.getWidth();

                if (LogUtil.isDebug)
                    LogUtil.debug("zhpu_guest1", containerLocation[0] + " " + bubbleView.getMeasuredWidth()
                            + ", " + start + " " + end);

                ObjectAnimator va = ObjectAnimator.ofFloat(bubbleView, "translationX", 0f, start + end);
                va.setInterpolator(new AccelerateDecelerateInterpolator());
                va.setDuration(duration);
                // A repeat count of 1 plays the sweep twice.
                va.setRepeatCount(repeatCount);

                // The animator is already built at this point, but it is dropped if another set is
                // still running.
                if (animatorSet != null && animatorSet.isRunning()) return;

                animatorSet = new AnimatorSet();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The bubble is visible only while this set runs. The end listener hides
                        // it again.
                        bubbleView.setVisibility(VISIBLE);
                        if (needReport) {
                            CloudPlaylistPrefs.getInstance().addFlaggedUid(UserPrefs.getValidUserId());
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        bubbleView.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animatorSet.play(va);
                animatorSet.start();
            }
        }, 300L);
    }

    /**
     * 切换名人榜文案
     */
    private void playTextSwitchAnimation() {
        bubbleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same guard as the bubble: a running set blocks this one.
                if (animatorSet != null && animatorSet.isRunning()) return;

                int startWidth = tipView.getWidth();
                bubbleView.setVisibility(VISIBLE);
                float endTextWidth = tipView.getPaint().measureText(userInfo.getTagText());
                float startTextWidth = tipView.getPaint().measureText(userInfo.getTitle());
                // For example, a width of 100, a 80px title and a 50px tag text give endWidth 130.
                // The label grows by the difference between the two texts.
                int endWidth = (int) (startWidth + startTextWidth - endTextWidth);

                // 增大宽度
                ValueAnimator addWidthAnimator = animateWidth(tipView, startWidth, endWidth).setDuration(500L);
                // 隐藏，显示文案
                ObjectAnimator alphaShow = ObjectAnimator.ofFloat(tipView, "alpha", 1f, 0f, 1f).setDuration(1000L);

                // 移动气泡到开始位置
                int startOriginBubble = bubbleView.getLeft();
                int endOriginBubble = bubbleView.getWidth() + endWidth + rankIcon.getWidth();

                // 移出屏幕外
                int maxMoveValue = bubbleView.getWidth()
                        + container.getWidth()
                        + (int) (startTextWidth - endTextWidth);

                // The single value makes the animator start from the bubble's current translationX
                // and end at twice maxMoveValue over 3.5s.
                ObjectAnimator bubbleMoveOut = ObjectAnimator.ofFloat(bubbleView, "translationX",
                        maxMoveValue * 2).setDuration(3000L + 500L);
                bubbleMoveOut.setInterpolator(new AccelerateDecelerateInterpolator());

                // 移动回去
                ObjectAnimator bubbleMoveIn = ObjectAnimator.ofFloat(bubbleView, "translationX",
                        startOriginBubble, endOriginBubble).setDuration(1800L);
                bubbleMoveIn.setInterpolator(new AccelerateDecelerateInterpolator());
                // A repeat count of 1 runs the move-in twice.
                bubbleMoveIn.setRepeatCount(1);

                ObjectAnimator alphaHide = ObjectAnimator.ofFloat(tipView, "alpha", 1f, 0f, 1f).setDuration(1000L);

                // 动画结束时修改文案
                ValueAnimator subWidthAnimator = animateWidth(tipView, endWidth, startWidth).setDuration(500L);
                // animateWidth already set the title on end. This listener is added after that
                // one, so it runs second and leaves the tag text showing once the label shrinks
                // back.
                subWidthAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        tipView.setText(userInfo.getTagText());
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                animatorSet = new AnimatorSet();
                // The sequence is: fade with widen, then move out, then shrink with fade, then
                // move in. The bubble made visible above is not hidden by this set.
                animatorSet.play(alphaShow).with(addWidthAnimator).before(bubbleMoveOut);
                animatorSet.play(bubbleMoveOut).before(subWidthAnimator);
                animatorSet.play(subWidthAnimator).with(alphaHide).before(bubbleMoveIn);
                animatorSet.start();
            }
        }, 300L);
    }

    /**
     * Each frame writes the animated int into the target's layout width. On end it sets the title
     * text, so the widen step ends with the title showing.
     */
    private ValueAnimator animateWidth(final View target, int startWidth, int endWidth) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startWidth, endWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = target.getLayoutParams();
                // The value is an Integer because the animator comes from ValueAnimator.ofInt.
                params.width = (int) animation.getAnimatedValue();
                if (LogUtil.isDebug) LogUtil.debug("zhpu_anii", "width: " + params.width);
                target.setLayoutParams(params);
                target.requestLayout();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                SpecialMasterRankLayout.this.tipView.setText(userInfo.getTitle());
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return valueAnimator;
    }

    public void cancelAnimations() {
        // Only the most recent set is held, so that is the one cancelled. Cancelling also triggers
        // end listeners, which hides the bubble in the bubble sweep.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    /**
     * 布局滑动起来了
     */
    public void setLayoutScrollY(boolean scrollYed) {
        // A false argument does nothing. A true argument plays the bubble at most once, and only
        // while shouldShowTips allows it.
        if (scrollYed) {
            if (!shouldShowTips()) return;
            if (scrollTipShown) return;
            scrollTipShown = true;
            playBubbleAnimation(2000, 1, false);
        }
    }

    /**
     * Stored for callers only. Nothing else in this class reads it.
     */
    public void setLikeLayoutWidth(int width) {
        this.likeLayoutWidth = width;
    }

    public int getLikeLayoutWidth() {
        return likeLayoutWidth;
    }

    public void setFo(String fo) {
        this.fo = fo;
    }
}
