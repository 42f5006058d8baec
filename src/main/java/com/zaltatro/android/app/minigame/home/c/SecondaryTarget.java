/*
 * Passes the wrapped target value unchanged to DataTarget, adding no behavior.
 */
package com.zaltatro.android.app.minigame.home.c;

public class SecondaryTarget<T> extends DataTarget<T> {

    public SecondaryTarget(T target) {
        super(target);
    }
}
