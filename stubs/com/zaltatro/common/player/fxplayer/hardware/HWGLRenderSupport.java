// Stand-in for the native live player's OpenGL render check (the fxplayer native library is not
// available): GL rendering is never offered, so a reported render error changes nothing.
package com.zaltatro.common.player.fxplayer.hardware;

public class HWGLRenderSupport {
    public static boolean canUseGLRender() {
        return false;
    }

    public static void glRenderErr() {
    }
}
