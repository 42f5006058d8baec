package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Application;

/**
 * libGDX's Texture under an obfuscated name (hands on to the served gdx library):
 * a(app) = Texture.clearAllTextures.
 */
public final class m {

    private m() {
    }

    public static void a(Application app) {
        Texture.clearAllTextures(app);
    }
}
