/*
 * Single-method listener that receives one result of type T.
 */
package com.zaltatro.android.app.player.shortvideo.ccvideo;

public interface Callback<T> {
    void onResult(T t);
}
