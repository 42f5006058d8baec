/*
 * Error handler for the color extraction chain: it prints the stack trace in debug builds and
 * otherwise drops the error silently.
 */
package com.zaltatro.android.app.remixflutter.view.player_fragment.background

import com.zaltatro.common.utils.DebugLog

/**
 * 调试模式下打印异常堆栈
 */
internal object ThrowableLogger : rx.functions.Action1<Throwable> {
    override fun call(throwable: Throwable) {
        if (DebugLog.isDebug) {
            throwable.printStackTrace()
        }
    }
}
