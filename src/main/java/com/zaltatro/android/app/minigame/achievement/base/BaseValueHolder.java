/*
 * Abstract holder of one value of type T, kept in a protected field and set by a package-private
 * constructor, so only classes in this package can extend it.
 */
package com.zaltatro.android.app.minigame.achievement.base;

public abstract class BaseValueHolder<T> {
    protected T value;
    BaseValueHolder(T value) {
        this.value = value;
    }
}
