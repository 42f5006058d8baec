package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Application;

/**
 * libGDX's Cubemap under an obfuscated name (hands on to the served gdx library):
 * a(app) = Cubemap.clearAllCubemaps.
 */
public final class c_2 {

    private c_2() {
    }

    public static void a(Application app) {
        Cubemap.clearAllCubemaps(app);
    }
}
