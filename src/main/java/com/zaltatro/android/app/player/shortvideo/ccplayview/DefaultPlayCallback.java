/*
 * Adds getLoopCount to the delegating callback; it reports 0 unless a subclass overrides it.
 */
package com.zaltatro.android.app.player.shortvideo.ccplayview;

/**
 * @说明:  播放回调的实现类，方便选择性重写
 */
public class DefaultPlayCallback<T> extends DelegatingPlayCallback<T> implements ExtendedPlayCallback<T> {


    public int getLoopCount() {
        return 0;
    }

}
