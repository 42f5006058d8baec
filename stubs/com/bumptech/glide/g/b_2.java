package com.bumptech.glide.g;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.EmptySignature;

/** Stand-in for Glide 3.7.0's {@link EmptySignature} under its obfuscated name: a() = obtain(). */
public class b_2 {
    private b_2() {
    }

    public static Key a() {
        return EmptySignature.obtain();
    }
}
