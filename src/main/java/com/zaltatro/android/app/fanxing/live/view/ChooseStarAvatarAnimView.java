/*
 * Shows three stacked, bordered avatars as a carousel. Each switch fades the front avatar out to
 * the left while the other two move forward one slot. The freed view is then sent to the back and
 * loaded with the next entry from playQueue, which refills from sourceList when it runs dry, so
 * the avatars loop. showAvatars builds or reuses the three children and starts a chain of
 * switchTask runs on the main handler. Each run reschedules itself from its animation end listener
 * until stopAnimation sets stopped. The code relies on child index order: index 2 is drawn on top
 * as the front slot and index 0 is the hidden back slot.
 */
package com.zaltatro.android.app.fanxing.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.util.CloudImageHelper;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.glide.ColorBorderTransformation;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ChooseStarAvatarAnimView extends FrameLayout {

    private static final String TAG = ChooseStarAvatarAnimView.class.getName();

    /**
     * Stroke width in pixels, 2dp, passed to ColorBorderTransformation for every avatar load.
     */
    private int borderWidth = DisplayUtils.dip2px(getContext(), 2.0f);

    /**
     * Slot n sits at translationX n * offsetStep. With 12dp that puts the front slot at 12dp, the
     * middle at 24dp and the hidden back slot at 36dp, while a leaving avatar slides to 0.
     */
    private int offsetStep = DisplayUtils.dip2px(getContext(), 12.0f);
    /**
     * Square size in pixels, 29dp, given to each ImageView's layout params; the slots then differ
     * only by scale.
     */
    private int avatarSize = DisplayUtils.dip2px(getContext(), 29.0f);
    // 过渡动画效果
    private AnimatorSet animatorSet;
    // 用来实现过渡动画展示的数据源
    private List<OpusInfo> sourceList = new ArrayList<>();
    // 播放队列
    private LinkedList<OpusInfo> playQueue = new LinkedList<>();
    /**
     * Main-looper handler that schedules switchTask; stopAnimation removes every callback posted
     * to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read by switchTask on entry and by the end listener before it posts the next switch.
     */
    private boolean stopped = false;

    public ChooseStarAvatarAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChooseStarAvatarAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置要显示的头像
     */
    public boolean showAvatars(List<OpusInfo> list) {
        // At least three entries are needed, one per child view. A shorter list returns false
        // before stopAnimation, so any running carousel keeps going.
        if (CollectionUtils.isEmpty(list) || list.size() < 3) {
            return false;
        }
        // Cancels any pending switch and ends any running animator before the children are rebuilt
        // or retagged; otherwise a second switchTask chain would start beside the first.
        stopAnimation();
        // 首次展示
        if (getChildCount() != 3) {
            // On first display the first three entries polled go to the front, middle and back
            // views; whatever remains in the queue feeds later switches.
            sourceList.addAll(list);
            playQueue.addAll(list);
            // 第一个view (对应playQueue)
            OpusInfo left = playQueue.poll();
            if (left == null) {
                return false;
            }
            // 第二个view (对应playQueue)
            OpusInfo center = playQueue.poll();
            if (center == null) {
                return false;
            }
            // 第三个view，初始不可见，作为下次切换动画进入的头像
            OpusInfo right = playQueue.poll();
            if (right == null) {
                return false;
            }

            // Front slot: full alpha and scale at one offsetStep.
            ImageView leftView = new ImageView(getContext());
            {
                LayoutParams layoutParams = new LayoutParams(avatarSize, avatarSize);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                leftView.setLayoutParams(layoutParams);
                leftView.setAlpha(1.0f);
                leftView.setScaleX(1.0f);
                leftView.setScaleY(1.0f);
                leftView.setTranslationX(offsetStep);
                // Asks CloudImageHelper for a 200x200 version of the avatar URL.
                String size = "200x200";
                String headImgUrl = CloudImageHelper.replaceAvatarSize(left.getLogo(), size);
                Glide.with(getContext()).load(headImgUrl)
                        .bitmapTransform(new ColorBorderTransformation(getContext(), getResources().getColor(com.zaltatro.android.remix.R.color.a63), borderWidth))
                        .placeholder(R.drawable.fx_icon_user_image_default_blue).into(leftView);
                leftView.setTag(left);

            }

            // Middle slot: alpha and scale 0.7 at two offsetSteps.
            ImageView centerView = new ImageView(getContext());
            {
                LayoutParams layoutParams = new LayoutParams(avatarSize, avatarSize);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                centerView.setLayoutParams(layoutParams);
                centerView.setAlpha(0.7f);
                centerView.setScaleX(0.7f);
                centerView.setScaleY(0.7f);
                centerView.setTranslationX(offsetStep * 2);
                String size = "200x200";
                String headImgUrl = CloudImageHelper.replaceAvatarSize(center.getLogo(), size);
                Glide.with(getContext()).load(headImgUrl)
                        .bitmapTransform(new ColorBorderTransformation(getContext(), getResources().getColor(com.zaltatro.android.remix.R.color.a63), borderWidth))
                        .placeholder(R.drawable.fx_icon_user_image_default_blue).into(centerView);
                centerView.setTag(center);

            }

            // Hidden back slot: alpha 0, scale 0.5 at three offsetSteps. These are the values
            // switchTask animates view0 from and the values the end listener resets a recycled
            // view to.
            ImageView rightView = new ImageView(getContext());
            {
                LayoutParams layoutParams = new LayoutParams(avatarSize, avatarSize);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                rightView.setLayoutParams(layoutParams);
                rightView.setAlpha(0f);
                rightView.setScaleX(0.5f);
                rightView.setScaleY(0.5f);
                rightView.setTranslationX(offsetStep * 3);
                String size = "200x200";
                String headImgUrl = CloudImageHelper.replaceAvatarSize(right.getLogo(), size);
                Glide.with(getContext()).load(headImgUrl)
                        .bitmapTransform(new ColorBorderTransformation(getContext(), getResources().getColor(com.zaltatro.android.remix.R.color.a63), borderWidth))
                        .placeholder(R.drawable.fx_icon_user_image_default_blue).into(rightView);
                rightView.setTag(right);
            }

            // 每次展示前先移除所有的childrenView
            removeAllViews();
            // 在布局中添加imageView(注意添加的顺序)
            addView(rightView);
            addView(centerView);
            addView(leftView);
        }
        // 第一个和第二个view已设置好，只需要设置第三个view的状态
        else {
            // Reuse path: the queue is rebuilt from the new list minus the avatars already on
            // screen. Only the hidden back view at index 0 gets a new image, so the visible two
            // stay unchanged.
            trimPlayQueue(list);
            OpusInfo third = playQueue.poll();
            if (third == null) {
                return false;
            }

            // 第三个view应该是添加在最底部的view
            ImageView view = (ImageView) getChildAt(0);
            {
                String size = "200x200";
                String headImgUrl = CloudImageHelper.replaceAvatarSize(third.getLogo(), size);
                Glide.with(getContext()).load(headImgUrl)
                        .bitmapTransform(new ColorBorderTransformation(getContext(), getResources().getColor(com.zaltatro.android.remix.R.color.a63), borderWidth))
                        .placeholder(R.drawable.fx_icon_user_image_default_blue).into(view);
                view.setTag(third);
            }
        }
        // 开始定时切换逻辑
        stopped = false;
        // The first switch runs 300 ms after showing; later ones are posted from the animation end
        // listener.
        handler.postDelayed(switchTask, 300);
        FxLog.d(TAG, "开始执行动画");
        return true;
    }

    /**
     * 修剪播放队列，去除新数据源中已在展示的头像
     */
    private void trimPlayQueue(List<OpusInfo> list) {
        if (CollectionUtils.isEmpty(list) || list.size() < 3) {
            return;
        }
        // Replaces both the source and the queue wholesale with the new list before any trimming.
        sourceList.clear();
        sourceList.addAll(list);
        playQueue.clear();
        playQueue.addAll(list);

        // 获取新数据源中的第一个头像
        OpusInfo firstInfo = playQueue.peek();
        if (firstInfo == null) {
            return;
        }
        // 如果没有全部添加完毕，还不能进行去除
        if (getChildCount() != 3) {
            return;
        }

        // 判断层级最高的头像是否与新数据源的第一个相同
        ImageView imageView = (ImageView) getChildAt(2);
        if (imageView.getTag() != null && imageView.getTag() instanceof OpusInfo) {
            OpusInfo info = (OpusInfo) imageView.getTag();
            // 新的播放队列去除2个正在展示的头像，重新赋值
            if (info != null && info.id.equals(firstInfo.id)) {
                playQueue.clear();
                playQueue.addAll(list.subList(2, list.size()));
                FxLog.d(TAG, "去除播放列表中头2个已展示的头像：" + firstInfo.getLogo());
                return;
            }
        }
        // 判断中间的头像是否与新数据源的第一个相同
        ImageView imageView2 = (ImageView) getChildAt(1);
        if (imageView2.getTag() != null && imageView2.getTag() instanceof OpusInfo) {
            OpusInfo info = (OpusInfo) imageView2.getTag();
            // 新的播放队列去除1个正在展示的头像，重新赋值
            if (info != null && info.id.equals(firstInfo.id)) {
                playQueue.clear();
                playQueue.addAll(list.subList(1, list.size()));
                FxLog.d(TAG, "去除播放列表中头1个已展示的头像:" + firstInfo.getLogo());
            }
        }

    }

    /**
     * 动画切换task
     */
    Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            // Returning here without reposting ends the chain; it also ends when the three
            // children are not present.
            if (stopped) {
                return;
            }
            if (getChildCount() != 3) {
                return;
            }
            /*
             * 3个view中，View0层级最低，View2层级最高
             * 移除层级最高的View2，将View1变成View2，View0变成View1
             * View2的属性为：透明度1->0；size:1->0.7;offset: 1->0
             * View1的属性为：透明度0.7->1; size:0.7->1;offset: 2->1
             * View0的属性为：透明度0->0.7; size:0.5->0.7;offset: 3->2
             */
            final ImageView view2 = (ImageView) getChildAt(2);
            final ImageView view1 = (ImageView) getChildAt(1);
            final ImageView view0 = (ImageView) getChildAt(0);
            // View2属性变化
            ObjectAnimator alpha2 = ObjectAnimator.ofFloat(view2, "alpha", 1f, 0f);
            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(view2, "scaleX", 1f, 0.7f);
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(view2, "scaleY", 1f, 0.7f);
            // The leaving view slides from the front slot to 0, one step past it, while fading to
            // nothing.
            ObjectAnimator translationX2 = ObjectAnimator.ofFloat(view2, "translationX", offsetStep, 0f);
            AnimatorSet set2 = new AnimatorSet();
            set2.playTogether(alpha2, scaleX2, scaleY2, translationX2);

            // View1属性变化
            ObjectAnimator alpha1 = ObjectAnimator.ofFloat(view1, "alpha", 0.7f, 1f);
            ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(view1, "scaleX", 0.7f, 1f);
            ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(view1, "scaleY", 0.7f, 1f);
            ObjectAnimator translationX1 = ObjectAnimator.ofFloat(view1, "translationX", offsetStep * 2, offsetStep);
            AnimatorSet set1 = new AnimatorSet();
            set1.playTogether(alpha1, scaleX1, scaleY1, translationX1);

            // View0属性变化
            ObjectAnimator alpha0 = ObjectAnimator.ofFloat(view0, "alpha", 0f, 0.7f);
            ObjectAnimator scaleX0 = ObjectAnimator.ofFloat(view0, "scaleX", 0.5f, 0.7f);
            ObjectAnimator scaleY0 = ObjectAnimator.ofFloat(view0, "scaleY", 0.5f, 0.7f);
            ObjectAnimator translationX0 = ObjectAnimator.ofFloat(view0, "translationX", offsetStep * 3, offsetStep * 2);
            AnimatorSet set0 = new AnimatorSet();
            set0.playTogether(alpha0, scaleX0, scaleY0, translationX0);

            // Kept in a field so stopAnimation can end it.
            animatorSet = new AnimatorSet();
            // The three sets run in parallel, and setDuration on the outer set gives every child
            // animator 400 ms.
            animatorSet.playTogether(set2, set1, set0);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // 3个view切换到最终位置后，将view2从对应的layout中移除，重设view的属性后添加到最底层
                    removeView(view2);
                    view2.setAlpha(0f);
                    view2.setScaleX(0.5f);
                    view2.setScaleY(0.5f);
                    view2.setTranslationX(offsetStep * 3);
                    // 先设置为默认图片
                    Glide.with(getContext()).load("")
                            .bitmapTransform(new ColorBorderTransformation(getContext(),
                                    getResources().getColor(com.zaltatro.android.remix.R.color.a63), borderWidth))
                            .placeholder(R.drawable.fx_icon_user_image_default_blue)
                            .into(view2);
                    view2.setTag(null);
                    addView(view2, 0);

                    // 设置view的图片(取播放队列中的下一个，队列为空时从数据源重新填充)
                    OpusInfo info = getNextPlayInfo();
                    // With an empty sourceList no next switch is posted, so the carousel halts
                    // with this view untagged.
                    if (info == null) {
                        return;
                    }
                    {
                        String size = "200x200";
                        String headImgUrl = CloudImageHelper.replaceAvatarSize(info.getLogo(), size);
                        Glide.with(getContext()).load(headImgUrl)
                                .bitmapTransform(new ColorBorderTransformation(getContext(),
                                        getResources().getColor(com.zaltatro.android.remix.R.color.a63), borderWidth))
                                .placeholder(R.drawable.fx_icon_user_image_default_blue)
                                .into(view2);
                        // 设置tag为新的头像对象
                        view2.setTag(info);
                        FxLog.d(TAG, "设置下一个要展示的头像：" + headImgUrl);
                    }

                    // 未停止时继续下一次切换
                    if (!stopped) {
                        // The next switch comes 1500 ms after this 400 ms animation ended, giving
                        // a cycle of about 1.9 s.
                        handler.postDelayed(switchTask, 1500);
                    }
                }
            });
            animatorSet.setDuration(400);
            animatorSet.start();
        }
    };

    /**
     * 获取下一个播放的用户头像信息
     */
    private OpusInfo getNextPlayInfo() {
        if (CollectionUtils.isEmpty(sourceList)) {
            return null;
        }
        // Refills when the queue is drained so the avatars loop. Example: source A..E shown as
        // A,B,C consumes D and E next, then the queue refills to A..E and A comes next.
        if (CollectionUtils.isEmpty(playQueue)) {
            playQueue.addAll(sourceList);
        }
        return playQueue.poll();
    }

    /**
     * A running switch is ended rather than cancelled, so the views reach their final slot values
     * and the end callback rotates them. stopped is set first, so that callback posts no further
     * switch.
     */
    public void stopAnimation() {
        FxLog.d(TAG, "停止动画");
        stopped = true;
        if (animatorSet != null && animatorSet.isStarted()) {
            animatorSet.end();
        }
        // A null token removes every pending callback and message on this handler, including a
        // queued switchTask.
        handler.removeCallbacksAndMessages(null);
    }
}
