/*
 * Routes gift transfers to a single SpecialGiftRenderCore built from the layout listener, and
 * every method delegates to it. Type checks use the render types 2, 3 and 4, while renderGift
 * filters by raw gift id, so transfers whose id is not 1, 18 or 19 are dropped.
 */
package com.zaltatro.android.app.minigame.gift.queue;

import com.zaltatro.android.app.minigame.gift.anim.GiftLayoutListener;
import com.zaltatro.android.app.minigame.gift.core.render.GiftRenderCore;
import com.zaltatro.android.app.minigame.gift.core.render.SpecialGiftRenderCore;
import com.zaltatro.android.app.minigame.gift.core.view.GiftRenderer;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferState;

public class GiftManagerImpl implements GiftManager {

    private GiftRenderCore mPresenter;

    public GiftManagerImpl(GiftLayoutListener layoutListener) {
        mPresenter = new SpecialGiftRenderCore(layoutListener);
    }

    // Maps the special gift ids 1, 18 and 19 to their render types; everything else uses type 1.
    @Override
    public int getGiftType(GiftTransferState state) {
        // A null state also yields type 1. For example, gift id 18 gives type 4 and gift id 5
        // gives type 1.
        if (state != null) {
            int giftId = state.getGiftIdField();
            if (giftId == 1) {
                return 2;
            } else if (giftId == 18) {
                return 4;
            } else if (giftId == 19) {
                return 3;
            } else {
                return 1;
            }
        }
        return 1;
    }

    @Override
    public boolean isValidGiftType(int type) {
        // Type 1 and unknown types are rejected without asking the core. Types 2, 3 and 4 pass
        // only once a view is bound for that type.
        if (type == 2 || type == 4 || type == 3) {
            return mPresenter.getRenderView(type) != null;
        }
        return false;
    }

    @Override
    public void bindRenderView(GiftRenderer renderer, int type) {
        mPresenter.bindRenderView(renderer, type);
    }

    public GiftRenderCore getPresenter(int id) {
        // Takes a gift id, not a render type; any other id gets null, and renderGift then does
        // nothing.
        if (id == 1 || id == 18 || id == 19) {
            return mPresenter;
        }
        return null;
    }

    @Override
    public void renderGift(GiftTransferState state) {
        if (state == null) {
            return;
        }
        GiftRenderCore presenter = getPresenter(state.getGiftIdField());
        if (presenter != null) {
            presenter.renderGift(state);
        }
    }

    @Override
    public boolean isGiftShowing() {
        return mPresenter != null && mPresenter.isRendering();
    }

    @Override
    public void clearGift() {
        // Releases the core but keeps the reference, so later calls still reach the same core.
        if (mPresenter != null) {
            mPresenter.release();
        }
    }
}
