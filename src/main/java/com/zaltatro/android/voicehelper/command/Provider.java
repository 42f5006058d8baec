/*
 * Generic supplier interface whose single get method returns a T.
 */
package com.zaltatro.android.voicehelper.command;

public interface Provider<T> {
    public T get();
}
