/*
 * Abstract base holding the listener that subclasses set and hand to the renderer views they bind.
 */
package com.zaltatro.android.app.minigame.gift.core.render;

public abstract class GiftRenderCoreBase implements GiftRenderCore {

    GiftRenderListener renderListener;

    GiftRenderCoreBase() {
    }

}
