package com.bumptech.glide.load;

/** Stand-in for Glide 3.7.0's {@link DecodeFormat} under its obfuscated name; {@link #real} is the real value. */
public enum a_2 {
    PREFER_ARGB_8888(DecodeFormat.PREFER_ARGB_8888), PREFER_RGB_565(DecodeFormat.PREFER_RGB_565),
    DEFAULT(DecodeFormat.DEFAULT);

    public final DecodeFormat real;

    a_2(DecodeFormat real) {
        this.real = real;
    }
}
