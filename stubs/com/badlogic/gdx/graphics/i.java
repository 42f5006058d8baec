package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Application;

/**
 * libGDX's Mesh under an obfuscated name (hands on to the served gdx library):
 * b(app) = Mesh.clearAllMeshes.
 */
public final class i {

    private i() {
    }

    public static void b(Application app) {
        Mesh.clearAllMeshes(app);
    }
}
