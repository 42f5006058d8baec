/*
 * Spawns note images that rise from the bottom-right corner, drifting left while fading and
 * turning, for as long as the view runs. start() posts a ticker to the Handler that launches one
 * bubble every 350 ms. Each BubbleAnimator owns one ImageView in this layout and a 1500 ms set of
 * move, rotation and fade. When a set ends, its BubbleAnimator adds itself to recycledBubbles, and
 * startAnimation takes from that pool before building a new one, so ImageViews are reused rather
 * than added on every tick. The Random and the tangent cache belong to the view and are shared by
 * all bubbles.
 */
package com.zaltatro.android.app.player.shortvideo.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.shortvideo.helper.ShortVideoAnimatorHelper;
import com.zaltatro.fanxing.util.FxLog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Random;

/**
 * 音符气泡上浮动画View
 */
public class LiveBubblesNoteView extends RelativeLayout {

    /**
     * Vertical travel comes from bubbleHeight. Both values start at 80dp and are replaced by this
     * view's measured size in onMeasure.
     */
    private int bubbleWidth;
    private int bubbleHeight;
    /**
     * Created in init() with the no-argument constructor, so it posts to the Looper of the thread
     * that builds the view.
     */
    private Handler handler;
    private Runnable ticker;
    /**
     * Only the ticker reads this flag; once it is false, the ticker stops reposting itself after
     * its current run.
     */
    private boolean running = false;
    /**
     * Pool of bubbles whose animation has ended, taken first-in first-out by startAnimation.
     */
    private LinkedList<BubbleAnimator> recycledBubbles = new LinkedList<>();
    private Random random = new Random();
    /**
     * Maps a whole-degree angle to its tangent, so the tangent for each angle is computed once and
     * then shared by every bubble.
     */
    private SparseArray<Float> angleCache = new SparseArray<>();

    private int[] noteResIds;

