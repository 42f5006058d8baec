/*
 * Shows a floating bubble with a head image and a close button. It plays an entry animation and
 * then a rippling wave around the head. A caller wires the listeners, then feeds room results
 * through updateRoomResults, which loads the first result's image with Glide and may start the
 * wave when the image arrives. startAnim, or setFanxingLiveEntryPopVisibility(VISIBLE), brings the
 * bubble in. The fields roomResult, requestSongName and lastRoomHash are shared by updates, the
 * Glide callback, clicks and startAnim, and together decide whether a wave plays; onPause and
 * onDestroy cancel both animator sets.
 */
package com.zaltatro.android.app.player.toppop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.List;

public class BubbleLayout extends AbstractBubbleLayout {
    /**
     * Room shown by the bubble, the first entry of the latest non-empty update; it is null after a
     * reset or a hide and is passed as it stands to the click listener.
     */
    private FanxingValidResult roomResult;
    private ImageView headIcon;
    private View closeView;
    private View contentView;
    private View waveInner;
    private View waveOuter;

    /**
     * The entry and wave sets are kept so each can be cancelled before a new one starts, and on
     * pause, destroy or hide.
     */
    private AnimatorSet entryAnimator;
    private AnimatorSet waveAnimator;
    private TopPopLayout.PopUiListener uiListener;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout into this view itself (attach is true), so initViews can find the
        // children straight after.
        LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.qs, this, true);
        initViews();
    }

    private void initViews() {
        contentView = findViewById(com.zaltatro.android.remix.R.id.cwp);
        headIcon = (ImageView) findViewById(com.tencent.talvarix.R.id.icon);
        closeView = findViewById(com.zaltatro.android.remix.R.id.kt);
        waveInner = findViewById(com.zaltatro.android.remix.R.id.fpm);
        waveOuter = findViewById(com.zaltatro.android.remix.R.id.fpn);

        // The bubble starts with the default head image until a Glide load replaces it.
        headIcon.setImageResource(com.zaltatro.common.R.drawable.fanxing_live_entry_head_icon);
    }

    /**
     * Song name from the previous update; while it is empty, the next update never counts as a
     * repeat.
     */
    private String requestSongName = "";
    /**
     * Hash of the room whose wave was last played, or marked in advance by startAnim; -1 before
     * any.
     */
    private long lastRoomHash = -1;

    @Override
    public void updateRoomResults(final FanxingQueryV3Result result, List<FanxingValidResult> roomResults, boolean needWaveAnimation) {
        // A null or empty list only logs, and the shown room, song name and image stay as they
        // were.
        if (roomResults != null && roomResults.size() > 0) {
            if(uiListener != null){
                // The UI listener is told on every non-empty update, before any state changes.
                uiListener.onBubbleClick();
            }
            final boolean hasWave;
            // Only the first result is shown.
            roomResult = roomResults.get(0);

            String lastSongName = requestSongName;
            requestSongName = roomResult.getRequestSongNameNotNull();
            // Example: previous name "a", new name "a" and needWaveAnimation false give hasWave
            // true; a first update (previous name empty) or needWaveAnimation true gives false.
            if (!TextUtils.isEmpty(lastSongName) && requestSongName.equals(lastSongName) && !needWaveAnimation) {
                hasWave = true;
            } else {
                hasWave = false;
            }

            if (!hasWave) {
                DebugLog.d("BubbleLayout", "showSmallWave");
            } else {
                DebugLog.d("BubbleLayout", "showBigWave");
            }

            //头像处理
            if (DebugLog.isDebug) {
                DebugLog.trace("BubbleLayout", "glide load:" + roomResult.imageUrl);
            }
            // Captured so the callback can tell whether a later update replaced the room while the
            // image was loading.
            final FanxingValidResult requested = roomResult;
            com.bumptech.glide.Glide.with(getContext()).load(roomResult.imageUrl).placeholder(com.zaltatro.common.R.drawable.fanxing_live_entry_head_icon)
                    .error(com.zaltatro.common.R.drawable.fanxing_live_entry_head_icon)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable glideDrawable,
                                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                            // If the room was cleared meanwhile, the image is still set but no
                            // wave check is done.
                            if (roomResult == null) {
                                headIcon.setImageDrawable(glideDrawable);
                                return;
                            }
                            // A late load for an older room is dropped so it cannot overwrite the
                            // newer room's image.
                            if (roomResult != requested) {
                                return;
                            }
                            headIcon.setImageDrawable(glideDrawable);
                            // The wave plays at most once per room hash: a repeat update with the
                            // same room, or a room already marked by startAnim, only sets the
                            // image.
                            if (roomResult.hashCode() != lastRoomHash) {
                                lastRoomHash = roomResult.hashCode();
                                if (hasWave) {
                                    playBigWaveAnimation();
                                }
                            }
                        }
                    });

            //Log
            if (DebugLog.isLogEnabled()) {
                DebugLog.d("BubbleLayout", roomResult.toString());
            }
        } else {
            DebugLog.d("BubbleLayout", "roomResults invalid");
        }
    }

    /**
     * Plays two inner and two outer ripples, each growing from scale 1 to 1.364 while fading from
     * 0.8 to 0 over 667 ms.
     */
    private void playBigWaveAnimation() {
        if (DebugLog.isDebug) {
            DebugLog.trace("BubbleLayout", "showBigWaveAnimateOut");
        }
        float waveScale = 1.364f;//大波纹比小波纹的放大倍数
        long bigWaveDuration = 667;

        //---------------------------------------下面为波纹详细动画细节--------------------

        //小波纹放大
        ObjectAnimator waveInnerX1 = ObjectAnimator.ofFloat(waveInner, "scaleX", 1F, waveScale);
        ObjectAnimator waveInnerY1 = ObjectAnimator.ofFloat(waveInner, "scaleY", 1F, waveScale);
        ObjectAnimator waveInnerA1 = ObjectAnimator.ofFloat(waveInner, "alpha", 0.8f, 0);
        AnimatorSet firstAnim1 = new AnimatorSet();
        firstAnim1.setDuration(bigWaveDuration);
        firstAnim1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (DebugLog.isDebug) {
                    DebugLog.d("BubbleLayout", "showBigWaveAnimateOut 1");
                }

            }
        });
        firstAnim1.playTogether(waveInnerX1, waveInnerY1, waveInnerA1);

        //大波纹放大（同上）
        ObjectAnimator waveOuterX1 = ObjectAnimator.ofFloat(waveOuter, "scaleX", 1f, waveScale);
        ObjectAnimator waveOuterY1 = ObjectAnimator.ofFloat(waveOuter, "scaleY", 1f, waveScale);
        ObjectAnimator waveOuterA1 = ObjectAnimator.ofFloat(waveOuter, "alpha", 0.8f, 0);
        AnimatorSet scaleBig1 = new AnimatorSet();
        scaleBig1.setDuration(bigWaveDuration);
        scaleBig1.setStartDelay(583);
        scaleBig1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (DebugLog.isDebug) {
                    DebugLog.d("BubbleLayout", "showBigWaveAnimateOut 2");
                }

            }
        });
        scaleBig1.playTogether(waveOuterX1, waveOuterY1, waveOuterA1);

        //小波纹放大
        ObjectAnimator waveInnerX2 = ObjectAnimator.ofFloat(waveInner, "scaleX", 1F, waveScale);
        ObjectAnimator waveInnerY2 = ObjectAnimator.ofFloat(waveInner, "scaleY", 1F, waveScale);
        ObjectAnimator waveInnerA2 = ObjectAnimator.ofFloat(waveInner, "alpha", 0.8f, 0);
        AnimatorSet firstAnim2 = new AnimatorSet();
        firstAnim2.setDuration(bigWaveDuration);
        firstAnim2.setStartDelay(917);
        firstAnim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (DebugLog.isDebug) {
                    DebugLog.d("BubbleLayout", "showBigWaveAnimateOut 3");
                }

            }
        });
        firstAnim2.playTogether(waveInnerX2, waveInnerY2, waveInnerA2);

        //大波纹放大
        ObjectAnimator waveOuterX2 = ObjectAnimator.ofFloat(waveOuter, "scaleX", 1f, waveScale);
        ObjectAnimator waveOuterY2 = ObjectAnimator.ofFloat(waveOuter, "scaleY", 1f, waveScale);
        ObjectAnimator waveOuterA2 = ObjectAnimator.ofFloat(waveOuter, "alpha", 0.8f, 0);
        AnimatorSet scaleBig2 = new AnimatorSet();
        scaleBig2.setDuration(bigWaveDuration);
        scaleBig2.setStartDelay(1500);
        scaleBig2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (DebugLog.isDebug) {
                    DebugLog.d("BubbleLayout", "showBigWaveAnimateOut 4");
                }

            }
        });
        scaleBig2.playTogether(waveOuterX2, waveOuterY2, waveOuterA2);

        // Cancelling the old set fires its end listener, which returns both wave views to scale 1
        // and alpha 0 before the new set starts.
        cancelAnimator(waveAnimator);

        waveAnimator = new AnimatorSet();
        waveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs on a normal end and on cancel, so both waves are left hidden at rest and
                // the next run starts from scale 1.
                waveInner.setScaleX(1);
                waveInner.setScaleY(1);
                waveInner.setAlpha(0);
                waveOuter.setScaleX(1);
                waveOuter.setScaleY(1);
                waveOuter.setAlpha(0);
            }
        });
        // firstAnim1 and scaleBig1 start together, and firstAnim2 and scaleBig2 both wait for
        // firstAnim1 to end before their own delays run. Timeline: inner 0–667 ms, outer 583–1250,
        // inner 1584–2251, outer 2167–2834.
        waveAnimator.play(firstAnim1).with(scaleBig1).before(firstAnim2).before(scaleBig2);
        waveAnimator.start();
    }

    /**
     * Restores the default image and clears the room and the song name, so the next update is
     * never treated as a repeat song; lastRoomHash is kept.
     */
    @Override
    public void resetRoomResult() {
        if (DebugLog.isDebug) {
            DebugLog.trace("BubbleLayout", "resetRoomResult");
        }
        headIcon.setImageResource(com.zaltatro.common.R.drawable.fanxing_live_entry_head_icon);
        roomResult = null;

        requestSongName = "";
    }

    @Override
    public void setOnBubbleClickListener(final OnBubbleClickListener listener) {
        // roomResult is read at click time, so the listener gets the current room, or null after a
        // reset or a hide.
        contentView.setOnClickListener(new View.OnClickListener() {
            public void notifyBubbleClick(View $click) {
                listener.onBubbleClick($click, roomResult);
            }

            @Override
            public void onClick(View v) {
                /* begin-auto-source-line-monitor */
                try {
                    // Collection errors are swallowed so the click still reaches the listener.
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                /* end-auto-source-line-monitor */
                notifyBubbleClick(v);
            }
        });
    }

    /**
     * VISIBLE goes through startAnim, which plays the entry and sets the visibility itself. Any
     * other value hides the view directly, then clears the room and the image and stops the wave;
     * requestSongName is left unchanged.
     */
    public void setFanxingLiveEntryPopVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            startAnim(0);
        } else {
            setVisibility(visibility);
        }

        if (DebugLog.isDebug) {
            DebugLog.trace("BubbleLayout", "setFanxingLiveEntryPopVisibility" + visibility);
        }

        if (visibility != View.VISIBLE) {
            headIcon.setImageResource(com.zaltatro.common.R.drawable.fanxing_live_entry_head_icon);
            roomResult = null;

            cancelAnimator(waveAnimator);
        }
    }

    private void cancelAnimator(Animator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Hiding always stops the wave first; showing leaves a running wave alone.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility != View.VISIBLE) {
            stopWaveAnimation();
        }
        super.setVisibility(visibility);
    }

    public void setPopTopLayoutTag(Object object) {
        setTag(object);
    }

    @Override
    public void setOnCloseListener(OnClickListener listener){
        closeView.setOnClickListener(listener);
    }

    @Override
    void setUIListener(TopPopLayout.PopUiListener uiListener) {
        this.uiListener = uiListener;
    }

    /**
     * Cancelling entryAnimator runs its end listener, which sets the views to fully shown but
     * skips the wave because its cancel flag is set.
     */
    @Override
    public void onPause() {
        if (DebugLog.isDebug) {
            DebugLog.trace("BubbleLayout", "onPause");
        }

        cancelAnimator(waveAnimator);
        cancelAnimator(entryAnimator);
    }

    /**
     * Same cancels as onPause; the views stay in their final entry state.
     */
    @Override
    public void onDestroy() {
        if (DebugLog.isDebug) {
            DebugLog.trace("BubbleLayout", "onDestroy");
        }

        cancelAnimator(waveAnimator);
        cancelAnimator(entryAnimator);
    }


    /**
     * Plays the entry after startDelay ms (no delay is set when startDelay is 0 or less), then the
     * wave. Timeline from start: the content grows from 0.9 to 1.05 and fades in over 0–217 ms,
     * settles to 1 over 217–317, and the close button slides down 3 dp and fades in over 317–551.
     */
    @Override
    public void startAnim(long startDelay) {
        if (DebugLog.isDebug) {
            DebugLog.trace("BubbleLayout", "startAnim");
        }

        // Stops any running wave so the entry plays without ripples; the end of the entry starts a
        // fresh wave.
        stopWaveAnimation();

        if (roomResult != null) {
            // Marks the current room as already waved, so an image load that finishes for it does
            // not start a second wave on top of the one after the entry.
            lastRoomHash = roomResult.hashCode();
        }

        //entry Anim
        long entryAnimDuration1 = 217;
        long entryAnimMiddleScale2 = 100;
        long entryAnimDuration3 = 234;
        long closeButtonOffset = 100;
        float scaleMax = 1.05f;
        float scaleMin = 0.9f;

        //contentView
        contentView.setAlpha(0);

        // The content starts transparent, so the fade-in begins from nothing.
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(contentView, "scaleX", scaleMin, scaleMax);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(contentView, "scaleY", scaleMin, scaleMax);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(contentView, "alpha", 0, 1);
        AnimatorSet entryAnim1 = new AnimatorSet();
        entryAnim1.setDuration(entryAnimDuration1);
        entryAnim1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (DebugLog.isDebug) {
                    DebugLog.d("BubbleLayout", "startAnim 1");
                }

            }
        });
        entryAnim1.playTogether(scaleUpX, scaleUpY, fadeIn);

        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(contentView, "scaleX", scaleMax, 1);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(contentView, "scaleY", scaleMax, 1);
        AnimatorSet entryAnim2 = new AnimatorSet();
        entryAnim2.setDuration(entryAnimMiddleScale2);
        entryAnim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (DebugLog.isDebug) {
                    DebugLog.d("BubbleLayout", "startAnim 2");
                }

            }
        });
        entryAnim2.playTogether(scaleDownX, scaleDownY);

        //deleteView
        closeView.setAlpha(0);
        // The close button starts hidden and slides in from 3 dp above its place.
        ObjectAnimator closeTranslate = ObjectAnimator.ofFloat(closeView, "translationY", -DisplayUtils.dpToPx(3.0F), 0);
        ObjectAnimator closeFadeIn = ObjectAnimator.ofFloat(closeView, "alpha", 0, 1);
        AnimatorSet entryAnim3 = new AnimatorSet();
        entryAnim3.setDuration(entryAnimDuration3);
        entryAnim3.setStartDelay(closeButtonOffset);
        entryAnim3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (DebugLog.isDebug) {
                    DebugLog.d("BubbleLayout", "startAnim 3");
                }

            }
        });
        entryAnim3.playTogether(closeTranslate, closeFadeIn);

        // Cancelling an earlier entry set runs its end listener, which sets both views back to
        // fully shown and skips that run's wave.
        cancelAnimator(entryAnimator);

        entryAnimator = new AnimatorSet();
        if (startDelay > 0) {
            entryAnimator.setStartDelay(startDelay);
        }
        // entryAnim2 and entryAnim3 both wait for entryAnim1 to end; entryAnim3 then adds its own
        // 100 ms delay.
        entryAnimator.play(entryAnim1).before(entryAnim2).before(entryAnim3);
        // Final values are forced here so the views end fully shown even if the set is cancelled
        // midway. The big wave then starts, unless the set was cancelled.
        entryAnimator.addListener(new AnimatorListenerAdapter() {
            // Each call makes a new listener, so a cancel in one run does not affect the next
            // run's flag.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                contentView.setAlpha(1);
                contentView.setScaleX(1);
                contentView.setScaleY(1);

                closeView.setAlpha(1);
                closeView.setTranslationY(0f);

                if (!cancelled) {
                    playBigWaveAnimation();
                }
            }
        });
        entryAnimator.start();

        // Visibility is set after the start; the override stops the wave only for values other
        // than VISIBLE.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void stopWaveAnimation() {
        cancelAnimator(waveAnimator);
    }

    /**
     * result can be null when the bubble is clicked after a reset or a hide.
     */
    public interface OnBubbleClickListener {
        void onBubbleClick(View v, FanxingValidResult result);
    }
}
