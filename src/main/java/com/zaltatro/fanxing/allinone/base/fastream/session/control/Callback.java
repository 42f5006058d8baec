/*
 * Single-method result callback; StreamControl uses it to receive incoming packets.
 */
package com.zaltatro.fanxing.allinone.base.fastream.session.control;

public interface Callback<T> {
    void onResult(T t);
}
