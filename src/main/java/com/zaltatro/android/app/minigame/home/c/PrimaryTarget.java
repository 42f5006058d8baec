/*
 * Passes the wrapped target value unchanged to DataTarget, adding no behavior.
 */
package com.zaltatro.android.app.minigame.home.c;

public class PrimaryTarget<T> extends DataTarget<T> {

    public PrimaryTarget(T target) {
        super(target);
    }
}
