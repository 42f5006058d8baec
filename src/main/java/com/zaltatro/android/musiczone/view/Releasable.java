/*
 * A single-method contract that each skin layout here implements to unregister its skin receiver
 * on demand.
 */
package com.zaltatro.android.musiczone.view;

public interface Releasable {
    public void release();
}
