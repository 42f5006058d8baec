package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.Application;

/**
 * libGDX's ShaderProgram under an obfuscated name (hands on to the served gdx library):
 * b(app) = ShaderProgram.clearAllShaderPrograms.
 */
public final class p {

    private p() {
    }

    public static void b(Application app) {
        ShaderProgram.clearAllShaderPrograms(app);
    }
}