    public LiveBubblesNoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveBubblesNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        noteResIds = new int[3];
        noteResIds[0] = R.drawable.sv_cc_player_live_note1;
        noteResIds[1] = R.drawable.sv_cc_player_live_note2;
        noteResIds[2] = R.drawable.sv_cc_player_live_note3;
        handler = new Handler();
        ticker = new Runnable() {
            @Override
            public void run() {
                // Each run launches one bubble before deciding whether to schedule the next.
                startAnimation();
                if (running) {
                    // Removing first keeps at most one pending copy of the ticker, so the 350 ms
                    // rhythm cannot double up.
                    handler.removeCallbacks(this);
                    // Each bubble lasts 1500 ms, so about four to five bubbles are in flight at
                    // once (1500 / 350 ≈ 4.3).
                    handler.postDelayed(this, 350);
                }
            }
        };
        bubbleWidth = DisplayUtils.dp2px(getContext(), 80f);
        bubbleHeight = DisplayUtils.dp2px(getContext(), 80f);
    }

    public void start() {
        // Calling stop() first drops any pending ticker, so repeated start() calls do not run two
        // loops.
        stop();
        running = true;
        // Uses post rather than postDelayed, so the first bubble appears on the next message-loop
        // pass.
        handler.post(ticker);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(ticker);
    }

    /**
     * Cancels only the pooled animators, then empties the pool and the tangent cache. It also
     * removes every pending Handler post, including the ticker, while leaving running as it is.
     */
    public void clearBubbles() {
        if (recycledBubbles == null) {
            return;
        }
        for (BubbleAnimator animator : recycledBubbles) {
            if (animator != null) {
                animator.cancel();
            }
        }
        recycledBubbles.clear();
        angleCache.clear();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void startAnimation() {
        BubbleAnimator animator;
        // Reuse comes first: a new BubbleAnimator, and with it a new ImageView in this layout, is
        // made only when no ended bubble is waiting.
        if (recycledBubbles.isEmpty()) {
            animator = new BubbleAnimator(this);
        } else {
            int size = recycledBubbles.size();
            FxLog.log("LiveMusicalNoteView", "startAnimation: size = " + size + ",index" + random.nextInt(size));
            // remove() takes the head of the list, which is the bubble that ended earliest.
            animator = recycledBubbles.remove();
        }
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bubbles rise by the full measured height. Animators built before the first measure keep
        // the 80dp default, because their end value is fixed once in buildAnimations.
        bubbleWidth = getMeasuredWidth();
        bubbleHeight = getMeasuredHeight();
    }

    private static class BubbleAnimator {

        /**
         * Chosen anew, from 5 to 54 degrees, each time the set starts; it sets how steeply the
         * bubble drifts sideways.
         */
        private int angle;
        private ImageView imageView;
        /**
         * Weak, so a bubble on its own does not keep the layout reachable.
         */
        private WeakReference<LiveBubblesNoteView> viewRef;
        private ObjectAnimator alphaAnimator;
        private ValueAnimator moveAnimator;
        private ObjectAnimator rotationAnimator;
        private Random random;
        private AnimatorSet animatorSet;

        public BubbleAnimator(LiveBubblesNoteView targetView) {
            viewRef = new WeakReference<>(targetView);
            // Shares the view's Random, so all bubbles draw from one sequence.
            random = targetView.random;
            buildAnimations();
        }

        /**
         * Runs once per BubbleAnimator, from the constructor, and does nothing if the view is
         * already gone.
         */
        private void buildAnimations() {
            if (viewRef == null) {
                return;
            }
            LiveBubblesNoteView view = viewRef.get();
            if (view == null) {
                return;
            }
            int noteIds = view.noteResIds.length;
            // The first drawable is picked at random; start() picks again on every run.
            int resId = view.noteResIds[random.nextInt(noteIds)];
            if (imageView == null) {
                imageView = new ImageView(viewRef.get().getContext());
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // -1 is RelativeLayout.TRUE. It anchors the note to the bottom-right corner, so
                // translation moves it up and left from there.
                params.addRule(ALIGN_PARENT_RIGHT, -1);
                params.addRule(ALIGN_PARENT_BOTTOM, -1);
                imageView.setImageResource(resId);
                viewRef.get().addView(imageView, params);
            }

            if (alphaAnimator == null) {
                alphaAnimator = new ObjectAnimator();
            }
            alphaAnimator.setPropertyName("alpha");
            alphaAnimator.setFloatValues(1f, 0f);
            alphaAnimator.setTarget(imageView);
            alphaAnimator.setDuration(1500);

            if (rotationAnimator == null) {
                rotationAnimator = new ObjectAnimator();
            }
            rotationAnimator.setPropertyName("rotation");
            rotationAnimator.setFloatValues(0f, 180f);
            rotationAnimator.setDuration(1500);
            rotationAnimator.setTarget(imageView);

            if (moveAnimator == null) {
                moveAnimator = new ValueAnimator();
            }
            moveAnimator.setTarget(imageView);
            moveAnimator.setInterpolator(new LinearInterpolator());
            moveAnimator.setDuration(1500);
            // Animates from 0 to minus the height, which the listener applies as upward
            // translation.
            moveAnimator.setFloatValues(0, -(float) viewRef.get().bubbleHeight);
            final SparseArray<Float> angles = viewRef.get().angleCache;
            moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Keyed by the integer angle; on a miss the tangent is computed once and
                    // stored.
                    Float cached = angles.get(angle);
                    if (cached == null) {
                        double radian = angle * Math.PI / 180;
                        cached = (float) Math.tan(radian);
                        angles.put(angle, cached);
                    }
                    // Example: angle 45 gives a tangent of 1, so at value -200 px, x is -200 and
                    // the note sits 100 px left of its start. Negative values make the drift
                    // leftward.
                    float x = cached * value;
                    //按角度的正切计算水平位移，并取一半
                    imageView.setTranslationX(x / 2);
                    imageView.setTranslationY(value);
                }
            });
            animatorSet = new AnimatorSet();
            // All three animators run together over the same 1500 ms.
            animatorSet.play(moveAnimator).with(rotationAnimator).with(alphaAnimator);
            animatorSet.addListener(new ShortVideoAnimatorHelper.AnimatorEndListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // nextInt(50) yields 0 to 49, so angle is 5 to 54 degrees. It is set at start,
                    // before any update, so each run uses its own slope.
                    angle = random.nextInt(50) + 5;
                    FxLog.log("LiveMusicalNoteView", "onAnimationStart: angle= " + angle);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //recycle
                    if (!view.recycledBubbles.contains(BubbleAnimator.this)) {
                        // The contains check keeps a bubble from entering the pool twice if its
                        // set ends again before it is reused.
                        view.recycledBubbles.add(BubbleAnimator.this);
                        FxLog.log("LiveMusicalNoteView", "onAnimationEnd: add in cache,size = " + view.recycledBubbles.size());
                    }
                }
            });

        }

        /**
         * Gives the recycled ImageView a new random note before replaying the set; if the view is
         * gone, it only cancels.
         */
        public void start() {
            if (viewRef == null || viewRef.get() == null) {
                if (animatorSet != null) {
                    animatorSet.cancel();
                }
                return;
            }
            //flush image
            LiveBubblesNoteView view = viewRef.get();
            if (view != null) {
                int noteIds = view.noteResIds.length;
                int resId = view.noteResIds[random.nextInt(noteIds)];
                imageView.setImageResource(resId);
            }
            if (animatorSet != null) {
                animatorSet.start();
            }
        }

        public void cancel() {
            if (animatorSet != null) {
                animatorSet.cancel();
            }
        }
    }
}
