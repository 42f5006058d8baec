/*
 * Carries one integer result code as an immutable mini-app event.
 */
package com.zaltatro.android.app.minigame.data;

import com.zaltatro.android.app.miniapp.event.MiniAppEvent;

public class CodeResult implements MiniAppEvent {

    public CodeResult(int code) {
        this.code = code;
    }

    public final int code;
}
