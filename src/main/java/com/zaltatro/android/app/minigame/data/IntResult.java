/*
 * A mini-app event carrying one public, mutable integer named count.
 */
package com.zaltatro.android.app.minigame.data;

import com.zaltatro.android.app.miniapp.event.MiniAppEvent;

public class IntResult implements MiniAppEvent {
    public int count;
}
