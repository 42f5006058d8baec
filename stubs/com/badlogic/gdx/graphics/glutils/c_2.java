package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.Application;

/**
 * libGDX's FrameBuffer under an obfuscated name (hands on to the served gdx library):
 * b(app) = FrameBuffer.clearAllFrameBuffers.
 */
public final class c_2 {

    private c_2() {
    }

    public static void b(Application app) {
        FrameBuffer.clearAllFrameBuffers(app);
    }
}
