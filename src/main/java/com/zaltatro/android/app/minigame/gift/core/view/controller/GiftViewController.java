package com.zaltatro.android.app.minigame.gift.core.view.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.a.c_2;
import com.bumptech.glide.f.b.g_2;
import com.bumptech.glide.load.resource.a.b_2;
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
     * Marks the gift as current before the image request, then binds and animates once the request
     * completes, whether it succeeds or not.
     */
    private void loadGiftImage(final GiftFrameLayout giftFrameLayout, final GiftTransferState giftTransferState, final int giftCount) {
        final GiftMessage giftInfoModel = giftTransferState.getGift();
        giftFrameLayout.setCurrentGift(giftTransferState);
        com.bumptech.glide.g_2
                .b(this.context)
                .a(giftInfoModel.getReceiverNameValue())
                .a(new g_2() {
            @Override
                    public void a(Object object, c_2 glideAnimation) {
                        onImageReady((b_2) object, glideAnimation);
            }

            public void onImageReady(b_2 glideDrawable, c_2<? super b_2> glideAnimation) {
                        bindGift(giftFrameLayout, giftTransferState, giftCount);
            }

                    // The overload taking an Exception also binds, so a failed image load still
                    // shows the gift.
                    @Override
                    public void a(Exception e, Drawable drawable) {
                        bindGift(giftFrameLayout, giftTransferState, giftCount);
                    }
        });
    }

    private void bindGift(final GiftFrameLayout giftFrameLayout, final GiftTransferState giftTransferState, final int giftCount) {
        final GiftMessage giftInfoModel = giftTransferState.getGift();
        giftFrameLayout.setModel(giftInfoModel);
        giftFrameLayout.setAccepterName(getAccepterName(giftInfoModel));
        // layoutListener is told about the layout only after the show animation has ended.
        giftFrameLayout.playShowAnimation(giftInfoModel.getNums(), giftCount).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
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
        // A null state pulls the next queued gift of type 5 with count 5, but only while the
        // layout is idle, so a busy layout leaves the queue untouched.
        if (giftTransferState == null) {
            if (!this.isLayoutShowing(this.layout)) {
                final GiftTransferState giftTransferState2 = GiftQueue.getInstance().pollGiftOfType(5);
                loadGiftImage(this.layout, giftTransferState2, 5);
            }
        }
        else {
            // An explicit state uses its own combo number as the count.
            loadGiftImage(this.layout, giftTransferState, giftTransferState.getComboNum());
        }
    }

    private boolean isLayoutShowing(final GiftFrameLayout giftFrameLayout) {
        // A null layout counts as not showing.
        return giftFrameLayout != null && giftFrameLayout.isShowing();
    }

    public boolean isShowing() {
        return this.isLayoutShowing(this.layout);
    }

    public boolean isCompleted() {
        // Completed also requires the layout to still be showing.
        return this.isLayoutShowing(this.layout) && this.layout.isCompleted();
    }

    @Override
    public void release() {
    }
}
