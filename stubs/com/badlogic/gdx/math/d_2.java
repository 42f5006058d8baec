package com.badlogic.gdx.math;

/**
 * libGDX's MathUtils under an obfuscated name (hands on to the served gdx library):
 * b(from, to, progress) = MathUtils.lerp.
 */
public final class d_2 {

    private d_2() {
    }

    public static float b(float fromValue, float toValue, float progress) {
        return MathUtils.lerp(fromValue, toValue, progress);
    }
}
