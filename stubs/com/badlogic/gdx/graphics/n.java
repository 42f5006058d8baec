package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Application;

/**
 * libGDX's TextureArray under an obfuscated name (hands on to the served gdx library):
 * a(app) = TextureArray.clearAllTextureArrays.
 */
public final class n {

    private n() {
    }

    public static void a(Application app) {
        TextureArray.clearAllTextureArrays(app);
    }
}
