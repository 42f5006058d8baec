/*
 * Wraps one private float alpha, which this class exposes only through a getter.
 */
package com.zaltatro.android.app.player.domain.func.data;

public class FloatValue {

    private float alpha;

    public float getAlpha() {
        return alpha;
    }
}
