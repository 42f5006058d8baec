/*
 * Shows one gift in a frame layout. render picks a transfer state: either the one passed in, or,
 * when none is passed and the layout is idle, the next one polled from the shared GiftQueue. It
 * then asks Glide to load an image for that state. Whether the load succeeds or fails, bindGift
 * fills the layout with the gift model and receiver name and starts its show animation. When that
 * animation ends, the layout listener is told the layout is ready.
 */
package com.zaltatro.android.app.minigame.gift.core.view.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.zaltatro.android.app.minigame.gift.GiftQueue;
import com.zaltatro.android.app.minigame.gift.anim.GiftLayoutListener;
import com.zaltatro.android.app.minigame.gift.core.render.GiftRenderListener;
import com.zaltatro.android.app.minigame.gift.core.view.GiftRenderer;
import com.zaltatro.android.app.minigame.gift.data.GiftMessage;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferState;
import com.zaltatro.android.app.minigame.gift.widget.GiftFrameLayout;

/**
 * 礼物帧布局的渲染器：先加载礼物图片，再播放展示动画。
 */
public class GiftViewController implements GiftRenderer {

    private Context context;
    private GiftFrameLayout layout;
    private GiftRenderListener renderListener;
    private GiftLayoutListener layoutListener;

    public GiftViewController(Context context, GiftFrameLayout layout) {
        this.context = context;
        this.layout = layout;
    }

    /**
     * Records the state on the layout before the asynchronous load starts, so the layout already
     * holds the current gift while the image loads; giftCount is passed through unchanged to the
     * show animation.
     */
    private void loadGiftImage(final GiftFrameLayout giftFrameLayout, final GiftTransferState giftTransferState, final int giftCount) {
        final GiftMessage giftInfoModel = giftTransferState.getGift();
        giftFrameLayout.setCurrentGift(giftTransferState);
        com.bumptech.glide.Glide
                .with(this.context)
                .load(giftInfoModel.getReceiverNameValue())
                .into(new SimpleTarget() {
            @Override
                    public void onResourceReady(Object object, GlideAnimation glideAnimation) {
                        // The raw SimpleTarget delivers an untyped resource, so it is cast to
                        // GlideDrawable; the drawable itself is unused, and only the signal that
                        // loading finished matters.
                        onImageReady((GlideDrawable) object, glideAnimation);
            }

            public void onImageReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        bindGift(giftFrameLayout, giftTransferState, giftCount);
            }

                    @Override
                    public void onLoadFailed(Exception e, Drawable drawable) {
                        // A failed load takes the same path as a successful one, so the gift is
                        // still shown and animated without the image.
                        bindGift(giftFrameLayout, giftTransferState, giftCount);
                    }
        });
    }

    private void bindGift(final GiftFrameLayout giftFrameLayout, final GiftTransferState giftTransferState, final int giftCount) {
        final GiftMessage giftInfoModel = giftTransferState.getGift();
        giftFrameLayout.setModel(giftInfoModel);
        giftFrameLayout.setAccepterName(getAccepterName(giftInfoModel));
        // The animator returned by playShowAnimation is given the end listener, so readiness is
        // reported only after the show animation completes.
        giftFrameLayout.playShowAnimation(giftInfoModel.getNums(), giftCount).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Read when the animation ends rather than at bind time; if it is null then,
                // nobody is notified.
                if (GiftViewController.this.layoutListener != null) {
                    GiftViewController.this.layoutListener.onLayoutReady(giftFrameLayout);
                }
            }
        });
    }

    private String getAccepterName(final GiftMessage giftInfoModel) {
        return giftInfoModel.getReceiverName();
    }

    public void setLayoutListener(final GiftLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void setGiftRenderCallBack(final GiftRenderListener renderListener) {
        this.renderListener = renderListener;
    }

    @Override
    public void render(final GiftTransferState giftTransferState) {
        if (giftTransferState == null) {
            if (!this.isLayoutShowing(this.layout)) {
                final GiftTransferState giftTransferState2 = GiftQueue.getInstance().pollGiftOfType(5);
                // The fixed 5 serves both as the queue type to poll and as the giftCount handed to
                // the show animation.
                loadGiftImage(this.layout, giftTransferState2, 5);
            }
        }
        else {
            // A given state renders at once with its own combo number, whether or not the layout
            // is already showing.
            loadGiftImage(this.layout, giftTransferState, giftTransferState.getComboNum());
        }
    }

    private boolean isLayoutShowing(final GiftFrameLayout giftFrameLayout) {
        return giftFrameLayout != null && giftFrameLayout.isShowing();
    }

    public boolean isShowing() {
        return this.isLayoutShowing(this.layout);
    }

    /**
     * A layout must also be showing to count as completed, so a hidden layout is never reported
     * completed.
     */
    public boolean isCompleted() {
        return this.isLayoutShowing(this.layout) && this.layout.isCompleted();
    }

    @Override
    public void release() {
    }
}
