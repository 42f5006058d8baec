/*
 * Passes the wrapped target value unchanged to BaseTarget, adding no behavior.
 */
package com.zaltatro.android.app.minigame.home.c;

public class WrapperTarget<T> extends BaseTarget<T> {

    public WrapperTarget(T target) {
        super(target);
    }
}
