/*
 * Routes each gift to one of several bound renderer views, chosen from the gift's id field. It
 * tracks the item being played, so isRendering reports true until that item ends or fails. All
 * renderer views report back through one shared inner listener, which treats load failures and
 * render errors alike and ends playback on the finish callback. On an error, an item whose id
 * field is 19 is emptied, put back in GiftQueue and announced to the play controller as ready.
 * Other endings go through processAnimationEnd, which clears the current item and tells the
 * controller the display was dismissed.
 */
package com.zaltatro.android.app.minigame.gift.core.render;

import android.util.SparseArray;

import com.zaltatro.android.app.minigame.gift.GiftQueue;
import com.zaltatro.android.app.minigame.gift.anim.GiftLayoutListener;
import com.zaltatro.android.app.minigame.gift.core.view.GiftRenderer;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferState;
import com.zaltatro.common.utils.DebugLog;

/**
 * 特殊礼物动画
 */
public class SpecialGiftRenderCore extends GiftRenderCoreBase {

    /**
     * Holds the item handed to the last renderGift call; it is volatile so a write made on one
     * thread is seen by isRendering on any other.
     */
    private volatile GiftTransferState currentItem;
    private volatile boolean finishedRender;
    private GiftLayoutListener playController;
    private volatile boolean cancelled = false;

    /**
     * Renderer views keyed by the render type from getRenderType; binding the same type again
     * replaces the earlier view.
     */
    private SparseArray<GiftRenderer> renderViews = new SparseArray<>();

    public SpecialGiftRenderCore(GiftLayoutListener playController) {
        // The listener must exist before any bindRenderView call, because binding passes it to
        // each renderer.
        renderListener = new SpecialRenderListener();
        this.playController = playController;
    }

    @Override
    public void bindRenderView(GiftRenderer renderView, int type) {
        renderViews.put(type, renderView);
        // Every bound renderer reports to this same listener, so callbacks from any type lead into
        // handleRenderError or processAnimationEnd.
        renderView.setGiftRenderCallBack(renderListener);
    }

    @Override
    public void release() {
        // Releases each bound renderer and skips null entries.
        for (int i = 0; i < renderViews.size(); i++) {
            int key = renderViews.keyAt(i);
            if (renderViews.get(key) != null)
                renderViews.get(key).release();
        }
    }

    @Override
    public GiftRenderer getRenderView(int type) {
        return renderViews.get(type);
    }

    @Override
    public boolean isRendering() {
        // True from renderGift until processAnimationEnd or the type-19 error path clears
        // currentItem.
        return currentItem != null;
    }

    @Override
    public void renderGift(GiftTransferState item) {
        if (item == null) {
            return;
        }
        // A renderer must already be bound for the item's type; for example, an id field of 18
        // maps to type 4, which is then looked up in renderViews.
        GiftRenderer giftRenderer = getRenderView(getRenderType(item));
        // currentItem is set and cancelled is reset before render starts, so callbacks fired
        // during render see this item as current and are not skipped.
        currentItem = item;
        cancelled = false;
        giftRenderer.render(item);
    }

    private void clearCurrentItem() {
        currentItem = null;
    }

    private void handleRenderError(GiftTransferState item) {
        // Callbacks are ignored while cancelled is set; renderGift clears it for each new item.
        if (cancelled) return;
        // 类型 19 出错时清空数据后重新加入队列，并通知播放控制
        if (item != null && item.getGiftIdField() == 19) {
            // The type-19 item loses its count and payload before it is requeued, and currentItem
            // is cleared first so isRendering is already false when the controller receives
            // onGiftReady.
            item.setCount(0);
            item.setPayload(null);
            clearCurrentItem();
            GiftQueue.getInstance().addGift(item, true, 5);
            playController.onGiftReady(item);
        } else {
            processAnimationEnd(item);
        }
    }

    private void processAnimationEnd(GiftTransferState item) {
        if (cancelled) return;
        if (DebugLog.isLogEnabled() && item != null) {
            DebugLog.logDebug(
                    "SpecialGiftRenderCore", "processAnimationEnd item.getAnimType() = " + item.getGiftIdField()
                            + ", item.getGiftType() = " + item.getComboNum()
            );
        }
        clearCurrentItem();
        // currentItem was just cleared, so for an item that has a gift, the dismissal is skipped
        // only if another renderGift call has set a new item since that clear.
        if (item != null && item.hasGift()) {
            if (!isRendering() && playController != null) {
                playController.onDismissed();
            }
        } else {
            if (playController != null)
                playController.onDismissed();
        }
    }

    /**
     * Maps the gift id field to a renderer key: 1 gives 2, 19 gives 3, 18 gives 4, any other value
     * gives 1, and a null item gives -1.
     */
    private int getRenderType(GiftTransferState item) {
        if (item == null) {
            return -1;
        }
        if (item.getGiftIdField() == 1) {
            return 2;
        } else if (item.getGiftIdField() == 19) {
            return 3;
        } else if (item.getGiftIdField() == 18) {
            return 4;
        } else {
            return 1;
        }
    }

    /**
     * Shared callback target for every bound renderer; a successful load is only logged, and a
     * finished render goes to processAnimationEnd.
     */
    private class SpecialRenderListener implements GiftRenderListener {


        @Override
        public void onLoadResSuccess(GiftTransferState item) {
            if (DebugLog.isLogEnabled()) {
                DebugLog.logTrace("SpecialGiftRenderCore", "SpecialGiftRenderCore onLoadResSuccess");
            }
        }

        @Override
        public void onLoadResFail(GiftTransferState item) {
            if (DebugLog.isLogEnabled()) {
                DebugLog.logTrace("SpecialGiftRenderCore", "SpecialGiftRenderCore onLoadResFail");
            }
            handleRenderError(item);
        }

        @Override
        public void onErrorRender(GiftTransferState item) {
            if (DebugLog.isLogEnabled()) {
                DebugLog.logTrace("SpecialGiftRenderCore", "SpecialGiftRenderCore onErrorRender");
            }
            handleRenderError(item);
        }

        @Override
        public void onFinishingRender(GiftTransferState item) {
            if (DebugLog.isLogEnabled()) {
                DebugLog.logTrace("SpecialGiftRenderCore", "SpecialGiftRenderCore onFinishingRender");
            }
            // finishedRender marks the gap between the finishing and finished callbacks;
            // onFinishRender resets it.
            finishedRender = true;
        }

        @Override
        public void onFinishRender(GiftTransferState item) {
            if (DebugLog.isLogEnabled()) {
                DebugLog.logTrace("SpecialGiftRenderCore", "SpecialGiftRenderCore onFinishRender");
            }
            finishedRender = false;
            processAnimationEnd(item);
        }
    }
}
