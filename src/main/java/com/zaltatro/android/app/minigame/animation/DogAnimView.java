/*
 * Shows one gift-style animation inside a host layout and reports taps through AnimationCallback.
 * A constructor adds a FrameLayout animation layer either across a whole FrameLayout or at a fixed
 * corner of a RelativeLayout. showItem moves to the main thread and calls playItem, which builds
 * one DogSvgaRenderer on that layer the first time and hands it the item. The renderer reports
 * session events back through DogAnimListener, which adds a close button on start and tracks the
 * finishing flag. reset releases the renderer's player and clears pending subscriptions, and the
 * same instance can play again afterwards.
 */
package com.zaltatro.android.app.minigame.animation;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.app.minigame.gift.core.view.GiftAnimationListener;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DogAnimView {
    private FrameLayout animLayout;
    private FrameLayout container;
    private ViewGroup parent;
    private AnimationCallback callback;
    private Context context;
    /**
     * Set to false by reset; while it is true, logAnimationEnd writes nothing.
     */
    private volatile boolean released = false;


    private volatile boolean finishing;
    private volatile AnimationItem currentItem;

    private GiftCacheListener listener;
    private boolean hasPending = false;
    private DogSvgaRenderer renderer;
    private SubscriptionManager2 subscriptions;
    private ImageView closeButton;


    /**
     * Fills the given FrameLayout; only this constructor sets container, so only this form ever
     * gets a close button.
     */
    public DogAnimView(Context context, FrameLayout container, AnimationCallback callback) {
        this.context = context;
        this.container = container;
        attachToGroup(container);
        this.callback = callback;
        this.listener = new DogAnimListener();
        this.subscriptions = SubscriptionManager2.create();
    }

    /**
     * Places a 125 dp square at the parent's top right, 150 dp down and 16 dp in from the edge;
     * container stays null here, so no close button is added.
     */
    public DogAnimView(Context context, RelativeLayout parent, AnimationCallback callback) {
        this.context = context;
        this.parent = parent;
        // parent and context must be assigned before this call, because attachToParent reads the
        // parent field rather than its argument and uses context for the top margin.
        attachToParent(parent);
        this.callback = callback;
        this.listener = new DogAnimListener();
        this.subscriptions = SubscriptionManager2.create();
    }

    private void attachToGroup(ViewGroup container) {
        animLayout = new FrameLayout(container.getContext());
        // -1 is MATCH_PARENT, so the animation layer covers the whole container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                -1,
                -1);
        animLayout.setLayoutParams(params);
        container.addView(animLayout);
        this.subscriptions = SubscriptionManager2.create();
    }

    private void attachToParent(View container) {
        animLayout = new FrameLayout(parent.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dp2px(125f), DisplayUtils.dp2px(125f));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = DisplayUtils.dip2px(context, 150f);
        params.rightMargin = DisplayUtils.dp2px(16f);
        animLayout.setLayoutParams(params);
        parent.addView(animLayout);
    }

    // Places the animation at the bottom right, or at the top right when the flag is set
    public void updateLayout(boolean keyboardOpen) {
        // Fresh params on every call, so rules from the previous placement do not carry over; the
        // -20 dp right margin in the first branch moves the view past the right edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dp2px(125f), DisplayUtils.dp2px(125f));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (!keyboardOpen) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = DisplayUtils.dp2px(120f);
            params.rightMargin = DisplayUtils.dp2px(-20f);
            animLayout.setLayoutParams(params);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = DisplayUtils.dp2px(150f);
            params.rightMargin = DisplayUtils.dp2px(16f);
            animLayout.setLayoutParams(params);
        }
    }

    private void addCloseButton() {
        // Runs on every playback start through onLoadStart; the check stops a second button from
        // being added while the first is still attached to container.
        if (container == null || (closeButton != null && closeButton.getParent() == container)) {
            return;
        }


        ImageView imageView = new ImageView(container.getContext());
        // -2 is WRAP_CONTENT; with gravity RIGHT and no vertical gravity the button sits at the
        // container's top right.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.RIGHT;
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.c6_);
        container.addView(imageView);
        closeButton = imageView;


        imageView.setOnClickListener(new View.OnClickListener() {
            public void onNoDoubleClick(View v) {
                if (callback != null) {
                    callback.onCloseClick();
                }
            }

            @Override
            public void onClick(View v) {
                // Errors from the click collector are swallowed so the close callback still runs.
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                onNoDoubleClick(v);
            }
        });

    }


    /**
     * Has no effect until the first item plays, because the renderer is only created in playItem.
     */
    public void setCanShow(boolean canShow) {
        if (renderer != null) {
            renderer.setCanShow(canShow);
        }
    }

    private void playItem(AnimationItem item) {
        // Set again on every play; taps on the layer are forwarded to the callback as content
        // clicks.
        animLayout.setOnClickListener(new View.OnClickListener() {

            public void onNoDoubleClick(View view) {
                if (callback != null) {
                    callback.onContentClick();
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable e) {
                }
                onNoDoubleClick(view);
            }
        });

        // The renderer is built once and reused; reset releases its player but keeps the object
        // and its listeners.
        if (renderer == null) {
            renderer = new DogSvgaRenderer(animLayout);

            renderer.setViewCallback(new GiftAnimationListener() {
                @Override
                public void onGiftStarted() {

                }

                @Override
                public void onGiftFinished() {
                    // The renderer calls this right after it starts a session, so the layer is
                    // made visible for each play.
                    animLayout.setVisibility(View.VISIBLE);
                }
            });
            renderer.setListener(listener);
        }

        renderer.playAnimation(item);
        // Records the item most recently handed to the renderer.
        currentItem = item;

    }

    private void logAnimationEnd(AnimationItem item) {
        if (released) {
            return;
        }
        if (DebugLog.isDebug() && item != null) {
            DebugLog.debug("lmf", "processAnimationEnd item.getAnimType() = " + item.getAnimType());
        }
    }

    public void showItem(AnimationItem animationItem) {
        // Emits once on the Android main thread, so playItem touches views there whichever thread
        // calls showItem.
        Subscription subscribe = rx.Observable.just("")
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        playItem(animationItem);
                    }
                });


        // Kept in subscriptions so reset can clear it.
        subscriptions.add(subscribe);
    }

    /**
     * After this the renderer has no player; the next showItem makes it build a new one.
     */
    public void reset() {
        hasPending = false;
        released = false;
        currentItem = null;
        if (renderer != null) {
            renderer.release();
        }
        subscriptions.clear();

    }

    private class DogAnimListener implements GiftCacheListener {

        @Override
        public void onLoadStart(AnimationItem anim) {
            if (DebugLog.isDebug()) {
                DebugLog.e("lmf", " DogAnimAgent onLoadResSuccess");
            }
            addCloseButton();
        }

        @Override
        public void onLoadSuccess(AnimationItem anim) {
            if (DebugLog.isDebug()) {
                DebugLog.e("lmf", "DogAnimAgent onErrorRender");
            }
        }

        @Override
        public void onLoadFailed(AnimationItem anim) {
            if (DebugLog.isDebug()) {
                DebugLog.e("lmf", " DogAnimAgent onLoadResFail");
            }
        }


        @Override
        public void onCacheHit(AnimationItem anim) {
            if (DebugLog.isDebug()) {
                DebugLog.e("lmf", "DogAnimAgent onFinishingRender");
            }
            // Reached from the session's onFinishing, before playback has fully ended.
            finishing = true;
        }

        @Override
        public void onCacheUpdate(AnimationItem anim) {
            if (DebugLog.isDebug()) {
                DebugLog.e("lmf", "DogAnimAgent onFinishRender");
            }
            // Reached from the session's onFinish, which clears the flag and then logs the end.
            finishing = false;
            logAnimationEnd(anim);
        }

    }


}
