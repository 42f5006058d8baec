package com.badlogic.gdx.utils;

/**
 * libGDX's StringBuilder under an obfuscated name (hands on to the served gdx library):
 * b(text) appends a string, a(value) appends an int; both return the builder.
 */
public class t extends StringBuilder {

    public t b(String text) {
        append(text);
        return this;
    }

    public t a(int value) {
        append(value);
        return this;
    }
}
